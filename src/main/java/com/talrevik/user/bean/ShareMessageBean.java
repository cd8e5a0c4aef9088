/*
 * The link content of a share event, parsed by Gson from ShareEventBean's share field; it has no
 * setters.
 */
package com.talrevik.user.bean;

/**
 * The link the player shares.
 */
public class ShareMessageBean {

    private int id;
    private String title;
    private String description;
    private String contentUrl;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
