/*
 * Connects the purchase manager library to a single OnSubscriptionListener and to analytics.
 * initPurchaseManager must run first: it fetches the manager, registers the three subscription
 * product requests, re-registers one observer and requests a restore. Observer callbacks that
 * carry status lists become trial and purchased/not-purchased notifications. A single completed
 * purchase logs analytics events and notifies the listener only when the state is purchased.
 */
package com.brimetor.shared_ecosystem.data

import android.app.Activity
import android.util.Log

import com.obrinex.sadpurchase.PurchaseManager
import com.obrinex.sadpurchase.PurchaseManagerObserver
import com.obrinex.sadpurchase.structs.ProductRequest
import com.obrinex.sadpurchase.structs.PurchaseProduct
import com.obrinex.sadpurchase.structs.PurchaseStatus
import com.brimetor.ecosystem.data.IAP_BUY
import com.brimetor.ecosystem.data.IAP_BUY_CANCEL
import com.brimetor.ecosystem.data.IAP_BUY_ERROR
import com.brimetor.ecosystem.data.IAP_BUY_SUCCESS
import com.brimetor.ecosystem.data.OFFER_VALUE
import com.brimetor.ecosystem.data.PLACE_KEY
import com.brimetor.ecosystem.data.START_OFFER_VALUE
import com.brimetor.ecosystem.data.logEvent

class PurchaseManagerHelper {
    companion object {
        const val TAG = "PurchaseManagerHelper"
    }

    var listener: OnSubscriptionListener? = null
    private var purchaseManager: PurchaseManager? = null
    private var valueOfferPlace = START_OFFER_VALUE

    fun initPurchaseManager(activity: Activity?) {
        Log.d(TAG, "initPurchaseManager")
        // If getInstance yields null, the null checks skip the later add and restore steps.
        purchaseManager = PurchaseManager.getInstance(activity)
        purchaseManager?.setProductRequest(productRequest)
        // Removing before adding keeps the same observer object from being registered twice when
        // init runs again.
        removeObserver()
        addObserver()
        restorePurchaseManager()
    }

    private fun addObserver() {
        Log.d(TAG, "addObserver")
        if (purchaseManager != null) {
            purchaseManager?.addObserver(mockPurchaseManagerObserver)
        }
    }

    private fun restorePurchaseManager() {
        Log.d(TAG, "restorePurchaseManager")
        if (purchaseManager != null) {
            purchaseManager?.restore()
        }
    }

    fun removeObserver() {
        Log.d(TAG, "removeObserver")
        if (purchaseManager != null) {
            purchaseManager?.removeObserver(mockPurchaseManagerObserver)
        }
    }

    /*       Purchase manager       */
    private val productRequest: List<ProductRequest> =
        listOf(
            ProductRequest("inapp1", "1monthsub", "subs"),
            ProductRequest("inapp2", "1monthsubso", "subs"),
            ProductRequest("inapp3", "6monthsub", "subs")
        )

    /**
     * Created at construction, so addObserver and removeObserver both receive this same instance.
     * Product list updates are only logged.
     */
    private var mockPurchaseManagerObserver: PurchaseManagerObserver = object : PurchaseManagerObserver {
        override fun updatePurchaseProduct(products: List<PurchaseProduct>?) {
            Log.d(TAG, "updatePurchaseProduct")
        }

        override fun updateStatusDidComplete(purchaseStatusList: List<PurchaseStatus>?) {
            Log.d(TAG, "updateStatusDidComplete ${purchaseStatusList?.size}")
            if (purchaseStatusList != null) {
                purchaseStatusListReady(purchaseStatusList)
            }
        }

        override fun purchaseDidComplete(purchaseStatus: PurchaseStatus?) {
            Log.d(TAG, "purchaseStatus.getState() ${purchaseStatus?.state}")
            if (purchaseStatus != null) {
                purchaseStatusReady(purchaseStatus)
            }
        }

        // Restore results and status updates share one handler. A null list is ignored and sends
        // no notification.
        override fun restoreDidComplete(purchaseStatusList: List<PurchaseStatus>?) {
            Log.d(TAG, "restoreDidComplete ${purchaseStatusList?.size}")
            if (purchaseStatusList != null) {
                purchaseStatusListReady(purchaseStatusList)
            }
        }
    }

    private fun purchaseStatusReady(purchaseStatus: PurchaseStatus) {
        handleAnalyticsEvent(purchaseStatus)
        Log.d(TAG, "purchaseStatusReady $purchaseStatus")
        // Only PURCHASED notifies the listener; cancelled or failed purchases only produce
        // analytics events.
        when (purchaseStatus.state) {
            PurchaseStatus.State.PURCHASED -> {
                listener?.onSubscriptionPurchased()
            }
            else -> {}
        }
    }

    private fun purchaseStatusListReady(purchaseStatusList: List<PurchaseStatus>) {
        Log.d(TAG, "purchaseStatusListReady ${purchaseStatusList.size}")
        // An empty list means no subscription: the listener gets onSubscriptionNotPurchased once,
        // and both loops below do nothing.
        when {
            purchaseStatusList.isEmpty() -> listener?.onSubscriptionNotPurchased()
        }
        // Reports each item's trial flag in order up to and including the first non-trial item.
        // Example: [trial, non-trial, trial] gives isTrialActive(true) then isTrialActive(false),
        // so false is the last value stored.
        for (item in purchaseStatusList) {
            val isTrialTime = item.isTrialPeriod
            listener?.isTrialActive(isTrialTime)
            if (!isTrialTime) {
                break
            }
        }
        // Sends onSubscriptionNotPurchased for each item before the first PURCHASED one, then
        // onSubscriptionPurchased, and stops. Example: [UNPURCHASED, PURCHASED] gives
        // not-purchased then purchased, so the listener ends on purchased.
        for (item in purchaseStatusList) {
            if (item.state == PurchaseStatus.State.PURCHASED) {
                listener?.onSubscriptionPurchased()
                break
            } else {
                listener?.onSubscriptionNotPurchased()
            }
        }
    }

    interface OnSubscriptionListener {
        fun onSubscriptionPurchased()
        fun onSubscriptionNotPurchased()
        fun isTrialActive(isTrialActive: Boolean)
    }

    private fun handleAnalyticsEvent(purchaseStatus: PurchaseStatus) {
        // Starts as the error event, so any state other than PURCHASED or UNPURCHASED is logged as
        // IAP.buy.error.
        var event = IAP_BUY_ERROR
        when (purchaseStatus.state) {
            PurchaseStatus.State.PURCHASED -> event = IAP_BUY_SUCCESS
            PurchaseStatus.State.UNPURCHASED -> event = IAP_BUY_CANCEL
            else -> {}
        }
        // Two events are logged per purchase: the generic IAP.buy and the outcome event. Both are
        // tagged with start_offer or offer under the parameters key, depending on valueOfferPlace.
        if (valueOfferPlace == START_OFFER_VALUE) {
            logEvent(IAP_BUY, PLACE_KEY, START_OFFER_VALUE)
            logEvent(event, PLACE_KEY, START_OFFER_VALUE)
        } else {
            logEvent(IAP_BUY, PLACE_KEY, OFFER_VALUE)
            logEvent(event, PLACE_KEY, OFFER_VALUE)
        }
    }
}
