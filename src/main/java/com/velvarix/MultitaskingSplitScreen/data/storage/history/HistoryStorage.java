/*
 * Reads and writes History records in Realm, opening a named Realm on each call and keeping the
 * latest one in a field. Reads use either the REALM_HISTORY or the REALM_HISTORY_All
 * configuration, while saving uses REALM_HISTORY and closes that Realm afterwards. Deleting opens
 * nothing and runs on whichever Realm the field last held, so one of the getters must run before
 * it.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.history;

import androidx.annotation.NonNull;

import com.velvarix.MultitaskingSplitScreen.constants.Constants;
import com.velvarix.MultitaskingSplitScreen.data.storage.history.model.History;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;
import java.util.Objects;

public class HistoryStorage {

    private Realm realm;

    public List<History> getAllHistoryForSite(){
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(Constants.REALM_HISTORY_All).build());
        return realm.where(History.class).findAll();
    }

    public void saveHistoryToDatabase(History history){
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(Constants.REALM_HISTORY).build());
        realm.beginTransaction();
        // Because date is History's primary key, a record whose date string already exists
        // replaces the stored one instead of adding a second row.
        realm.copyToRealmOrUpdate(history);
        realm.commitTransaction();
        realm.close();
    }

    public List<History> getAllHistory(){
        realm = Realm.getInstance(new RealmConfiguration.Builder().name(Constants.REALM_HISTORY).build());
        return realm.where(History.class).findAll();
    }

    public void deleteHistoryToDatabase(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Objects.requireNonNull(realm.where(History.class).findAll()).deleteAllFromRealm();
            }
        });
    }

}
