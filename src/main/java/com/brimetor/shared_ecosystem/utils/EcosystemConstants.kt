/*
 * Collects the string keys shared across the module: preference keys read by SharedPref,
 * subscription and offer identifiers, event names, and limit identifiers.
 */
package com.brimetor.shared_ecosystem.utils

class EcosystemConstants {
    companion object {
        /**
         * Renaming either preference key leaves values already saved under the old name unread.
         */
        const val KEY_PRODUCT_PURCHASED = "KEY_PRODUCT_PURCHASED"
        const val KEY_WITH_TRIAL = "KEY_WITH_TRIAL"
        const val KEY_SUBSCRIPTION = "subs"
        const val PREMIUM = "premium"
        const val ONE_M_SUB = "1monthsub"
        const val ONE_M_SUB_SO = "1monthsubso"
        const val SIX_M_SUB = "6monthsub"
        const val OFFER_KEY_INAPP_1 = "inapp1"
        const val OFFER_KEY_INAPP_2 = "inapp2"
        const val OFFER_KEY_INAPP_3 = "inapp3"

        const val EVENT_PRESENT_STANDARD_BANNER = "present_standard_banner"
        /**
         * Has the same value as PREMIUM, and GO_TO_SCREEN repeats EVENT_GO_TO_SCREEN, so
         * comparisons cannot tell these pairs apart.
         */
        const val EVENT_CLICK_ON_PREMIUM_BUTTON = "premium"
        const val EVENT_BANNER_CROSS = "ads.cross"
        const val EVENT_GO_TO_SCREEN = "go_to_screen"
        const val GO_TO_SCREEN = "go_to_screen"
        const val CLICK_HISTORY = "click_history"
        const val HORIZON_ORIENTATION = "horizon_orientation"

        const val LIMIT_SCREEN = "limit_screen"
        const val LIMIT_FAVORITES = "limit_favorites"
    }
}
