package com.talrevik.sdk.center.callback;

/**
 * Result of an SDK-internal task: success or fail, each with a message.
 */
public interface TalreVikInnerCallback {

    void success(String message);

    void fail(String message);
}
