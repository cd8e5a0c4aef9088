/*
 * Holds the game's state for the running SDK in one object, reached through
 * SDKUtils.getInstance().getInfo(); appid and appkey go out with requests, and SDKInitTask fills
 * initParams and appName when initialization succeeds.
 */
package com.talrevik.user.bean;

/**
 * What the SDK knows of the game while it runs: its ids, settings, the service's init answer,
 * the player's gifts and the role the game last reported.
 */
public class AppInfo {

    /**
     * Sent as appid by every task that builds its map from appParams.
     */
    private String appId;
    private String appKey;
    /**
     * Null until SDKInitTask succeeds; it names the notification channel.
     */
    private String appName;
    private SDKConfigBean config;
    /**
     * Set only from a successful init answer; it stays null after an init error or failure.
     */
    private InitParams initParams;
    private GiftStatus giftStatus;
    private GiftListBean giftList;
    /**
     * roleName, zoneName and roleLevel have setters but no getters; roleId and zoneId have both.
     */
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String roleLevel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public SDKConfigBean getConfig() {
        return config;
    }

    public void setConfig(SDKConfigBean config) {
        this.config = config;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }

    public GiftStatus getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(GiftStatus giftStatus) {
        this.giftStatus = giftStatus;
    }

    public GiftListBean getGiftList() {
        return giftList;
    }

    public void setGiftList(GiftListBean giftList) {
        this.giftList = giftList;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
