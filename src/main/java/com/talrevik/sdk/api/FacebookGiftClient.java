/*
 * Posts each Facebook gift request to its own path under the service URL and hands the answer to
 * the caller's JSON handler. FacebookGiftAPITask calls these methods with its parameter maps. No
 * state is kept besides the base URL.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.sdk.utils.SDKUtils;

public class FacebookGiftClient
{
		/**
		 * Read once at class initialization, separately from AccountClient's copy, so the service
		 * URL must be configured before this class is first used.
		 */
		private final static String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

		private static final String FACEBOOK_GIFT_INIT = "/fbevent/init";
		private static final String FACEBOOK_GIFT_INFO = "/fbevent/list";
		private static final String FACEBOOK_GIFT_REWARD = "/fbevent/getaward";
		private static final String FACEBOOK_GIFT_INVITE = "/fbevent/invite";
		private static final String FACEBOOK_GIFT_LIKE = "/fbevent/like";

		/**
		 * get the facebook gift system init flag
		 */
		public static void initFacebookGift(RequestParams params,
				JsonHttpResponseHandler responseHandler) {
			// Each method below differs only in the path it posts to.
			HttpUtil.post(getAbsoluteUrl(FACEBOOK_GIFT_INIT), params, responseHandler);
		}

		/**
		 * get facebook gift list
		 */
		public static void getFacebookGiftInfo(RequestParams params,
				JsonHttpResponseHandler responseHandler) {
			HttpUtil.post(getAbsoluteUrl(FACEBOOK_GIFT_INFO), params, responseHandler);
		}

		/**
		 * get one specific facebook gift from server side
		 */
		public static void getFacebookGiftReward(RequestParams params,
				JsonHttpResponseHandler responseHandler) {
			HttpUtil.post(getAbsoluteUrl(FACEBOOK_GIFT_REWARD), params, responseHandler);
		}

		/**
		 * invite facebook friends
		 */
		public static void inviteFacebookFriend(RequestParams params,
				JsonHttpResponseHandler responseHandler) {
			HttpUtil.post(getAbsoluteUrl(FACEBOOK_GIFT_INVITE), params, responseHandler);
		}
		
		/**
		 * like facebook page
		 */
		public static void likeFacebookApp(RequestParams params,
				JsonHttpResponseHandler responseHandler) {
			HttpUtil.post(getAbsoluteUrl(FACEBOOK_GIFT_LIKE), params, responseHandler);
		}
		
		private static String getAbsoluteUrl(String relativeUrl)
		{
			// Plain concatenation, as in AccountClient: "base" plus FACEBOOK_GIFT_LIKE gives
			// "base/fbevent/like".
			return BASE_URL + relativeUrl;
		}
}
