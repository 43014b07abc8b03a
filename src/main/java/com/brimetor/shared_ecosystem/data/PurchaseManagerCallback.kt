package com.brimetor.shared_ecosystem.data

/**
 * Banner analytics that SAdManagerHelper hands to EcosystemRepository.
 */
interface PurchaseManagerCallback {
    fun logEventShowBannerCallback()
    fun logEventAdsCrossCallback()
}
