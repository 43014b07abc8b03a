/*
 * Realm model for a tab, keyed by its int id, with a required name and a uri that getBitmapUri
 * returns.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.tab.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class TabItem extends RealmObject {

    @PrimaryKey
    private int id;
    @Required
    private String name;
    @Required
    private String uri;

    public TabItem(){}

    /**
     * Arguments come as id, name, uri; there are no setters, so only this constructor assigns
     * them.
     */
    public TabItem(int id, String name, String uri){
        this.id = id;
        this.uri = uri;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName(){
        return name;
    }

    public String getBitmapUri(){
        return uri;
    }

}
