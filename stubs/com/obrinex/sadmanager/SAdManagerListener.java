/*
 * Stand-in for the maker's ad service (see SadManager): what it tells its listeners.
 */
package com.obrinex.sadmanager;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface SAdManagerListener {

    void nativeCloseButtonClicked(String adPlace);

    void rewardedVideoIsFailedToShow(RuntimeException errorType);

    void contentViewIsFailedToShow(String adPlace, RuntimeException errorType);

    void rewardedVideoDidDisappear(boolean isEarnedReward);

    void rewardedVideoWillAppear();

    void rewardedVideoIsReadyToShow();

    void fullScreenContentDidDisappear(String adPlace);

    void fullScreenContentWillAppear(String adPlace);

    void nativeContentDidDisappear(String adPlace);

    void nativeContentWillAppear(String adPlace);

    void standardBannerCloseButtonClicked();

    void nativeContentNeedClose(String adPlace);

    void nativeContentIsReadyToShow(List<String> adsPlaces);

    void contentIsReady(List<Map<String, Map<String, Object>>> ads);

    void standardBannerIsReadyToShow(View bannerView, Map<String, Object> bannerParameters);
}
