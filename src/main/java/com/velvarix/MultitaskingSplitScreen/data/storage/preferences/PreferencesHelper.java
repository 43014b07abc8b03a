/*
 * Keeps app settings in one SharedPreferences behind a lazily created singleton: trial and
 * purchase flags, first launch, tab count, tab container size, and rate-us counters and times.
 * setSharedPreferences must be called before any other method. Several getters catch any
 * exception, such as the NullPointerException raised before that call, and return their default;
 * the setters and the rate-us getters have no catch and throw instead.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.preferences;

import android.content.SharedPreferences;

import com.velvarix.MultitaskingSplitScreen.constants.Constants;

public class PreferencesHelper {

    private SharedPreferences sharedPreferences;

    private static PreferencesHelper instance;

    /**
     * Created on the first call and reused afterwards; it holds no preferences until
     * setSharedPreferences supplies one.
     */
    public static PreferencesHelper getInstance(){
        if (instance == null) {
            instance = new PreferencesHelper();
        }
        return instance;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences){
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Reads the "trial" flag that setTrial writes; false when unset or when the read fails.
     */
    public boolean isTrial() {
        try {
            return sharedPreferences.getBoolean("trial", false);
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Only ever stores true; nothing here clears the flag again.
     */
    public void setFirstLaunch() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.FIRST_LAUNCH, true);
        editor.apply();
    }

    public void setCountTab(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.COUNT_TAB, count);
        editor.apply();
    }

    /**
     * Defaults to 2 tabs when nothing has been stored or the read fails.
     */
    public int getCountTab() {
        try {
            return sharedPreferences.getInt(Constants.COUNT_TAB, 2);
        }catch (Exception e){
            return 2;
        }
    }

    public boolean isFirstLaunch() {
        try {
            return sharedPreferences.getBoolean(Constants.FIRST_LAUNCH, false);
        }catch (Exception e){
            return false;
        }
    }

    public void setTrial() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("trial", true);
        editor.apply();
    }

    /**
     * Stores under "purchase", the key isPurchased reads with a false default.
     */
    public void setPurchased(boolean purchased){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("purchase", purchased);
        editor.apply();
    }

    public boolean isPurchased() {
        try {
            return sharedPreferences.getBoolean("purchase", false);
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Height and width are stored under separate keys, and both read back as 0 when unset or when
     * the read fails.
     */
    public void setHeightContainerForTabs(int height){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.HEIGHT, height);
        editor.apply();
    }

    public int getHeightContainerForTabs(){
        try {
            return sharedPreferences.getInt(Constants.HEIGHT, 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setWidthContainerForTabs(int width){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.WIDTH, width);
        editor.apply();
    }

    public int getWidthContainerForTabs(){
        try {
            return sharedPreferences.getInt(Constants.WIDTH, 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setCountLaunch(int countLaunch){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.RATE_US_COUNT_LAUNCH, countLaunch);
        editor.apply();
    }

    /**
     * No try here: called before setSharedPreferences, this throws a NullPointerException.
     */
    public int getCountLaunch(){
        return sharedPreferences.getInt(Constants.RATE_US_COUNT_LAUNCH, 0);
    }

    /**
     * Writes false, so isActiveRateUs, which defaults to true, returns false from then on.
     */
    public void setActiveRateUs(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.RATE_US_SHOW, false);
        editor.apply();
    }

    public boolean isActiveRateUs(){
        return sharedPreferences.getBoolean(Constants.RATE_US_SHOW, true);
    }

    /**
     * Two separate long values, both 0 until first set; this one uses RATE_US_SHOW_TIME, the next
     * pair RATE_US_SHOW_COMMON_TIME.
     */
    public void setTimeShowRateUs(long time){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(Constants.RATE_US_SHOW_TIME, time);
        editor.apply();
    }

    public long getTimeShowRateUs(){
        return sharedPreferences.getLong(Constants.RATE_US_SHOW_TIME, 0);
    }

    public void setCommonTimeShowRateUs(long time){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(Constants.RATE_US_SHOW_COMMON_TIME, time);
        editor.apply();
    }

    public long getCommonTimeShowRateUs(){
        return sharedPreferences.getLong(Constants.RATE_US_SHOW_COMMON_TIME, 0);
    }

}
