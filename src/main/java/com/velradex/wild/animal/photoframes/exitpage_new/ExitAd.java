/*
 * Serializable holder for one exit-screen app entry, with a title, icon link, market link, local
 * icon path and version. copy builds a new instance from its argument's fields, not from the
 * object it is called on.
 */
package com.velradex.wild.animal.photoframes.exitpage_new;

import java.io.Serializable;

public class ExitAd implements Serializable{
    String title;
    String iconLink;
    String playStoreLink;
    String localPath;
    int version;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The result matches the argument field for field, whatever instance is used to call it; a
     * null argument throws NullPointerException.
     */
    public ExitAd copy(ExitAd exitAd){

        ExitAd ad = new ExitAd();
        ad.setTitle(exitAd.title);
        ad.setIconLink(exitAd.iconLink);
        ad.setPlayStoreLink(exitAd.playStoreLink);
        ad.setLocalPath(exitAd.localPath);
        ad.setVersion(exitAd.version);

        return ad;
    }

}
