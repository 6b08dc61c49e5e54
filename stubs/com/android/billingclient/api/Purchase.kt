// Stand-in for Play Billing's Purchase, which no registry serves: what pushPurchases reads.
package com.android.billingclient.api

/**
 * Takes fields directly; the library's Purchase parses JSON.
 */
class Purchase(
    val orderId: String?,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
    val quantity: Int,
    val purchaseTime: Long,
    val purchaseToken: String,
    val skus: List<String>,
    val packageName: String
)
