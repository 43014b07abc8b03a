/*
 * Keeps bookmarked sites in a Realm database named by Constants.REALM_FAVORITES and seeds four
 * default sites once. The realm field is shared state: saveFavoritesToDatabase opens, writes and
 * closes its own instance, getAllFavorites opens one and leaves it open for its live results, and
 * the check and delete methods reuse whatever instance that field holds.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.favorites;

import com.brimetor.ecosystem.data.AnalyticsEventsKt;
import com.velvarix.MultitaskingSplitScreen.constants.Constants;
import com.velvarix.MultitaskingSplitScreen.data.storage.favorites.model.Favorites;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FavoritesStorage {

    //-------------------------------------------Realm-----------------------------------------------
    private Realm realm;


    /**
     * Initializing start favorites.
     * */
    public void setStandardFavorites(){

        // Seeding runs only when isFirstLaunch() is false and ends with setFirstLaunch(); if it
        // stops part way, a later run saves the same objects again, which copyToRealmOrUpdate
        // overwrites by primary key instead of duplicating.
        if (!PreferencesHelper.getInstance().isFirstLaunch()){
            List<Favorites> favorites = new ArrayList<>();

            //YouTube
            favorites.add(new Favorites(Constants.NAME_YOUTUBE,
                    Constants.URL_YOUTUBE,
                    "https://s.ytimg.com/yts/mobile/img/apple-touch-icon-144x144-precomposed-vflopw1IA.png",
                    true));
            //Twitter
            favorites.add(new Favorites(Constants.NAME_TWITTER,
                    Constants.URL_TWITTER,
                    "https://abs.twimg.com/responsive-web/web/icon-ios.8ea219d4.png",
                    true));
            //Facebook
            favorites.add(new Favorites(Constants.NAME_FACEBOOK,
                    Constants.URL_FACEBOOK,
                    "https://static.xx.fbcdn.net/rsrc.php/v3/ye/r/a36n03MSzp1.png",
                    true));
            //Instagram
            favorites.add(new Favorites(Constants.NAME_INSTAGRAM,
                    Constants.URL_INSTAGRAM,
                    "https://www.instagram.com/static/images/ico/apple-touch-icon-120x120-precomposed.png/8a5bd3f267b1.png",
                    true));

            for (int i = 0; i < favorites.size(); i++){
                // Each save opens and closes its own Realm and logs one ADD_TO_FAVORITES event, so
                // seeding logs four events.
                saveFavoritesToDatabase(favorites.get(i));
            }

            PreferencesHelper.getInstance().setFirstLaunch();
        }
    }

    /**
     * Add favorites to database.
     * @param favorites - new favorites
     * */
    public void saveFavoritesToDatabase(Favorites favorites){

        // Logged before the write, so the event is recorded even if the transaction then fails.
        AnalyticsEventsKt.logEvent(AnalyticsEventsKt.ADD_TO_FAVORITES);

        realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name(Constants.REALM_FAVORITES)
                .build());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(favorites);
        realm.commitTransaction();
        // After close the field refers to a closed Realm, so getAllFavorites must run before the
        // next check or delete.
        realm.close();
    }

    /**
     * Get all favorites from database
     * @return favorites
     * */
    public List<Favorites> getAllFavorites(){

        realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name(Constants.REALM_FAVORITES)
                .build());

        // RealmResults load lazily and stay valid only while their Realm is open, which is why
        // this instance is not closed.
        return  realm.where(Favorites.class).findAll();
    }

    /**
     * Checking for a url match in the database.
     * @param url - favorites url
     * @return check
     * */
    public boolean checkUrlFavoritesToDatabase(String url){

        // Precondition: the realm field must hold a Realm left open by getAllFavorites.
        List<Favorites> favorites = realm.where(Favorites.class).findAll();

        for (int i = 0; i < favorites.size(); i++){
            // Exact, case-sensitive match; a null url never equals a stored one, so the method
            // returns false, while a null element or a null stored url throws.
            if (Objects.requireNonNull(favorites.get(i)).getUrl().equals(url)) return true;
        }

        return false;
    }

    /**
     * Delete favorites in database.
     * @param url - favorites url
     * */
    public void deleteFavoritesToDatabase(String url){
        // executeTransaction commits or, on an exception, cancels; if no row has this url,
        // findFirst returns null and requireNonNull throws, so nothing is deleted, and with two
        // matching rows only the first goes.
        realm.executeTransaction(realm -> Objects.requireNonNull(realm.where(Favorites.class)
                .equalTo("url", url)
                .findFirst())
                .deleteFromRealm());
    }
}
