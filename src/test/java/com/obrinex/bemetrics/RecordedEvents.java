package com.obrinex.bemetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test access to what BeMetrics stores and to where it delivers.
 */
public final class RecordedEvents {

    private RecordedEvents() {}

    /**
     * Points both analytics domains of the app json at the given url (a local receiver).
     */
    public static void deliverTo(String mainDomain, String reserveDomain) throws JSONException {
        BeMetrics.appConfig.getValue().put("main_analytics_domain", mainDomain).put("reserve_analytics_domain", reserveDomain);
    }

    /**
     * The events stored in the current app's BeMetrics.db, oldest first.
     */
    public static List<JSONObject> all() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        List<String> blockIds = BeMetrics.eventsStorage.readBlocksIds();
        for (String event : BeMetrics.eventsStorage.read(blockIds)) {
            events.add(new JSONObject(event));
        }
        return events;
    }

    public static List<String> names() throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject event : all()) names.add(event.getString("event_name"));
        return names;
    }
}
