/*
 * Parcelable holder for a token plus a payment mode given as JSON text and a type name.
 */
package renrirel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class B2bPgV2RequestInternal(
    val token: String,
    val paymentModeJsonString: String,
    val paymentModeType: String
) : Parcelable
