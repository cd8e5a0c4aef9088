/*
 * The share event of a GiftListBean: its help text, its image and the link to share.
 */
package com.talrevik.user.bean;

/**
 * The share event; status 2 means its reward was claimed.
 */
public class ShareEventBean {

    private int enabled;
    private int isNew;
    private String help;
    private String eventImageUrl;
    /**
     * status has a setter, as isNew does, so the held event can be changed after parsing.
     */
    private int status;
    private ShareMessageBean share;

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

    public String getEventImageUrl() {
        return eventImageUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ShareMessageBean getShare() {
        return share;
    }
}
