package com.talrevik.user.bean;

/**
 * One invite reward; it has the fields of a like reward.
 */
public class InviteEventItemBean extends GiftEventItemBean {
}
