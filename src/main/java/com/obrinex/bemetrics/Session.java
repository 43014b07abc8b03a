/*
 * Collects analytics events from event-bus channels and from direct log calls into one shared
 * replay subject, turns each into a JSON event string with device and app fields, and saves the
 * strings to event storage under the current block id. A 15-second interval makes a new random
 * block id on each tick and passes the current activity and that id to an OldBlocksSender, which
 * is asked to send stored blocks once the policy has been accepted. All state lives in static
 * subjects, so every Session instance shares the same session id, block id, ad status and event
 * stream. Writing starts only after the five inputs of the zip gate have each emitted at least
 * once.
 */
package com.obrinex.bemetrics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.obrinex.analytics.AdStatus;
import com.obrinex.rxbase.Rx;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static pipelines below are wired once, when the class loads; each instance only resets the
 * session id and relays policy acceptance.
 */
@SuppressLint("CheckResult")
class Session {

    final static String BEMETRICS = "bemetrics";
    static final String FIELD_EVENT_NAME = "Event";
    static final String TAG = "bemetrics-session";
    /**
     * Milliseconds between block-id ticks, so a new block id and a send attempt happen every 15
     * seconds.
     */
    static final long DEFAULT_INTERVAL_BETWEEN_REQUSTS = 15000;
    /**
     * Set by the constructor; makeEventString reads it, so a Session must be constructed before
     * any event is formatted.
     */
    private static GeneralEventsParameters generalEventsParameters;

    /**
     * Has no initial value; the sending pipeline still skips the first sender pushed into it.
     */
    private static BehaviorSubject<OldBlocksSender> oldBlocksSender = BehaviorSubject.create();
    /**
     * Starts with an empty string, which the writer pipeline drops with skip(1).
     */
    private static BehaviorSubject<String> eventsWriter = BehaviorSubject.createDefault("");
    /**
     * Keeps the last 100 events, so events logged before the zip gate opens are replayed when
     * switchMap subscribes to it.
     */
    private static ReplaySubject<Pair<String, Map<String, Object>>> logEventBehavior = ReplaySubject.create(100);
    /**
     * Session id in seconds; it stays 0 until a constructor or the zip gate sets it.
     */
    private static BehaviorSubject<Long> sid = BehaviorSubject.createDefault(0L);
    /**
     * True only while the latest ad status is "nothing"; see sendDisableAd.
     */
    private static BehaviorSubject<Boolean> disableAd = BehaviorSubject.createDefault(false);
    /**
     * Only true is ever pushed here, so once it turns true it stays true.
     */
    private static BehaviorSubject<Boolean> policyAccepted = BehaviorSubject.createDefault(false);
    /**
     * Has no initial value, so each take(1) on it waits until the first block id has been
     * generated.
     */
    private static BehaviorSubject<String> requestId = BehaviorSubject.create();
    /**
     * Has no initial value, so the zip gate and ad_status stay empty until setAdStatusBS delivers
     * a status.
     */
    private static BehaviorSubject<String> adStatusValue = BehaviorSubject.create();
    /**
     * Instance-wide record of the causes already printed; getStackTrace skips a cause it finds
     * here, even on a later call.
     */
    private List<Throwable> causeList = new ArrayList<>();
    private Context context;


    static {
        // System, log and tech events come from their own channel or from missed_event with a
        // matching id. App start, install and hide names are dropped here, while the logApp
        // methods push those names straight into the subject. Every entry needs an event_name, and
        // every missed_event entry needs an id.
        Observable.mergeArray(
                Rx.subscribe("analytic_system_event"),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_system_event")),

                Rx.subscribe("analytic_log_event"),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_log_event")),

                Rx.subscribe("analytic_tech_event"),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_tech_event")))
                .filter(eventMap -> !eventMap.get("event_name").equals(Event.APP_START_SYS.getName()))
                .filter(eventMap -> !eventMap.get("event_name").equals(Event.APP_INSTALL_SYS.getName()))
                .filter(eventMap -> !eventMap.get("event_name").equals(Event.APP_HIDE_SYS.getName()))
                .map(Session::makeMap)
                .subscribe(map -> logEventBehavior.onNext(map), throwable -> {throw new OnErrorNotImplementedException(throwable);});

        // Timed events take the same route, with no name filter.
        Observable.merge(
                Rx.subscribe("analytic_log_timed_event"),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_log_timed_event")))
                .map(Session::makeMap)
                .subscribe(map -> logEventBehavior.onNext(map), throwable -> {throw new OnErrorNotImplementedException(throwable);});

        // Ad events are always taken; custom events are taken only when their analytic field
        // equals "bemetrics".
        Observable.merge(
                Rx.subscribe("analytic_ad_event"),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_ad_event")),
                Rx.subscribe("analytic_custom_event")
                        .filter(eventMap -> eventMap.get("analytic").equals("bemetrics")),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_custom_event"))
                        .filter(eventMap -> eventMap.get("analytic").equals("bemetrics")))
                .map(Session::makeMap)
                .subscribe(map -> logEventBehavior.onNext(map), throwable -> {throw new OnErrorNotImplementedException(throwable);});

        // Error events go into the same subject as the others.
        Observable.merge(
                Rx.subscribe("analytic_error_event"),
                Rx.subscribe("missed_event")
                        .filter(eventMap -> eventMap.get("id").equals("analytic_error_event")))
                .map(Session::makeMap)
                .subscribe(map -> logEventBehavior.onNext(map), throwable -> {throw new OnErrorNotImplementedException(throwable);});

        // startWith(0) makes the first id right away, then one every 15 s. Each new id becomes
        // requestId before sendEvent runs, so the sender and every block saved afterwards use that
        // id.
        Observable.interval(DEFAULT_INTERVAL_BETWEEN_REQUSTS, TimeUnit.MILLISECONDS)
                .startWith(0L)
                .doOnNext(tick -> Logger.v(TAG, "generateBlockId "+ tick + " " + Thread.currentThread().getName()))
                .flatMap(tick -> generateBlockId())
                .doOnNext(id -> requestId.onNext(id))
                .doOnNext(id -> sendEvent())
                .doOnError(e -> Logger.e(TAG, e.getMessage()))
                .subscribe(p -> Logger.d(TAG, "start send oldBlock"), Throwable::printStackTrace);

        // Events are only written once all initial parameters are available
        Observable.zip(
                BeMetrics.eventParamsInit,
                adStatusValue,
                logEventBehavior,
                BeMetrics.appJson,
                BeMetrics.appConfig,
                (a, b, c, d, e) -> c)
                .take(1)
                .doOnNext(ignored->sid.onNext(GeneralEventsParameters.getSystemTimeInSeconds()))
                .switchMap(eventMap -> logEventBehavior)
                .doOnNext(eventMap -> Logger.d("logevent", eventMap.first))
                .map(Session::makeEventProperties)
                .map(Session::makeEventString)
                .subscribe(s -> eventsWriter.onNext(s), e -> {throw new OnErrorNotImplementedException(e);});

        // skip(1) drops the first sender. withLatestFrom drops senders until policyAccepted has
        // emitted true. After that, each sender is handed all stored block ids, but only when the
        // storage holds at least one.
        oldBlocksSender
                .skip(1)
                .withLatestFrom(policyAccepted.filter(value->value).take(1), (sender, bool) -> sender)
                .filter(sender-> !BeMetrics.eventsStorage.readBlocksIds().isEmpty())
                .doOnNext(sender -> sender.send(BeMetrics.eventsStorage.readBlocksIds()))
                .doOnNext(sender -> Logger.d(TAG, "try send old blocks. current: " + (requestId.hasValue() ? requestId.getValue() : null)))
                .subscribe();

        // skip(1) drops the empty default. Each block is saved under the block id current at the
        // time it is written. For example, a block written at 20 s is stored under the id made at
        // the 15 s tick.
        eventsWriter
                .skip(1)
                .flatMap(block ->  requestId
                        .take(1)
                        .doOnNext(id -> BeMetrics.eventsStorage.save(id, block))
                        .map(id -> block))
                .subscribe(block -> Logger.d(TAG, block));

    }

    /**
     * Takes the policy subject from the caller and forwards only its true values.
     */
    public Session(Context context, BehaviorSubject<Boolean> policy) {
        this.context = context;
        generalEventsParameters = GeneralEventsParameters.getInstance(context);
        // Every construction starts a new session id, shared by all instances because the field is
        // static.
        sid.onNext(GeneralEventsParameters.getSystemTimeInSeconds());
        Log.d(TAG, "new session " + sid.getValue());

        policy.filter(value->value).subscribe(val->policyAccepted.onNext(val));
    }

    /**
     * A fresh random UUID string, emitted once.
     */
    private static Observable<String> generateBlockId(){
        return Observable.just(UUID.randomUUID()).map(UUID::toString);
    }

    /**
     * Takes the first activity and the current block id and pushes a new OldBlocksSender. If no
     * block id exists yet, it waits for the first one.
     */
    static void sendEvent(){
        BeMetrics.getActivity()
            .take(1)
            .flatMap(
                    activity -> requestId
                        .take(1)
                        .doOnNext(id->oldBlocksSender.onNext(new OldBlocksSender(activity, id))))
        .subscribe(v -> Logger.d(TAG, "oldBlocksSender handl"),
                error -> Logger.e(TAG, error.getMessage()));
    }

    /**
     * Copies the "map" entry into a new HashMap, or uses an empty map when it is null. Because of
     * the cast, that entry must be a HashMap or null.
     */
    static Pair<String, Map<String, Object>> makeMap(Map<String, Object>  eventValues){
        String eventName = (String)eventValues.get("event_name");
        HashMap<String, Object> map = (HashMap)eventValues.get("map");
        Map<String, Object> mmap = new HashMap<>();
        if(map != null) mmap.putAll(map);
        return Pair.create(eventName, mmap);
    }

    /**
     * Turns each parameter into a JSON object of name, type and value, and a null map gives an
     * empty array. For example, ("level", 3) gives {"name":"level","type":"int","value":"3"}, and
     * true becomes the value "1".
     */
    static Pair<String, JSONArray> makeEventProperties(Pair<String, Map<String, Object>> param) {
        JSONArray jsonArray = new JSONArray();
        if( param.first.equals("analytic_error_event")) {
            jsonArray = new JSONArray();
        }
        if(param.second != null){
            for(Map.Entry<String, Object> entry : param.second.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", entry.getKey());
                    String type = "string";
                    // Booleans become "1" or "0"; any other value is converted with string
                    // concatenation, so null becomes "null".
                    String value= ""+ (entry.getValue() instanceof Boolean ? (((boolean) entry.getValue()) ? 1 : 0) : entry.getValue());
                    // For example, java.lang.Double yields DOUBLE, whose type is "float". A class
                    // with no Type constant, or a null value, throws here and keeps "string".
                    try{
                        // the simple class name of the value selects its type
                        type = Type.valueOf(entry.getValue().getClass().toString().split("\\.")[entry.getValue().getClass().toString().split("\\.").length - 1].toUpperCase()).type;

                    }catch (Exception e) {
                        Logger.d(TAG, e.getMessage());
                    }
                    jsonObject.put("type", type);
                    jsonObject.put("value", value);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d(TAG, e.getStackTrace().toString());
                }
            }
        }
        // Keeps the event name and pairs it with the built properties.
        return Pair.create(param.first, jsonArray);
    }

    /**
     * Builds one event record; the sequence number is the shared counter after it is raised by
     * one.
     */
    static String makeEventString(Pair<String, JSONArray> entry) {
        boolean custom = true;
        BeMetrics.numberEvents.onNext(BeMetrics.numberEvents.getValue() + 1);
        JSONObject event = new JSONObject();
        try {
            // The name is matched against the Event constants by upper-casing it. For example,
            // "app_start_sys" gives APP_START_SYS with custom false, while an unknown name throws
            // and leaves custom true.
            custom = Event.valueOf(entry.first.toUpperCase()).getIsCustom();
        } catch (Exception e){}
        Logger.d(TAG, "\n MAKE EVENT STRING");
        try {
            // The session id as it stands when the event is formatted, not when it was logged.
            event.put("session_id", sid.getValue());
            event.put("event_name", entry.first);
            event.put("event_properties", entry.second);
            event.put("timestamp", GeneralEventsParameters.getSystemTimeInSeconds());
            event.put("sequence_number", BeMetrics.numberEvents.getValue());
            event.put("device_manufacturer", generalEventsParameters.getManufacture());
            event.put("device_model", generalEventsParameters.getModel());
            event.put("os_name", generalEventsParameters.getOS());
            event.put("platform", BeMetrics.getPlatform());
            event.put("config_group_id", BeMetrics.getConfigGroupId());
            event.put("os_version", generalEventsParameters.getOSVersion());
            event.put("country", generalEventsParameters.getCountry());
            event.put("language", generalEventsParameters.getLocale());
            event.put("timezone_offset", generalEventsParameters.getTimezoneOffset());
            event.put("connection_type", GeneralEventsParameters.getConnectionType());
            event.put("timezone", generalEventsParameters.getTimezoneId());
            event.put("carrier_name",generalEventsParameters.getCarrierName());
            event.put("device_id", generalEventsParameters.getDeviceId());
            event.put("device_name", generalEventsParameters.getDeviceName());
            event.put("device_idfv", generalEventsParameters.getAndroidId());
            event.put("device_idfa", generalEventsParameters.getGaidId());
            event.put("screen_height", generalEventsParameters.getScreenHeight());
            event.put("screen_width", generalEventsParameters.getScreenWidth());
            event.put("bundle_id", generalEventsParameters.getBundle());
            event.put("inner_id", BeMetrics.getInnerId());
            event.put("version_name", BeMetrics.getMarketVersion());
            event.put("technical_version", BeMetrics.getTechVersion());
            // library must already hold a value here, since getValue() is dereferenced.
            event.put("library", BeMetrics.library.getValue().toString());
            // Both ad fields reflect the latest status at formatting time.
            event.put("disable_ad", disableAd.getValue());
            event.put("ad_status", adStatusValue.getValue());
            event.put("custom", custom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event.toString();
    }

    // Counts the trailing frames the candidate trace shares with its parent trace
    private static int countDuplicates(StackTraceElement[] candidate, StackTraceElement[] parent){
                // Walks both traces from their ends and counts equal frames until the first
                // mismatch. For example, candidate [a,b,x,y] against parent [c,x,y] compares y
                // with y and x with x, then stops at b against c, giving 2.
                int duplicates = 0;
                int parentIndex = parent.length;
                // The loop also stops as soon as either array runs out.
                for (int i = candidate.length; --i >= 0 && --parentIndex >= 0;) {
                    StackTraceElement parentFrame = parent[parentIndex];
                    StackTraceElement candidateFrame = candidate[i];
                            if (parentFrame.equals(candidateFrame)) {
                                        duplicates++;
                                    } else {
                                break;
                            }
                        }
                return duplicates;
    }

    /**
     * Maps a boxed value's simple class name, upper-cased, to the type label written into event
     * properties.
     */
    public enum Type {
        BOOLEAN("int"),
        BYTE("int"),
        SHORT("int"),
        INTEGER("int"),
        LONG("int"),
        CHAR("string"),
        STRING("string"),
        FLOAT("float"),
        DOUBLE("float");

        private String type;

        Type(String type) {
            this.type = type;
        }

        /**
         * Booleans become 1 or 0, shorts become int, and doubles become float. A long is clamped
         * to the int range, so 5000000000L gives Integer.MAX_VALUE. Chars and strings become
         * String, and byte, float and integer values are returned unchanged.
         */
        public Object convert(Object parametr) {
            switch (this) {
                case BOOLEAN: {
                    return (((boolean) parametr ? 1 : 0));
                }
                case BYTE: {
                    break;
                }
                case SHORT: {
                    parametr = ((Short) parametr).intValue();
                    break;
                }
                case LONG: {
                    parametr = ((Long) parametr).longValue() > Integer.MAX_VALUE ? Integer.MAX_VALUE : ((Long)parametr).longValue() < Integer.MIN_VALUE ? Integer.MIN_VALUE :((Long) parametr).intValue();
                    break;
                }
                case FLOAT:
                    break;
                case DOUBLE: {
                    parametr = ((Double) parametr).floatValue();
                    break;
                }
                case CHAR:
                case STRING: {
                    parametr = parametr.toString();
                    break;
                }
                default:{}
            }
            return parametr;
        }
    }

    /**
     * Every constant listed here has isCustom false, and makeEventString marks any name outside
     * this set as custom.
     */
    public enum Event {
        APP_INSTALL_SYS("app_install_sys", false),
        APP_START_SYS("app_start_sys", false),
        APP_HIDE_SYS("app_hide_sys", false),
        ADS_SHOW_SYS("ads_show_sys", false),
        ADS_CLICK_SYS("ads_click_sys", false),
        ADS_CLOSE_SYS("ads_close_sys", false),
        REWARD_SHOW_SYS("reward_show_sys", false),
        REWARD_CLICK_SYS("reward_click_sys", false),
        REWARD_CLOSE_SYS("reward_close_sys", false),
        REWARD_COMPLETE_SYS("reward_complete_sys", false),
        POLICY_ACCEPT_SYS("policy_accept_sys", false),
        POLICY_REVOKE_SYS("policy_revoke_sys", false),
        APP_CRASH_SYS("app_crash_sys", false);

        private String name;
        private boolean isCustom;

        Event(String name, boolean isCustom) {
            this.name = name;
            this.isCustom = isCustom;
        }

        public String getName() {
            return name;
        }

        public boolean getIsCustom() {
            return isCustom;
        }
    }

    /**
     * Each status updates disableAd first and then becomes the current ad status. The first one
     * also fills the zip gate's ad-status input.
     */
    public static void setAdStatusBS(AdStatus adStatus){
        adStatus.getAdStatus()
                .doOnNext(status -> sendDisableAd(status))
                .subscribe(status -> adStatusValue.onNext(status));
    }

    /**
     * Only the exact status "nothing" sets the flag; every other status clears it.
     */
    private static void sendDisableAd(String status) {
        if (status.equals("nothing")) disableAd.onNext(true);
        else disableAd.onNext(false);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the shared session id, which another instance's constructor may have replaced.
     */
    public Long getSid() {
        return sid.getValue();
    }

    public void logEvent(String eventName){
        logEvent(eventName, null);
    }

    /**
     * Skips the channel filters and makeMap, so the parameter map is passed on without a copy. A
     * null map gives empty properties.
     */
    public void logEvent(String eventName, Map<String, Object> eventParametrs) {
        logEventBehavior.onNext(Pair.create(eventName, eventParametrs));
    }

    /**
     * Currently sends the name as a plain event with no parameters.
     */
    public void logTimedEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Pushes the name straight into the subject, because these names are filtered out of the
     * system-event channels.
     */
    public void logAppInstallEvent() {
        logEventBehavior.onNext(Pair.create(Event.APP_INSTALL_SYS.getName(), null));
    }

    public void logAppOpenEvent() {
       logEventBehavior.onNext(Pair.create(Event.APP_START_SYS.getName(), null));
    }

    public void logAppHideEvent() {
        logEventBehavior.onNext(Pair.create(Event.APP_HIDE_SYS.getName(), null));
    }

    /**
     * The text is the thread's description followed by the formatted trace, sent as the
     * "stacktrace" parameter of app_crash_sys.
     */
    public void logAppCrashEvent(Thread thread, Throwable ex) {
        String stracktrace = thread
                .toString() + "\n" + getStackTrace(ex, new StringBuilder(), "", null);
        Map<String, Object> crashMap = new HashMap<>();
        crashMap.put("stacktrace", stracktrace);
        logEventBehavior.onNext(Pair.create(Event.APP_CRASH_SYS.getName(), crashMap));
    }

    /**
     * Appends the throwable, then its frames. Frames shared with the enclosing trace are folded
     * into "... n more", and the cause is appended recursively after "Caused by:".
     */
    private String getStackTrace(Throwable e, StringBuilder s, String tab, StackTraceElement[] prev) {
            s.append(e.toString()).append("\n");
            StackTraceElement[] trace = e.getStackTrace();
            if (trace != null) {
                int duplicates = 0;
                if (prev != null) {
                    duplicates = countDuplicates(trace, prev);
                }
                // Prints only the frames that are not shared with the enclosing trace.
                for(int i=0; i<trace.length- duplicates; i++) s.append(tab).append("\tat ").append(trace[i].toString()).append("\n");
                if(duplicates>0) s.append(tab).append("\t... ").append(duplicates).append(" more\n");
            }
            Throwable cause = e.getCause();
            // A cause equal to the throwable itself, or one already in causeList, is not printed,
            // which stops cause cycles.
            if (cause != null && cause != e && !causeList.contains(cause)) {
                causeList.add(cause);
                // Recurses with a new builder and passes this trace as the enclosing trace to
                // compare against.
                s.append(tab).append("Caused by: ").append(getStackTrace(cause, new StringBuilder(), tab, trace));
            }
            return s.toString();
    }

}
