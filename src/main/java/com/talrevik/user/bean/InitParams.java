/*
 * Gson parses this in SDKInitTask, and it is stored in AppInfo only when errorCode is 0; a nonzero
 * code sends errorMessage to initFail.
 */
package com.talrevik.user.bean;

/**
 * The service's answer to SDK initialization: the settings of this game.
 */
public class InitParams extends BaseBean {

    private String facebookAppId;
    /**
     * The third-party login channels offered to the game; null when the answer has no third field.
     */
    private AccountThirdBean[] third;
    private int assativeOpen;
    private String website;
    private String googleKey;
    private int[] payChannelList;
    private String appsFlyerKey;

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public AccountThirdBean[] getThird() {
        return third;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public String getWebsite() {
        return website;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public int[] getPayChannelList() {
        return payChannelList;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }
}
