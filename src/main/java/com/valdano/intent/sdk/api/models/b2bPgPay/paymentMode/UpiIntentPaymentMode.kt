package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import kotlinx.parcelize.Parcelize

/**
 * Upi Intent payment mode
 * @property targetApp
 */
@Parcelize
internal data class UpiIntentPaymentMode(val targetApp: String) : PaymentMode(B2bPgPaymentModeType.UPI_INTENT)
