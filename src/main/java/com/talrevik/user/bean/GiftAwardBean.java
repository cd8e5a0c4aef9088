package com.talrevik.user.bean;

/**
 * The answer to a reward claim or an invite: the award's new status and, for invites, the total
 * of friends invited and the invite rewards.
 */
public class GiftAwardBean extends BaseBean {

    private int awardType;
    private int awardId;
    private int status;
    private int isNew;
    private int total;
    private InviteEventItemBean[] list;

    public int getAwardType() {
        return awardType;
    }

    public int getAwardId() {
        return awardId;
    }

    public int getStatus() {
        return status;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getTotal() {
        return total;
    }

    public InviteEventItemBean[] getList() {
        return list;
    }
}
