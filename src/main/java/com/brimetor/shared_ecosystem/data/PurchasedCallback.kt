package com.brimetor.shared_ecosystem.data

/**
 * Hears each change of the stored subscription state.
 */
fun interface PurchasedCallback {
    fun onPurchased(purchased: Boolean)
}
