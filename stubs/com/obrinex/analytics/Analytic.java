/*
 * Stand-in for the maker's analytics base: logged events go on the bus channel
 * "analytic_log_event", where the analytics integrations take them.
 */
package com.obrinex.analytics;

import com.obrinex.rxbase.Rx;

import java.util.HashMap;
import java.util.Map;

public final class Analytic {

    private static final LoggerApi loggerApi = new LoggerApi();

    private Analytic() {}

    public static LoggerApi getLoggerApi() {
        return loggerApi;
    }

    public static class LoggerApi {

        public void logEvent(String eventName) {
            logEvent(eventName, null);
        }

        public void logEvent(String eventName, Map<String, Object> parameters) {
            Map<String, Object> event = new HashMap<>();
            event.put("event_name", eventName);
            event.put("map", parameters == null ? new HashMap<>() : new HashMap<>(parameters));
            Rx.publish("analytic_log_event", event);
        }
    }
}
