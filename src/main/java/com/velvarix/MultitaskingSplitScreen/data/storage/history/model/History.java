/*
 * Realm model for one history entry, keyed by its date string, with url and title required and an
 * optional name that only the setter fills.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.history.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class History extends RealmObject {

    @PrimaryKey
    @Required
    private String date;
    @Required
    private String url;
    @Required
    private String title;
    private String name;

    public History(){}

    /**
     * Arguments come as url, date, title; name stays null until setName is called.
     */
    public History(String url, String date, String title){
        this.date = date;
        this.url = url;
        this.title = title;
    }

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

}
