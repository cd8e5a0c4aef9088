/*
 * An answer that carries the player's like, share and invite events, each parsed by Gson into its
 * own bean by field name.
 */
package com.talrevik.user.bean;

/**
 * The player's three gift events.
 */
public class GiftListBean extends BaseBean {

    private LikeEventBean likeEvent;
    private ShareEventBean shareEvent;
    private InviteEventBean inviteEvent;

    public LikeEventBean getLikeEvent() {
        return likeEvent;
    }

    public ShareEventBean getShareEvent() {
        return shareEvent;
    }

    public InviteEventBean getInviteEvent() {
        return inviteEvent;
    }
}
