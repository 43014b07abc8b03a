/*
 * Realm model for a saved favorite, keyed by its url, so saving another object with the same url
 * through copyToRealmOrUpdate replaces the stored one instead of adding a row.
 */
package com.velvarix.MultitaskingSplitScreen.data.storage.favorites.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Favorites extends RealmObject {

    @PrimaryKey
    @Required
    private String url;
    @Required
    private String name;
    @Required
    private String imageUrl;
    private boolean isTab;

    /**
     * Realm needs this no-argument constructor to create managed instances.
     */
    public Favorites(){}

    /**
     * Arguments come as name, url, image url; imageUrl and isTab have getters but no setters.
     */
    public Favorites(String name, String url, String imageUrl, boolean isTab){
        this.url = url;
        this.name = name;
        this.imageUrl = imageUrl;
        this.isTab = isTab;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isTab(){
        return isTab;
    }

}
