package com.talrevik.user.bean;

/**
 * The like event: the page to like (appUrl), the player's likes and the rewards they reach.
 */
public class LikeEventBean {

    private int enabled;
    private int isNew;
    private String help;
    private String appUrl;
    private int likes;
    private GiftEventItemBean[] list;

    public int getEnabled() {
        return enabled;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getHelp() {
        return help;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public GiftEventItemBean[] getList() {
        return list;
    }
}
