/*
 * Uploads every stored block except the one being written. send copies the id list without the
 * current id, reads those blocks' events on an io thread and joins them into one JSON array. It
 * posts the array to the main domain and tries the reserve domain only when main refuses. The
 * storage captured at call time is the one read and later pruned.
 */
package com.obrinex.bemetrics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the stored blocks other than the current one, as one JSON array of their events, to the
 * app json's main_analytics_domain, or to reserve_analytics_domain when that fails. The blocks are
 * deleted only once an endpoint has accepted them; otherwise they stay for a later tick.
 */
@SuppressLint("CheckResult")
class OldBlocksSender {

    static final String TAG = "bemetrics-sender";

    private final String currentBlockId;

    OldBlocksSender(Activity activity, String currentBlockId) {
        this.currentBlockId = currentBlockId;
    }

    void send(List<String> blockIds) {
        // Copied so the caller's list is not changed; remove drops the first entry equal to the
        // current id.
        List<String> oldBlockIds = new ArrayList<>(blockIds);
        oldBlockIds.remove(currentBlockId);
        // Nothing is sent when the current block is the only one stored.
        if (oldBlockIds.isEmpty()) return;
        // Captured now, so if BeMetrics later replaces its storage, this upload still reads from
        // and deletes in the same store.
        EventsStorage storage = BeMetrics.eventsStorage;
        // The stored events are JSON object strings, so joining them with commas inside brackets
        // gives an array such as [{...},{...}].
        Observable.fromCallable(() -> "[" + TextUtils.join(",", storage.read(oldBlockIds)) + "]")
                .map(body -> post("main_analytics_domain", body) || post("reserve_analytics_domain", body))
                .subscribeOn(Schedulers.io())
                .subscribe(sent -> {
                    if (sent) storage.delete(oldBlockIds);
                    Logger.d(TAG, "blocks " + oldBlockIds + (sent ? " sent" : " kept"));
                }, error -> Logger.e(TAG, error.getMessage()));
    }

    /**
     * True only for a status from 200 to 299; any IOException, including a 10 s connect or read
     * timeout, counts as refused and is logged with the domain key.
     */
    private static boolean post(String domain, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BeMetrics.getAnalyticsDomain(domain)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Logger.e(TAG, domain + ": " + e);
            return false;
        }
    }
}
