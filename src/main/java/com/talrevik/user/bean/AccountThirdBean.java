package com.talrevik.user.bean;

/**
 * A third-party login channel offered to the game, e.g. "facebook".
 */
public class AccountThirdBean {

    private String channel;
    private String facebookAppId;

    public String getChannel() {
        return channel;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }
}
