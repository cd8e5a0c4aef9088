/*
 * Runs the Facebook gift requests against the user service and keeps a shared copy of the gift
 * data up to date. Each nested task builds a parameter map of app id, current uid and access token
 * plus its own fields, posts it through FacebookGiftClient, parses the JSON answer with Gson and
 * treats a nonzero error code as failure. FacebookGiftInit stores the returned GiftStatus and
 * FacebookGiftInfo the GiftListBean in SDKUtils' info. The reward, invite and like tasks then
 * change items of that stored list in place, so their updates take effect only once
 * FacebookGiftInfo has filled it. Outcomes go to the optional TalreVikInnerCallback, with an empty
 * string on success.
 */
package com.talrevik.sdk.api;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.GiftAwardBean;
import com.talrevik.user.bean.GiftEventItemBean;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.InviteEventItemBean;
import com.talrevik.user.bean.LikeEventBean;
import com.talrevik.user.bean.LikeRespBean;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * tasks to get facebook gift information from user server
 */
public class FacebookGiftAPITask
{
	/**
	 * Award types, sent as awardType by the caller of FacebookGiftRewards and matched against the
	 * award type in the server's answer to choose which cached event to update.
	 */
	public static final int REWARD_TYPE_LIKE = 1;
	public static final int REWARD_TYPE_SHARE = 2;
	public static final int REWARD_TYPE_INVITE = 3;
	
	/*
	 * request parameters for logging, with the access token masked
	 */
	private static String paramsForLog(HashMap<String, String> map)
	{
		// A copy is masked so the map used for the request keeps the real token. Only the
		// "access_token" key is replaced, so appid and userId are logged as they are while the
		// token shows as "***".
		HashMap<String, String> copy = new HashMap<String, String>(map);
		if(copy.containsKey("access_token")) {
			copy.put("access_token", "***");
		}
		return HttpUtil.getParamsWithMap(copy).toString();
	}
	
	/*
	 * task to get the facebook gift system initialized flag
	 */
	public static class FacebookGiftInit implements SDKAPITasks.TaskInterface
	{
		static final String TAG = "FacebookGiftInit";
		/**
		 * May be null; every use below checks it, so the task then runs only for its effect on the
		 * SDK info.
		 */
		TalreVikInnerCallback	callback;
		
		/**
		 * Unlike the other tasks, this one shows no progress bar, so its handlers hide none.
		 */
		public FacebookGiftInit(TalreVikInnerCallback callback)
		{
			this.callback = callback;
		}
		
		@Override
		public void execute(String... params) {
			// Without a current uid the task fails at once, and no request is sent.
			String uid = UserDataUtil.getInstance().getCurUid();
			if(StringUtil.isEmpty(uid)) {
				if(callback != null) {
					callback.fail("user is not logged in");
				}
				return;
			}
			
			HashMap<String, String> map = Maps.newHashMap();	

			map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			map.put("userId", uid);
			
			map.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());	

			RequestParams requestParams = HttpUtil.getParamsWithMap(map);						
			Log.i(TAG, "参数为:" + paramsForLog(map));
			FacebookGiftClient.initFacebookGift(requestParams, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					try
					{
						Gson gson = new Gson();
						// Gson fills GiftStatus from the whole response; its error code decides
						// the branch, with 0 meaning success.
						GiftStatus result = gson.fromJson(response.toString(), GiftStatus.class);
						if(result.getErrorCode() != 0) {
							if(callback != null) {
								callback.fail(result.getErrorMessage());
							}
						}else
						{
							// Stored in the shared SDK info before the callback fires, so code run
							// from success() already sees the new status.
							SDKUtils.getInstance().getInfo().setGiftStatus(result);
							if(callback != null) {
								// success carries an empty string; the data itself is read from
								// the SDK info.
								callback.success("");
							}
						}
					}
					catch (Exception e)
					{
						Log.e("RCSDK", e.getMessage());
						if(callback != null) {
							// Parse problems, such as a response Gson cannot map, end here as a
							// failure carrying the exception's message.
							callback.fail(e.getLocalizedMessage());
						}
					}
				}// end of onSuccess

				// loopj picks the failure overload by the error body. One that parses as a JSON
				// object, or no body, comes here, with errorResponse possibly null; a body that is
				// not JSON goes to the String overload below. Both report only the throwable's
				// message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					if(callback != null) {
						callback.fail(throwable.getLocalizedMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					if(callback != null) {
						callback.fail(throwable.getLocalizedMessage());
					}
				}
			});
		}
	}
	
	/*
	 * task to get the facebook gift list from server
	 */
	public static class FacebookGiftInfo implements SDKAPITasks.TaskInterface
	{
		static final String TAG = "FacebookGiftInfo";
		/**
		 * Kept, but used only for the progress bar in the constructor.
		 */
		Context context;
		TalreVikInnerCallback	callback;
		
		public FacebookGiftInfo(Context context, TalreVikInnerCallback callback)
		{
			this.context = context;
			this.callback = callback;
			// Shown as soon as the task is built; only execute's response handlers hide it, so
			// construction and execute belong together.
			DialogUtils.showProgressBar(context);
		}
		
		@Override
		public void execute(String... params) {

			HashMap<String, String> map = Maps.newHashMap();	

			map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			map.put("userId", UserDataUtil.getInstance().getCurUid());

			map.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());	

			RequestParams requestParams = HttpUtil.getParamsWithMap(map);						
			Log.i(TAG, "参数为:" + paramsForLog(map));
			FacebookGiftClient.getFacebookGiftInfo(requestParams, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					try
					{
						Gson gson = new Gson();
						GiftListBean result = gson.fromJson(response.toString(), GiftListBean.class);
						if(result.getErrorCode() != 0) {
							if(callback != null) {
								callback.fail(result.getErrorMessage());
							}
						}else {
							// Replaces the cached list wholesale; the reward, invite and like
							// tasks later edit this object's items in place.
							SDKUtils.getInstance().getInfo().setGiftList(result);
							if(callback != null) {
								callback.success("");
							}
						}							
					}
					catch (Exception e)
					{
						Log.e("RCSDK", e.getMessage());
						if(callback != null) {
							callback.fail(e.getMessage());
						}
					}
					
					// Hidden after either branch, including a parse exception, because the catch
					// does not return.
					DialogUtils.hideProgressBar();
				}// end of onSuccess

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					DialogUtils.hideProgressBar();
					if(callback != null && throwable != null) {
						callback.fail(throwable.getMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
			});
		}
	}
	
	/*
	 * task to get the facebook gift rewards 
	 */
	public static class FacebookGiftRewards implements SDKAPITasks.TaskInterface
	{
		static final String TAG = "FacebookGiftRewards";
		Context context;
		/**
		 * type goes out as awardType and id as awardId; the cache update below uses the values in
		 * the answer instead.
		 */
		int type;
		TalreVikInnerCallback	callback;
		int id;
		
		public FacebookGiftRewards(Context context, int type, int id, TalreVikInnerCallback callback)
		{
			this.context = context;
			this.type = type;
			this.callback = callback;
			this.id = id;
			DialogUtils.showProgressBar(context);
		}
		
		@Override
		public void execute(String... params) {

			HashMap<String, String> map = Maps.newHashMap();	

			map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			map.put("userId", UserDataUtil.getInstance().getCurUid());
			map.put("awardType", String.valueOf(type));
			map.put("awardId", String.valueOf(id));
			// Server and role ids are taken from the SDK info as it stands when execute runs.
			map.put("serverId", SDKUtils.getInstance().getInfo().getZoneId());
			map.put("roleId", SDKUtils.getInstance().getInfo().getRoleId());
			
			map.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());	

			RequestParams requestParams = HttpUtil.getParamsWithMap(map);						
			Log.i(TAG, "参数为:" + paramsForLog(map));
			FacebookGiftClient.getFacebookGiftReward(requestParams, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					try
					{
						Gson gson = new Gson();
						GiftAwardBean result = gson.fromJson(response.toString(), GiftAwardBean.class);
						// A null parse result skips both callbacks; only the progress bar is
						// hidden.
						if(result != null) {
							if(result.getErrorCode() != 0) {
								if(callback != null) {
									callback.fail(result.getErrorMessage());
								}
							}else {	
								// Without a cached gift list the update is skipped, but success is
								// still reported.
								GiftListBean giftInfo = SDKUtils.getInstance().getInfo().getGiftList();
								if(giftInfo != null) {
									int rewardType = result.getAwardType();
									// The switch uses the award type from the answer. For example,
									// type 1 with awardId 7 sets the status of the first like item
									// with id 7 and then the like event's new flag; an unknown
									// type changes nothing.
									switch(rewardType) {
									case REWARD_TYPE_LIKE:
										if(giftInfo.getLikeEvent() != null){
											GiftEventItemBean[] items = giftInfo.getLikeEvent().getList();
											for(GiftEventItemBean item : items) {
												// break stops at the first matching item, so a
												// duplicate id later in the list keeps its old
												// status.
												if(item != null && item.getId() == result.getAwardId()) {
													item.setStatus(result.getStatus());
													break;
												}
											}
											// The new flag is copied even when no item matched the
											// award id.
											giftInfo.getLikeEvent().setIsNew(result.getIsNew());
										}
										break;
									case REWARD_TYPE_SHARE:
										if(giftInfo.getShareEvent() != null){
											// The share event holds a single share item, and its
											// status is kept on the event itself. That status is
											// set only when the item's id matches the award id,
											// while the new flag is set either way.
											if(giftInfo.getShareEvent().getShare() != null && giftInfo.getShareEvent().getShare().getId() == result.getAwardId()) {
												giftInfo.getShareEvent().setStatus(result.getStatus());
											}
											giftInfo.getShareEvent().setIsNew(result.getIsNew());
										}
										break;
									case REWARD_TYPE_INVITE:
										if(giftInfo.getInviteEvent() != null){
											InviteEventItemBean[] items = giftInfo.getInviteEvent().getList();
											// Same first-match search as the like case, over the
											// invite items.
											for(InviteEventItemBean item : items) {
												if(item != null && item.getId() == result.getAwardId()) {
													item.setStatus(result.getStatus());
													break;
												}
											}
											giftInfo.getInviteEvent().setIsNew(result.getIsNew());
										}
										break;
									}
								}
								
								if(callback != null) {
									callback.success("");
								}
							}
						}
					}
					catch (Exception e)
					{
						Log.e("RCSDK", e.getMessage());
						if(callback != null) {
							callback.fail(e.getMessage());
						}
					}
					
					DialogUtils.hideProgressBar();
				}// end of onSuccess

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
			});
		}
	}

	/*
	 * task to send the invited facebook friends to server
	 */
	public static class FacebookGiftInvite implements SDKAPITasks.TaskInterface
	{
		static final String TAG = "FacebookGiftInvite";
		Context context;
		TalreVikInnerCallback	callback;
		
		public FacebookGiftInvite(Context context, TalreVikInnerCallback callback)
		{
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}
			
		
		@Override
		public void execute(String... params) {
			// An empty argument list fails at once and hides the bar shown by the constructor.
			// Otherwise only params[0] is used, sent as friends, and further arguments are
			// ignored.
			if(params.length == 0) {
				if(callback != null) {
					callback.fail("Params is wrong");
				}
				DialogUtils.hideProgressBar();
				return;
			}

			String friendsId = params[0];
			
			HashMap<String, String> map = Maps.newHashMap();	

			map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			map.put("userId", UserDataUtil.getInstance().getCurUid());
			map.put("friends", friendsId);
			
			map.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());	

			RequestParams requestParams = HttpUtil.getParamsWithMap(map);						
			Log.i(TAG, "参数为:" + paramsForLog(map));
			FacebookGiftClient.inviteFacebookFriend(requestParams, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					try
					{
						Gson gson = new Gson();
						GiftAwardBean result = gson.fromJson(response.toString(), GiftAwardBean.class);
						if(result != null) {
							if(result.getErrorCode() != 0) {
								if(callback != null) {
									callback.fail(result.getErrorMessage());
								}
							}else {	
								GiftListBean giftInfo = SDKUtils.getInstance().getInfo().getGiftList();
								// A list without an invite event, or an answer without items, keeps the
								// cached items as they are.
								if(giftInfo != null && giftInfo.getInviteEvent() != null) {
									// The invited count is taken from the answer's total whether
									// or not any item matches.
									giftInfo.getInviteEvent().setInviteCurNum(result.getTotal());
									InviteEventItemBean[] items = giftInfo.getInviteEvent().getList();
									InviteEventItemBean[] resultItems = result.getList() == null ? new InviteEventItemBean[0] : result.getList();
									// For each cached item, the first answer item with the same id
									// supplies the status. For example, cached ids 1, 2, 3 and
									// answer ids 2, 3 update items 2 and 3, while item 1 keeps its
									// status.
									for(InviteEventItemBean item : items) {
										for(InviteEventItemBean resultItem : resultItems) {							
											if(item.getId() == resultItem.getId()) {
												item.setStatus(resultItem.getStatus());
												break;
											}
										}
									}
									// Writes back the same array that was edited in place, so the
									// event's list holds the updated statuses.
									giftInfo.getInviteEvent().setList(items);								
								}
								
								if(callback != null) {
									callback.success("");
								}
							}
						}
					}
					catch (Exception e)
					{
						Log.e("RCSDK", e.getMessage());
						if(callback != null) {
							callback.fail(e.getMessage());
						}
					}
					
					DialogUtils.hideProgressBar();
				}// end of onSuccess

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
			});
		}
	}

	/*
	 * task to report a like of the facebook page
	 */
	public static class FacebookPlayerLikeTask implements SDKAPITasks.TaskInterface
	{
		static final String TAG = "FacebookPlayerLikeTask";
		Context context;
		TalreVikInnerCallback	callback;
		
		public FacebookPlayerLikeTask(Context context, TalreVikInnerCallback callback)
		{
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}
			
		
		@Override
		public void execute(String... params) {

			HashMap<String, String> map = Maps.newHashMap();	

			map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			map.put("userId", UserDataUtil.getInstance().getCurUid());
			
			map.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());	

			RequestParams requestParams = HttpUtil.getParamsWithMap(map);						
			Log.i(TAG, "参数为:" + paramsForLog(map));
			// Reports a like of the page; nothing in the request names a specific item.
			FacebookGiftClient.likeFacebookApp(requestParams, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					try
					{
						Gson gson = new Gson();
						// Parsed into LikeRespBean, which carries the like count besides the
						// items.
						LikeRespBean result = gson.fromJson(response.toString(), LikeRespBean.class);
						if(result != null) {
							if(result.getErrorCode() != 0) {
								if(callback != null) {
									callback.fail(result.getErrorMessage());
								}
							}else {	
								GiftListBean giftInfo = SDKUtils.getInstance().getInfo().getGiftList();
								// As in FacebookGiftInvite, a list without a like event, or an answer
								// without items, keeps the cached items as they are.
								if(giftInfo != null && giftInfo.getLikeEvent() != null) {
									LikeEventBean likeEvent = giftInfo.getLikeEvent();
									GiftEventItemBean[] items = likeEvent.getList();
									GiftEventItemBean[] itemsFromResult = result.getList() == null ? new GiftEventItemBean[0] : result.getList();
									// Matches items by id exactly as the invite task does. Cached
									// items missing from the answer keep their status, and answer
									// items missing from the cache are dropped.
									for(GiftEventItemBean item : items) {
										for(GiftEventItemBean resultItem : itemsFromResult) {
											if(item.getId() == resultItem.getId()) {
												item.setStatus(resultItem.getStatus());
												break;
											}
										}
									}
									// The like count is replaced from the answer after the
									// statuses are updated.
									likeEvent.setLikes(result.getLikes());
								}
								
								if(callback != null) {
									callback.success("");
								}
							}
						}
					}
					catch (Exception e)
					{
						Log.e("RCSDK", e.getMessage());
						if(callback != null) {
							callback.fail(e.getMessage());
						}
					}
					
					DialogUtils.hideProgressBar();
				}// end of onSuccess

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					super.onFailure(statusCode, headers, responseString, throwable);
					DialogUtils.hideProgressBar();
					if(callback != null) {
						callback.fail(throwable.getMessage());
					}
				}
			});
		}
	}

}
