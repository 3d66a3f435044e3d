/*
 * Pay page mode: a single instance carrying no data beyond its type.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import kotlinx.parcelize.Parcelize

@Parcelize
internal object PayPagePaymentMode : PaymentMode(B2bPgPaymentModeType.PAY_PAGE)
