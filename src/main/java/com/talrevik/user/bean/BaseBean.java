package com.talrevik.user.bean;

/**
 * Common part of every service answer: errorCode 0 means success, any other code comes with the
 * service's errorMessage.
 */
public class BaseBean {

    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
