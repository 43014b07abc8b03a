/*
 * Stand-in for the maker's rxbase event bus: named channels of maps, shared by the integrations.
 * What is published while a channel has no subscriber is kept and handed on, with "id" set to the
 * channel's name, on the channel "missed_event".
 */
package com.obrinex.rxbase;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Rx {

    public static final String MISSED_EVENT = "missed_event";
    /** The current activity, under "activity". */
    public static final String CURRENT_ACTIVITY = "current_activity";
    /** The app's UI went to the background. */
    public static final String APP_BACKGROUND = "app_background";
    /** Whether the privacy policy is accepted, under "accepted". */
    public static final String GDPR_POLICY = "gdpr_policy";

    private static final Map<String, Subject<Map<String, Object>>> channels = new ConcurrentHashMap<>();
    private static final Subject<Map<String, Object>> missed = ReplaySubject.<Map<String, Object>>create().toSerialized();

    private Rx() {}

    public static Observable<Map<String, Object>> subscribe(String name) {
        return name.equals(MISSED_EVENT) ? missed : channel(name);
    }

    public static void publish(String name, Map<String, Object> map) {
        Subject<Map<String, Object>> channel = channel(name);
        if (channel.hasObservers()) {
            channel.onNext(map);
        } else {
            Map<String, Object> copy = new HashMap<>(map);
            copy.put("id", name);
            missed.onNext(copy);
        }
    }

    private static Subject<Map<String, Object>> channel(String name) {
        return channels.computeIfAbsent(name, key -> PublishSubject.<Map<String, Object>>create().toSerialized());
    }
}
