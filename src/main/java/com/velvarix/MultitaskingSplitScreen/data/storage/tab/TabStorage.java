/*
 * Stores TabItem records in the REALM_TAB Realm and looks them up by name or by id. Saving opens
 * and closes its own Realm, while getAllTab leaves its Realm open in the field. Both check methods
 * and delete reuse that field, so getAllTab must run before them.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.tab;

import androidx.annotation.NonNull;

import com.velvarix.MultitaskingSplitScreen.constants.Constants;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;
import java.util.Objects;

public class TabStorage {

    private Realm realm;

    public void saveTabToDatabase(TabItem tabItem){
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(Constants.REALM_TAB).build());
        realm.beginTransaction();
        // With id as the primary key, a tab whose id already exists is overwritten rather than
        // duplicated.
        realm.copyToRealmOrUpdate(tabItem);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Linear scan comparing each tab's name to the given link; returns true on the first match and
     * false for an empty list.
     */
    public boolean checkIdTabToDatabase(String linkOfTab){
        List<TabItem> list = realm.where(TabItem.class).findAll();
        for (int i = 0; i < list.size(); i++){
            if (Objects.requireNonNull(list.get(i)).getName().equals(linkOfTab)) return true;
        }
        return false;
    }

    public boolean checkIdTabToDatabase(int id){
        List<TabItem> list = realm.where(TabItem.class).findAll();
        for (int i = 0; i < list.size(); i++){
            if (Objects.requireNonNull(list.get(i)).getId() == id) return true;
        }
        return false;
    }

    public List<TabItem> getAllTab(){
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(Constants.REALM_TAB).build());
        return realm.where(TabItem.class).findAll();
    }

    /**
     * Throws NullPointerException when no tab has this id, since findFirst then returns null.
     */
    public void deleteTabToDatabase(int id){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                TabItem tabItem = realm.where(TabItem.class)
                        .equalTo("id", id)
                        .findFirst();
                Objects.requireNonNull(tabItem).deleteFromRealm();
            }
        });
    }

}
