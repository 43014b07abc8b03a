/*
 * Stores two boolean flags, purchased and trial, in a SharedPreferences instance and reports
 * changes to the purchased flag to a PurchasedCallback. Getters return false when a key is unset,
 * and setters write with apply(). At most one change listener is held at a time: registering
 * replaces the previous listener, and unregistering removes the current one.
 */
package com.brimetor.shared_ecosystem.data

import android.content.SharedPreferences
import android.util.Log
import com.brimetor.shared_ecosystem.utils.EcosystemConstants

class SharedPref(private val sharedPreferences: SharedPreferences) {
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    var subscriptionPurchased: Boolean
        get() = sharedPreferences.getBoolean(EcosystemConstants.KEY_PRODUCT_PURCHASED, false)
        set(purchased) {
            sharedPreferences.edit().putBoolean(EcosystemConstants.KEY_PRODUCT_PURCHASED, purchased).apply()
        }
    var isTrialActive: Boolean
        get() = sharedPreferences.getBoolean(EcosystemConstants.KEY_WITH_TRIAL, false)
        set(trialActive) {
            sharedPreferences.edit().putBoolean(EcosystemConstants.KEY_WITH_TRIAL, trialActive).apply()
        }

    fun registerPurchaseListener(callback: PurchasedCallback) {
        Log.d(TAG, "registerPurchaseListener")
        // Removes any earlier listener first, so calling register twice never leaves two callbacks
        // firing.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        // Notifies the callback whenever the purchase flag changes
        sharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
                if (key == EcosystemConstants.KEY_PRODUCT_PURCHASED) {
                    // Reads the new value from the preferences passed to the listener, and falls
                    // back to false if that reference is null.
                    callback.onPurchased(prefs?.getBoolean(key, false) ?: false)
                }
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    fun unregisterPurchaseListener() {
        Log.d(TAG, "unregisterPurchaseListener")
        // The field keeps the old listener after this call, so a later register call simply
        // removes it again before adding a new one.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    companion object {
        const val TAG = "SharedPref"
    }
}
