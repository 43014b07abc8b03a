/*
 * Adapts the ad manager library for the app. At construction it registers one listener, which
 * forwards start-offer full-screen visibility and banner close taps and places ready standard
 * banners into a supplied container. Construction and every container assignment schedule a
 * show-banner event, which reaches the callback five seconds later on the main thread. The
 * callback and container are read only when events arrive, so they can be set after construction.
 */
package com.brimetor.shared_ecosystem.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.obrinex.sadmanager.SAdManagerListener
import com.obrinex.sadmanager.SadManager
import com.brimetor.ecosystem.data.START_OFFER_VALUE

class SAdManagerHelper {
    companion object {
        const val TAG = "SAdManagerHelper"
    }

    /* View container, a place where the banner will be shown*/
    var viewContainer: LinearLayout? = null
        set(value) {
            // Each assignment, including null, posts another delayed show-banner event, so setting
            // the container twice logs that event twice.
            field = value
            callShowBanner()
        }

    var callback: PurchaseManagerCallback? = null

    var offerVisibilityCallback: OfferVisibilityCallback? = null

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread whichever thread
     * scheduled it.
     */
    private var handler = Handler(Looper.getMainLooper())
    private lateinit var sAdManagerListener: SAdManagerListener

    init {
        Log.d(TAG, "init")
        initSAdManagerListener()
    }

    /*       Setup SadManager Listener         */
    private fun initSAdManagerListener() {
        Log.d(TAG, "initSAdManagerListener()")
        // This first scheduling happens at construction, when callback may still be null. The
        // runnable reads callback only when it runs 5000 ms later, so a callback assigned within
        // that time still receives the event.
        callShowBanner()
        sAdManagerListener = object : SAdManagerListener {
            override fun nativeCloseButtonClicked(adPlace: String) {
                Log.d(TAG, "nativeCloseButtonClicked $adPlace")
            }

            override fun rewardedVideoIsFailedToShow(errorType: RuntimeException) {
                Log.d(TAG, "rewardedVideoIsFailedToShow")
            }

            override fun contentViewIsFailedToShow(adPlace: String, errorType: RuntimeException) {
                Log.d(TAG, "contentViewIsFailedToShow $adPlace")
            }

            override fun rewardedVideoDidDisappear(isEarnedReward: Boolean) {
                Log.d(TAG, "rewardedVideoDidDisappear")
            }

            override fun rewardedVideoWillAppear() {
                Log.d(TAG, "rewardedVideoWillAppear")
            }

            override fun rewardedVideoIsReadyToShow() {
                Log.d(TAG, "rewardedVideoIsReadyToShow")
            }

            override fun fullScreenContentDidDisappear(adPlace: String) {
                // Only the place named start_offer toggles the offer callback; other full-screen
                // places are just logged.
                if (adPlace == START_OFFER_VALUE) {
                    offerVisibilityCallback?.startOfferClose()
                }
                Log.d(TAG, "fullScreenContentDidDisappear $adPlace")
            }

            override fun fullScreenContentWillAppear(adPlace: String) {
                if (adPlace == START_OFFER_VALUE) {
                    offerVisibilityCallback?.startOfferOpen()
                }
                Log.d(TAG, "fullScreenContentWillAppear $adPlace")
            }

            override fun nativeContentDidDisappear(adPlace: String) {
                Log.d(TAG, "nativeContentDidDisappear $adPlace")
            }

            override fun nativeContentWillAppear(adPlace: String) {
                Log.d(TAG, "nativeContentWillAppear $adPlace")
            }

            override fun standardBannerCloseButtonClicked() {
                Log.d(TAG, "standardBannerCloseButtonClicked")
                callback?.logEventAdsCrossCallback()
            }

            override fun nativeContentNeedClose(adPlace: String?) {
            }

            override fun nativeContentIsReadyToShow(adsPlaces: List<String>) {
                Log.d(TAG, "nativeContentIsReadyToShow")
            }

            override fun contentIsReady(ads: List<Map<String, Map<String, Any>>>) {
                Log.d(TAG, "contentIsReady")
            }

            override fun standardBannerIsReadyToShow(
                bannerView: View,
                bannerParameters: Map<String, Any>
            ) {
                Log.d(TAG, "standardBannerIsReadyToShow")
                // Without a container, the ready banner is not presented. Any exception from
                // presenting it is printed and dropped.
                if (viewContainer != null) {
                    Log.d(TAG, "SadManager.presentStandardBannerWithParameters")
                    try {
                        SadManager.presentStandardBannerWithParameters(
                            bannerView,
                            viewContainer,
                            bannerParameters
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Registration happens once per helper instance, and each new SAdManagerHelper adds its
        // own listener.
        SadManager.addSAdManagerListener(sAdManagerListener)
    }

    private fun callShowBanner() {
        // Each call posts a fresh runnable object from the getter below, delayed by 5000 ms.
        handler.postDelayed(callBannerRunnable, 5000)
    }

    // Built on each read, since init posts it before the properties declared here are set.
    private val callBannerRunnable: Runnable get() = object : Runnable {
        override fun run() {
            callback?.logEventShowBannerCallback()
        }
    }
}
