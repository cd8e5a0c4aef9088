/*
 * The invite event of a GiftListBean, filled by Gson from the answer's inviteEvent field.
 */
package com.talrevik.user.bean;

/**
 * The invite event: the friends invited so far (inviteCurNum of inviteMaxNum) and the rewards.
 */
public class InviteEventBean {

    private int enabled;
    private int isNew;
    private String help;
    private String inviteTitle;
    private String inviteContent;
    /**
     * isNew, inviteCurNum and list have setters, so the held event can be changed in place after
     * parsing; the other fields keep their parsed values.
     */
    private int inviteCurNum;
    private int inviteMaxNum;
    private InviteEventItemBean[] list;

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

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteContent() {
        return inviteContent;
    }

    public int getInviteCurNum() {
        return inviteCurNum;
    }

    public void setInviteCurNum(int inviteCurNum) {
        this.inviteCurNum = inviteCurNum;
    }

    public int getInviteMaxNum() {
        return inviteMaxNum;
    }

    public InviteEventItemBean[] getList() {
        return list;
    }

    public void setList(InviteEventItemBean[] list) {
        this.list = list;
    }
}
