package com.brimetor.shared_ecosystem.data

/**
 * Hears the start offer open and close.
 */
interface OfferVisibilityCallback {
    fun startOfferOpen()
    fun startOfferClose()
}
