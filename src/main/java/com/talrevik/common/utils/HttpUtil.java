package com.talrevik.common.utils;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.sdk.utils.SDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * All requests to the service go through one shared client; answers arrive on the calling
 * thread's looper.
 */
public class HttpUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    public static RequestParams getParamsWithMap(HashMap<String, String> map) {
        return new RequestParams(map);
    }

    /**
     * appid, userId and access_token of the current player.
     */
    public static HashMap<String, String> getUserParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
        map.put("userId", UserDataUtil.getInstance().getCurUid());
        map.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());
        return map;
    }

    /**
     * The map as a URL-encoded form body, for pages posted in a WebView.
     */
    public static String getFormString(HashMap<String, String> map) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().getEncodedQuery();
    }
}
