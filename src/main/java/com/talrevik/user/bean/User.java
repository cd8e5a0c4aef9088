/*
 * Holds one account's id, session token, bind status, display name and e-mail behind getters only;
 * with no setters or constructor, the fields are filled by reflection, as Gson does.
 */
package com.talrevik.user.bean;

/**
 * A player account. bindStatus: 0 guest, 1 third-party account, 2 e-mail account.
 */
public class User extends BaseBean {

    private String userId;
    private String token;
    private int bindStatus;
    private String showName;
    private String email;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getShowName() {
        return showName;
    }

    public String getEmail() {
        return email;
    }
}
