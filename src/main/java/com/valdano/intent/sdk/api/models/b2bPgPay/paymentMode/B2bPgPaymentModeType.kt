/*
 * Lists the payment mode kinds; each constant's name is written as the JSON type value.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal enum class B2bPgPaymentModeType: Parcelable {
    UPI_INTENT,
    UPI_COLLECT,
    NET_BANKING,
    PAY_PAGE
}
