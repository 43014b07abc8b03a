/*
 * Single entry point to stored app data, forwarding each call unchanged to one of three storage
 * objects for history, favorites and tabs. The storages are created together in the private
 * constructor and live as long as the one shared instance. Favorites calls share an open Realm
 * inside FavoritesStorage, so getAllFavorites has to run after the last saveFavoritesToDatabase
 * and before checkUrlFavoritesToDatabase or deleteFavorites.
 */
package com.velvarix.MultitaskingSplitScreen.data;

import com.velvarix.MultitaskingSplitScreen.data.storage.favorites.FavoritesStorage;
import com.velvarix.MultitaskingSplitScreen.data.storage.favorites.model.Favorites;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.HistoryStorage;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.model.History;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.TabStorage;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;

import java.util.List;

public class DataManager {
    /**
     * Created once when the class is initialized, so every getInstance call returns this same
     * object and its storages.
     */
    private static final DataManager instance = new DataManager();

    /*-----------------------------------Dependencies-----------------------------------*/

    private HistoryStorage historyStorage;
    private FavoritesStorage favoritesStorage;
    private TabStorage tabStorage;

    /*-----------------------------------Constructors-----------------------------------*/

    private DataManager() {
        historyStorage = new HistoryStorage();
        favoritesStorage = new FavoritesStorage();
        tabStorage = new TabStorage();
    }

    /*-----------------------------------Getters-----------------------------------*/

    public static DataManager getInstance(){
        return instance;
    }

        /*-----------------------------------Public (utility) methods-----------------------------------*/

    /*-----------------------History-----------------------*/

    public void saveHistory(History history){
        historyStorage.saveHistoryToDatabase(history);
    }

    public List<History> getAllHistory(){
        return historyStorage.getAllHistory();
    }

    public void deleteAllHistory(){
        historyStorage.deleteHistoryToDatabase();
    }

    /*-----------------------Favorites-----------------------*/

    public void setStandardFavorites(){
        // Adds the four default sites only when the first-launch preference check returns false,
        // then calls setFirstLaunch.
        favoritesStorage.setStandardFavorites();
    }

    public void saveFavoritesToDatabase(Favorites favorites){
        favoritesStorage.saveFavoritesToDatabase(favorites);
    }

    public List<Favorites> getAllFavorites(){
        return favoritesStorage.getAllFavorites();
    }

    public boolean checkUrlFavoritesToDatabase(String s){
        return favoritesStorage.checkUrlFavoritesToDatabase(s);
    }

    public void deleteFavorites(String url){
        // Deletes the first favorite whose url matches exactly; with no match the storage throws a
        // NullPointerException inside the transaction.
        favoritesStorage.deleteFavoritesToDatabase(url);
    }

    /*-----------------------Tabs-----------------------*/

    public void saveTabToDatabase(TabItem tabItem){
        tabStorage.saveTabToDatabase(tabItem);
    }

    public List<TabItem> getAllTab(){
        return tabStorage.getAllTab();
    }

    public void deleteTabToDatabase(int id){
        tabStorage.deleteTabToDatabase(id);
    }

    public boolean checkIdTabToDatabase(String url){
        return tabStorage.checkIdTabToDatabase(url);
    }

    /**
     * Overload chosen by argument type: an int goes to the id-based check, a String to the other
     * overload.
     */
    public boolean checkIdTabToDatabase(int id){
        return tabStorage.checkIdTabToDatabase(id);
    }
}
