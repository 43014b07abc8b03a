/*
 * Reads the banner position from a map of ad options while the object is built: the constructor
 * runs an RxJava pipeline over the map, stores the chosen value in position, and rethrows any
 * error the pipeline has reported by the time subscribe returns.
 */
package com.obrinex.standardbannerbase.options;

import android.annotation.SuppressLint;

import com.obrinex.adfactory.options.AdOption;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.sadmanager.utils.RxUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Random;

@SuppressLint("CheckResult")
public final class BannerViewOptions extends AdOption
{
    private static final transient String TAG = "eco-banner-options-view";
    private final String className = BannerViewOptions.class.getSimpleName();
    private transient EcoRuntimeException exception = null;

    public BannerViewOptions(Map<String, Object> options) {
        super();
        Observable<Map<String, Object>> callback = RxUtils.parseMapFromMap(options);
        position(callback);
        if(exception != null)
            throw new RuntimeException(exception);
    }

    private String position;

    private int horizontalPosition;

    private int verticalPosition;

    private void position(Observable<Map<String, Object>> callback) {
        // A missing key makes filter drop the map, so defaultIfEmpty supplies "bottom-center"; a
        // null or non-String value fails in map, and that error is wrapped as a parsing error for
        // "position".
        callback.filter(map -> map.containsKey("position"))
                .map(map -> (String)map.get("position"))
                .defaultIfEmpty("bottom-center")
                .flatMap(this::parsePosition)
                .doOnNext(v -> position = v)
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new EcoParametersParsingException("position", className, throwable)))
                .subscribe(value -> {
                    Logger.d(TAG, String.format("position: %s", value));
                }, throwable -> {
                    exception = (EcoRuntimeException) throwable;
                });
    }

    public String getPosition() {
        return position;
    }

    private Observable<String> parsePosition(String value) {
        return Observable.just(value)
                .map(this::checkAndGetRandomPosition);
    }

    /**
     * Only the exact string "random" is replaced; each nextInt(2) yields 0 or 1, so a 1 then a 0
     * gives "bottom-left", one of four corners.
     */
    private String checkAndGetRandomPosition(String value) {
        if(!value.equals("random"))
            return value;

        Random random = new Random();
        return (random.nextInt(2) > 0 ? "bottom" : "top") + "-" + (random.nextInt(2) > 0 ? "right" : "left");
    }
}
