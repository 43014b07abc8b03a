/*
 * Stand-in for the maker's analytics AdStatus: the ad status that SadManager sets.
 */
package com.obrinex.analytics;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class AdStatus {

    private static final BehaviorSubject<String> status = BehaviorSubject.create();

    public static void setAdStatus(String adStatus) {
        status.onNext(adStatus);
    }

    public Observable<String> getAdStatus() {
        return status;
    }
}
