package com.talrevik.user.bean;

/**
 * The answer to a like: the player's likes and the like rewards with their new status.
 */
public class LikeRespBean extends BaseBean {

    private int likes;
    private GiftEventItemBean[] list;

    public int getLikes() {
        return likes;
    }

    public GiftEventItemBean[] getList() {
        return list;
    }
}
