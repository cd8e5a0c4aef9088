package com.talrevik.user.bean;

/**
 * One like reward. Title and award arrive URL-encoded. status: 0 not reached, 1 can be claimed,
 * 2 claimed.
 */
public class GiftEventItemBean {

    private int id;
    private String title;
    private String award;
    private int status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAward() {
        return award;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
