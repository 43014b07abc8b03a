/*
 * Shared string constants: preference keys, names of the Realm database files, and fixed site
 * addresses and display names used to build the default favorites and other links.
 */
package com.velvarix.MultitaskingSplitScreen.constants;

public class Constants {

    public final static String RATE_US_COUNT_LAUNCH = "rate_us_count_launch";
    public final static String PURCHASED_KEY = "purchase";
    public final static String PREF_KEY = "trial";
    public final static String FIRST_LAUNCH = "";
    public final static String RATE_US_SHOW = "rate_us_show";
    public final static String RATE_US_SHOW_TIME = "rate_us_show_time";
    public final static String RATE_US_SHOW_COMMON_TIME = "rate_us_show_common_time";
    /**
     * FavoritesStorage passes this to RealmConfiguration.Builder.name, so changing it opens a
     * different database file and stored favorites are no longer read.
     */
    public final static String REALM_FAVORITES = "favorites_data_base";
    public final static String COUNT_TAB = "count tab";
    public final static String HEIGHT = "heightContainerForTabs";
    public final static String WIDTH = "widthContainerForTabs";
    public final static String REALM_HISTORY = "history_data_base";
    public final static String REALM_TAB = "tab_data_base";
    public final static String REALM_HISTORY_All = "history_data_base_all";
    public final static String URL_HOME = "https://www.google.ru/";
    /**
     * The address ends with "q=", so a search term written after it becomes the query.
     */
    public final static String URL_GOOGLE_SEARCH = "https://www.google.com/search?q=";
    public final static String URL_YOUTUBE = "https://m.youtube.com/";
    public final static String URL_TWITTER = "https://mobile.twitter.com/explore";
    public final static String URL_FACEBOOK = "https://m.facebook.com/";
    public final static String URL_INSTAGRAM = "https://www.instagram.com/";
    public final static String URL_PRIVACY = "https://vendor.example/privacy";
    public final static String URL_TOS = "https://vendor.example/tos";
    public final static String URL_HTTP = "https://";
    public final static String URL_IMAGE = "https://i.olsh.me/icon?size=80..120..200&url=";
    /**
     * Each NAME_ value is paired with the matching URL_ value when FavoritesStorage seeds the four
     * default favorites.
     */
    public final static String NAME_YOUTUBE = "Youtube";
    public final static String NAME_FACEBOOK = "Facebook";
    public final static String NAME_INSTAGRAM = "Instagram";
    public final static String NAME_TWITTER = "Twitter";
}
