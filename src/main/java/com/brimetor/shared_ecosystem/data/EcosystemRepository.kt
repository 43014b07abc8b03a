/*
 * Ties together purchase handling, the banner ad helper, stored subscription flags and the launch
 * screen. Building the repository attaches listeners to both helpers, so purchase results and
 * banner events reach this class before the caller runs initPurchaseManager. Purchase outcomes are
 * written to SharedPref and change the ad manager's status. Banner events become analytics events.
 * Callers then supply a banner container, an offer visibility callback and, if needed, a purchase
 * listener registered on SharedPref.
 */
package com.brimetor.shared_ecosystem.data

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.LinearLayout

import com.obrinex.analytics.Analytic
import com.obrinex.launchscreen.LaunchScreenManager
import com.obrinex.launchscreen.ui.CustomLayout
import com.obrinex.sadmanager.SadManager
import com.obrinex.sadmanager.support.SAdManagerStatus
import com.brimetor.shared_ecosystem.R
import com.brimetor.shared_ecosystem.utils.EcosystemConstants

/*      Shared Ecosystem Repository
        - Purchase manager
        - SAdManager
        - LaunchScreen

        Use:
        EcosystemRepository.callLaunchScreen()

        EcosystemRepository.initPurchaseManager()

        EcosystemRepository.setViewContainerForBanner()

        EcosystemRepository.setOfferVisibilityCallback()

* */

open class EcosystemRepository constructor(
    private val sharedPref: SharedPref,
    private val purchaseManagerHelper: PurchaseManagerHelper,
    private val sAdManagerHelper: SAdManagerHelper
    ){
    companion object {
        const val TAG = "EcosystemRepository"
    }
    /**
     * Both listeners are set at construction, so restore results that initPurchaseManager triggers
     * later already have a receiver. Each helper holds one listener field, so a second repository
     * sharing these helpers would replace them.
     */
    init {
        setPurchaseManagerListener()
        setOnPaymentListener()
    }

    /*       Analytics event & banner event callback       */
    private fun setPurchaseManagerListener() {
        Log.d(TAG, "setPurchaseManagerListener()")
        // Maps the two banner events that the ad helper reports to analytics event names: a banner
        // presentation and a tap on the banner close button.
        sAdManagerHelper.callback = object : PurchaseManagerCallback {
            override fun logEventShowBannerCallback() {
                logEventByName(EcosystemConstants.EVENT_PRESENT_STANDARD_BANNER)
            }
            override fun logEventAdsCrossCallback() {
                logEventByName(EcosystemConstants.EVENT_BANNER_CROSS)
            }
        }
    }

    fun logEventByName(event: String) {
        Analytic.getLoggerApi().logEvent(event)
    }

    fun initPurchaseManager(activity: Activity) {
        Log.d(TAG, "initPurchaseManager")
        purchaseManagerHelper.initPurchaseManager(activity)
    }

    /*       Purchase callback       */
    private fun setOnPaymentListener() {
        // Each outcome updates the stored flag and the ad status together. PurchaseManagerHelper
        // may call these several times for one status list, so the last call decides what stays
        // stored.
        purchaseManagerHelper.listener = object : PurchaseManagerHelper.OnSubscriptionListener {
            override fun onSubscriptionPurchased() {
                Log.d(TAG, "onSubscriptionPurchased")
                setSubscriptionPurchased(true)
                // A purchased subscription sets the ad manager status to Nothing; a not-purchased
                // result sets AllElemets.
                SadManager.setAdStatus(SAdManagerStatus.Nothing)
            }

            override fun onSubscriptionNotPurchased() {
                Log.d(TAG, "onSubscriptionNotPurchased")
                setSubscriptionPurchased(false)
                SadManager.setAdStatus(SAdManagerStatus.AllElemets)
            }

            override fun isTrialActive(isTrialActive: Boolean) {
                Log.d(TAG, "isTrialActive = $isTrialActive")
                setTrialActive(isTrialActive)
            }
        }
    }

    fun removeObserver() {
        purchaseManagerHelper.removeObserver()
    }

    /*       SadManager helpers      */
    fun setViewContainerForBanner(linearLayout: LinearLayout?) {
        // Assigning the container also schedules another delayed banner-shown event in
        // SAdManagerHelper. Passing null means later ready banners are not presented.
        sAdManagerHelper.viewContainer = linearLayout
    }

    fun setOfferVisibilityCallback(offerVisibilityCallback: OfferVisibilityCallback) {
        sAdManagerHelper.offerVisibilityCallback = offerVisibilityCallback
    }

    /*       SharedPref        */
    fun setSubscriptionPurchased(isPurchased: Boolean) {
        sharedPref.subscriptionPurchased = isPurchased
    }

    fun setTrialActive(isTrialActive: Boolean) {
        sharedPref.isTrialActive = isTrialActive
    }

    fun isTrialActive(): Boolean {
        return sharedPref.isTrialActive
    }

    fun isSubscriptionPurchased(): Boolean {
        return sharedPref.subscriptionPurchased
    }

    fun registerPurchaseListener(subscriptionPurchased: PurchasedCallback) {
        sharedPref.registerPurchaseListener(subscriptionPurchased)
    }

    fun unregisterPurchaseListener() {
        sharedPref.unregisterPurchaseListener()
    }

    /*       LaunchScreenManager       */
    fun callLaunchScreen(context: Context) {
        Log.d(TAG, "callLaunchScreen")
        // Any exception from building or registering the custom launch layout is printed and
        // swallowed, so the caller continues without it.
        try {
            LaunchScreenManager.setCustomFragment(
                object : CustomLayout(
                    context, R.layout.layout_launch_screen, R.id.progressBar
                ) {}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
