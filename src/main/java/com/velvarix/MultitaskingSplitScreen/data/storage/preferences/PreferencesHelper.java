package com.velvarix.MultitaskingSplitScreen.data.storage.preferences;

import android.content.SharedPreferences;

/**
 * Process-wide wrapper around SharedPreferences. setSharedPreferences must be called before any
 * setter or unguarded getter.
 */
public class PreferencesHelper {

    private SharedPreferences sharedPreferences;

    private static PreferencesHelper instance;

    /**
     * Created lazily on first call and shared afterwards.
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

    public boolean isTrial() {
        // Any exception, including a null preferences object, gives false instead of propagating.
        // The other try-guarded getters follow the same pattern.
        try {
            return sharedPreferences.getBoolean("trial", false);
        }catch (Exception e){
            return false;
        }
    }

    public void setFirstLaunch() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("", true);
        editor.apply();
    }

    public void setCountTab(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("count tab", count);
        editor.apply();
    }

    /**
     * Returns the stored tab count, not a boolean.
     */
    public int isCountTab() {
        try {
            // Defaults to 2 tabs when nothing is stored.
            return sharedPreferences.getInt("count tab", 2);
        }catch (Exception e){
            return 2;
        }
    }

    public boolean isFirstLaunch() {
        try {
            return sharedPreferences.getBoolean("", false);
        }catch (Exception e){
            return false;
        }
    }

    public void setTrial() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("trial", true);
        editor.apply();
    }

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

    public void setHeightContainerForTabs(int height){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("heightContainerForTabs", height);
        editor.apply();
    }

    public int getHeightContainerForTabs(){
        try {
            // A value of 0 means no size has been stored yet.
            return sharedPreferences.getInt("heightContainerForTabs", 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setWidthContainerForTabs(int width){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("widthContainerForTabs", width);
        editor.apply();
    }

    public int getWidthContainerForTabs(){
        try {
            return sharedPreferences.getInt("widthContainerForTabs", 0);
        }catch (Exception e){
            return 0;
        }
    }

    public void setCountLaunch(int countLaunch){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("rate_us_count_launch", countLaunch);
        editor.apply();
    }

    /**
     * Unlike the try-guarded getters, this one and the rate-us getters below throw if the
     * preferences were never set.
     */
    public int getCountLaunch(){
        return sharedPreferences.getInt("rate_us_count_launch", 0);
    }

    /**
     * Writes false, which turns the prompt off. isActiveRateUs reports true until this is called.
     */
    public void setActiveRateUs(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("rate_us_show", false);
        editor.apply();
    }

    public boolean isActiveRateUs(){
        return sharedPreferences.getBoolean("rate_us_show", true);
    }

    /**
     * The caller chooses the unit. The getter returns 0 when nothing is stored.
     */
    public void setTimeShowRateUs(long time){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("rate_us_show_time", time);
        editor.apply();
    }

    public long getTimeShowRateUs(){
        return sharedPreferences.getLong("rate_us_show_time", 0);
    }

    public void setCommonTimeShowRateUs(long time){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("rate_us_show_common_time", time);
        editor.apply();
    }

    public long getCommonTimeShowRateUs(){
        return sharedPreferences.getLong("rate_us_show_common_time", 0);
    }

}
