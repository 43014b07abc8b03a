/*
 * Robolectric tests of how BeMetrics stores and delivers events. The first test logs events
 * through two paths, starts the app again and inspects the stored JSON fields, then triggers the
 * hide and crash paths. The second test uses two local receivers as the main and reserve domains:
 * both refuse at first, then main accepts. Uploads run on an io thread, so waitFor polls for their
 * results. The helpers count the receiver bodies that contain a quoted event name.
 */
package com.obrinex.bemetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import com.brimetor.ecosystem.data.AnalyticsEventsKt;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.obrinex.receiver.AnalyticsReceiver;
import com.velvarix.MultitaskingSplitScreen.TestApp;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 18 and 19: events that the app logs are stored in BeMetrics.db and delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class BeMetricsTest {

    @Test
    public void loggedEventsAreStoredAsSessionBuildsThem() throws Exception {
        MainActivity activity = TestApp.start().get();
        // The typed path stores this long as a property of type int with a string value.
        AnalyticsEventsKt.logEvent("typed", "count", 7L);
        EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(activity).logEventByName("by_name");
        // The second start has the same application context, so BeMetrics.onActivity returns early
        // and the install and start events each appear only once.
        TestApp.start();

        List<String> names = RecordedEvents.names();
        assertEquals(1, Collections.frequency(names, "app_install_sys"));
        assertEquals(1, Collections.frequency(names, "app_start_sys"));
        List<JSONObject> events = RecordedEvents.all();
        JSONObject typed = events.get(names.indexOf("typed"));
        JSONObject property = typed.getJSONArray("event_properties").getJSONObject(0);
        assertEquals("count", property.getString("name"));
        assertEquals("int", property.getString("type"));
        assertEquals("7", property.getString("value"));
        // Events logged one after another get consecutive sequence numbers.
        assertEquals(typed.getInt("sequence_number") + 1, events.get(names.indexOf("by_name")).getInt("sequence_number"));
        assertEquals("android", typed.getString("os_name"));
        assertEquals("android", typed.getString("platform"));
        // inner_id, version_name and technical_version come from the app json passed to init.
        assertEquals("YOUR_INNER_ID", typed.getString("inner_id"));
        assertEquals("1.1.3", typed.getString("version_name"));
        assertEquals(7, typed.getInt("technical_version"));
        // library holds the versions object serialised as a string.
        assertEquals("2.6.0", new JSONObject(typed.getString("library")).getString("rxbase"));
        assertEquals("com.velvarix.MultitaskingSplitScreen", typed.getString("bundle_id"));
        assertEquals("allelemets", typed.getString("ad_status"));
        // custom is true for app-logged events and false for system events such as app_start_sys.
        assertTrue(typed.getBoolean("custom"));
        assertFalse(events.get(names.indexOf("app_start_sys")).getBoolean("custom"));
        assertTrue(typed.getInt("screen_width") > 0);

        // Trimming memory at the UI_HIDDEN level leads to app_hide_sys being stored.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(RecordedEvents.names().contains("app_hide_sys"));

        // Calls the handler that BeMetrics installed; the crash event stores the stack trace text
        // as its first property.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crashed"));
        JSONObject crash = RecordedEvents.all().get(RecordedEvents.names().indexOf("app_crash_sys"));
        String stacktrace = crash.getJSONArray("event_properties").getJSONObject(0).getString("value");
        assertTrue(stacktrace, stacktrace.contains("java.lang.IllegalStateException: crashed"));
        assertFalse(crash.getBoolean("custom"));
    }

    @Test
    public void oldBlocksStayWhileBothDomainsRefuseAndLeaveOnceAccepted() throws Exception {
        // try-with-resources closes both receivers even when an assertion fails.
        try (AnalyticsReceiver main = new AnalyticsReceiver(); AnalyticsReceiver reserve = new AnalyticsReceiver()) {
            MainActivity activity = TestApp.start().get();
            // No block ids: nothing is read and nothing is deleted.
            assertTrue(BeMetrics.eventsStorage.read(Collections.emptyList()).isEmpty());
            BeMetrics.eventsStorage.delete(Collections.emptyList());
            assertTrue(RecordedEvents.names().contains("app_start_sys"));
            // With both receivers refusing, each upload is posted to main, then to reserve, and
            // its blocks are kept.
            main.setRefusing(true);
            reserve.setRefusing(true);
            RecordedEvents.deliverTo(main.getUrl(), reserve.getUrl());
            EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(activity).logEventByName("delivery_probe");

            // The next 15 s tick makes the probe's block an old one and sends it.
            waitFor(() -> carries(reserve, "delivery_probe"), 30000);
            // Main also received the body, because reserve is tried only after main refuses.
            assertTrue(carries(main, "delivery_probe"));
            // The event is still stored, since neither domain accepted it.
            assertTrue(RecordedEvents.names().contains("delivery_probe"));

            // reserved is the reserve count before main starts accepting; it must not grow after
            // that.
            int reserved = count(reserve, "delivery_probe");
            main.setRefusing(false);
            // Triggers a send at once instead of waiting for the next tick.
            Session.sendEvent();
            // The probe leaves storage once main accepts its block, so main has received it at
            // least twice.
            waitFor(() -> !names().contains("delivery_probe"), 10000);
            assertTrue(count(main, "delivery_probe") >= 2);
            assertEquals(reserved, count(reserve, "delivery_probe"));
            JSONArray delivered = new JSONArray(main.getReceived().get(main.getReceived().size() - 1));
            // Each delivered event carries a session_id.
            assertTrue(delivered.getJSONObject(0).has("session_id"));
        }
    }

    /**
     * Wraps the checked JSONException so that names can be called inside a BooleanSupplier.
     */
    private static List<String> names() {
        try {
            return RecordedEvents.names();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean carries(AnalyticsReceiver receiver, String event) {
        return count(receiver, event) > 0;
    }

    private static int count(AnalyticsReceiver receiver, String event) {
        int count = 0;
        // Matches the name with its quotes, so a longer name such as delivery_probe_x does not
        // count; each body is counted once however many times it contains the name.
        for (String body : receiver.getReceived()) if (body.contains("\"" + event + "\"")) count++;
        return count;
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Polls every 50 ms and fails with timed out once millis have passed without the
            // condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
