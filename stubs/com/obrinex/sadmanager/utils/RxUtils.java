/*
 * Stand-in for the maker's ad service utilities (see SadManager).
 */
package com.obrinex.sadmanager.utils;

import io.reactivex.Observable;

import java.util.Map;

public final class RxUtils {

    private RxUtils() {}

    public static Observable<Map<String, Object>> parseMapFromMap(Map<String, Object> map) {
        return Observable.just(map);
    }
}
