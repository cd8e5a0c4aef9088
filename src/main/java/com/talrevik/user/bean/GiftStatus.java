package com.talrevik.user.bean;

/**
 * Whether the gift events are on for the player (enabled 1) and hold something new (isNew 1).
 */
public class GiftStatus extends BaseBean {

    private int enabled;
    private int isNew;

    public int getEnabled() {
        return enabled;
    }

    public int getIsNew() {
        return isNew;
    }
}
