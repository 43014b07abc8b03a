/*
 * Defines analytics event names and parameter values, plus two wrappers around the analytics
 * logger: one sends a bare event, the other puts one key/value pair into a one-entry map.
 */
package com.brimetor.ecosystem.data

import com.obrinex.analytics.Analytic

import java.util.HashMap

const val COUNT_SCREEN = "COUNT_SCREEN"

const val LOAD_SITE = "LOAD_SITE"

const val WRITE_TEXT = "WRITE_TEXT"

const val SHOW_RATE_US = "RATE_US"

const val ADD_TO_FAVORITES = "ADD_TO_FAVORITES"

const val LOAD_FROM_FAVORITES = "LOAD_FROM_FAVORITES"

const val IAP_BUY_ERROR = "IAP.buy.error"

const val IAP_BUY_CANCEL = "IAP.buy.cancel"

const val IAP_BUY_SUCCESS = "IAP.buy.success"

const val IAP_BUY = "IAP.buy"

/**
 * The purchase code sends START_OFFER_VALUE or OFFER_VALUE under this parameter name.
 */
const val PLACE_KEY = "parameters"
const val START_OFFER_VALUE = "start_offer"
const val OFFER_VALUE = "offer"
fun logEvent(
    event: String,
    key: String,
    value: Any
) {
    val params = HashMap<String, Any>()
    params[key] = value
    Analytic.getLoggerApi().logEvent(event, params)
}

fun logEvent(event: String) {
    Analytic.getLoggerApi().logEvent(event)
}
