/*
 * Remembers every account signed in on this device and which one is current, as a JSON user array
 * and a uid string in SharedPreferences. initData must run before setCurUser, which writes through
 * the preferences that initData opens; lookups work on the in-memory list it loads.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrevik.user.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accounts used on this device and the current one, kept as JSON in SharedPreferences.
 */
public class UserDataUtil {

    private static final String PREFS_NAME = "talrevik_users";
    private static final String KEY_USERS = "users";
    private static final String KEY_CUR_UID = "curUid";

    private static UserDataUtil instance;

    private SharedPreferences preferences;
    private List<User> userList = new ArrayList<User>();
    /**
     * Empty until initData or setCurUser sets it.
     */
    private String curUid = "";

    private UserDataUtil() {
    }

    public static synchronized UserDataUtil getInstance() {
        if (instance == null) {
            instance = new UserDataUtil();
        }
        return instance;
    }

    public void initData(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        User[] users = new Gson().fromJson(preferences.getString(KEY_USERS, "[]"), User[].class);
        // Copied into an ArrayList so that setCurUser can add to it.
        userList = new ArrayList<User>(Arrays.asList(users));
        curUid = preferences.getString(KEY_CUR_UID, "");
    }

    /**
     * The current user's id, "" when there is none.
     */
    public String getCurUid() {
        return curUid;
    }

    /**
     * Linear search by userId; returns null when the current uid matches no stored user.
     */
    public User getCurUser() {
        for (User user : userList) {
            if (user.getUserId().equals(curUid)) {
                return user;
            }
        }
        return null;
    }

    public List<User> getUserList() {
        return userList;
    }

    /**
     * An out-of-range index gives null rather than an exception.
     */
    public User getUserByIndex(int index) {
        return index >= 0 && index < userList.size() ? userList.get(index) : null;
    }

    /**
     * Adds the user, or replaces the one with the same userId, makes it current and saves.
     */
    public void setCurUser(User user) {
        // index starts at size, meaning not found, and a later match overwrites an earlier one.
        // With users [A, B], saving B again replaces index 1; a new C keeps index 2 and is
        // appended.
        int index = userList.size();
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getUserId().equals(user.getUserId())) {
                index = i;
            }
        }
        if (index < userList.size()) {
            userList.set(index, user);
        } else {
            userList.add(user);
        }
        curUid = user.getUserId();
        // The list and the current uid are saved in one edit.
        preferences.edit()
                .putString(KEY_USERS, new Gson().toJson(userList))
                .putString(KEY_CUR_UID, curUid)
                .apply();
    }
}
