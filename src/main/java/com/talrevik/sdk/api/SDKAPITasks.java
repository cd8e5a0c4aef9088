/*
 * Builds request parameters for the SDK's account, role, notification and payment calls, sends
 * them through AccountClient and turns each JSON answer into a bean. Each public task is built
 * with its screen or callback and then run through execute, whose string params must come in a
 * fixed order per task. Every answer goes through BeanHandler, which hides the progress bar that
 * most task constructors show and picks onBean, onError or onFail by errorCode. ScreenHandler
 * toasts problems on the calling screen, and LoginHandler adds the login outcome shared by all
 * login tasks. Results are written into the UserDataUtil and SDKUtils singletons.
 */
package com.talrevik.sdk.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talrevik.R;
import com.talrevik.common.utils.DeviceUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.activity.WebViewCenterActivity;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.BaseBean;
import com.talrevik.user.bean.InitParams;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * tasks that send account, notification and payment requests to the user server
 */
public class SDKAPITasks {

	/**
	 * The constructor binds the screen and callbacks and execute sends the request. The params a
	 * task needs are not checked, so a missing entry throws ArrayIndexOutOfBoundsException.
	 */
	public interface TaskInterface {
		void execute(String... params);
	}

	/**
	 * Parses an answer into its bean: errorCode 0 goes to onBean, any other code to onError, and
	 * a network or parse failure to onFail (both only logged unless overridden). The progress bar
	 * is hidden on every path.
	 */
	private abstract static class BeanHandler<T extends BaseBean> extends JsonHttpResponseHandler {
		private final Class<T> type;
		/**
		 * The raw answer is stored before parsing so an onBean override can read fields its bean
		 * class lacks, as the notification task does with title and content.
		 */
		JSONObject json;

		BeanHandler(Class<T> type) {
			this.type = type;
		}

		abstract void onBean(T bean);

		void onError(T bean) {
			Log.e("RCSDK", bean.getErrorMessage());
		}

		void onFail(String message) {
			Log.e("RCSDK", "request failed: " + message);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// The bar is hidden before parsing, so neither a parse failure nor a throwing override
			// leaves it up.
			DialogUtils.hideProgressBar();
			try {
				json = response;
				// A null response, or JSON that Gson can't map, throws here and goes to onFail. An
				// exception thrown inside onBean or onError lands in the same catch, so onFail can
				// also run after them.
				T result = new Gson().fromJson(response.toString(), type);
				// Gson leaves a missing errorCode at 0, so an answer without one counts as
				// success.
				if (result.getErrorCode() != 0) {
					onError(result);
				} else {
					onBean(result);
				}
			} catch (Exception e) {
				Log.e("RCSDK", "answer not handled", e);
				onFail(e.getLocalizedMessage());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			DialogUtils.hideProgressBar();
			// A failure with no throwable gives an empty message.
			onFail(throwable == null ? "" : throwable.getLocalizedMessage());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			DialogUtils.hideProgressBar();
			// Without a throwable the raw response text becomes the message, e.g. the body of a
			// non-JSON error page.
			onFail(throwable == null ? responseString : throwable.getLocalizedMessage());
		}
	}

	/**
	 * For the requests of an SDK screen: an error or a failure is toasted there.
	 */
	private abstract static class ScreenHandler<T extends BaseBean> extends BeanHandler<T> {
		/**
		 * This is the screen the toasts appear on, and also the screen LoginHandler closes on
		 * success.
		 */
		final Context context;

		ScreenHandler(Class<T> type, Context context) {
			super(type);
			this.context = context;
		}

		@Override
		void onError(T bean) {
			DialogUtils.showToast(context, bean.getErrorMessage());
		}

		@Override
		void onFail(String message) {
			DialogUtils.showToast(context, message);
		}
	}

	/**
	 * The answer of every login: success saves the user, closes the login screen and tells the
	 * callback; an error code is toasted and reported as loginFail, with the screen left open.
	 */
	private static class LoginHandler extends ScreenHandler<User> {
		private final TalreVikCallBack.UserCallBack callback;

		LoginHandler(Context context, TalreVikCallBack.UserCallBack callback) {
			super(User.class, context);
			this.callback = callback;
		}

		@Override
		void onBean(User user) {
			// The user is stored before the screen closes and before loginSuccess runs, so the
			// callback already sees it as the current user.
			UserDataUtil.getInstance().setCurUser(user);
			AccountUtils.getInstance().closeWindow(context);
			if (callback != null) {
				callback.loginSuccess(user);
			}
		}

		@Override
		void onError(User user) {
			// The service's message is toasted first, and the login screen is not closed.
			super.onError(user);
			if (callback != null) {
				callback.loginFail(user);
			}
		}

		@Override
		void onFail(String message) {
			super.onFail(message);
			if (callback != null) {
				callback.loginUnKnowException();
			}
		}
	}

	/**
	 * Each call returns a fresh map holding the game's appid, so a task can add its own keys
	 * without touching another task's map.
	 */
	private static HashMap<String, String> appParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appid", SDKUtils.getInstance().getInfo().getAppId());
		return map;
	}

	/**
	 * The given params with params[0] as "email" and params[1] as "password".
	 */
	private static HashMap<String, String> withAccount(HashMap<String, String> map, String... params) {
		// The map passed in is filled and returned. params needs at least two entries, or this
		// throws ArrayIndexOutOfBoundsException.
		map.put("email", params[0]);
		map.put("password", params[1]);
		return map;
	}

	/*
	 * task to initialize the SDK with the game's appid and appkey
	 */
	public static class SDKInitTask implements TaskInterface {
		Activity activity;
		TalreVikCallBack.InitSDKCallback callback;

		public SDKInitTask(Activity activity, TalreVikCallBack.InitSDKCallback callback) {
			this.activity = activity;
			this.callback = callback;
			// The bar goes up at construction and comes down when BeanHandler gets the answer, so
			// execute must follow construction.
			DialogUtils.showProgressBar(activity);
		}

		@Override
		public void execute(String... params) {
			HashMap<String, String> map = appParams();
			// In this class only init sends appkey; other requests carry appid alone or the user
			// params.
			map.put("appkey", SDKUtils.getInstance().getInfo().getAppKey());
			AccountClient.sdkInit(HttpUtil.getParamsWithMap(map), new BeanHandler<InitParams>(InitParams.class) {
				@Override
				void onBean(InitParams initParams) {
					// Both values are stored before initSucess, so the game's callback can rely on
					// them. appName is the app's label from the package manager and later names
					// the notification channel.
					SDKUtils.getInstance().getInfo().setInitParams(initParams);
					SDKUtils.getInstance().getInfo().setAppName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
					callback.initSucess("");
				}

				@Override
				void onError(InitParams initParams) {
					callback.initFail(initParams.getErrorMessage());
				}

				@Override
				void onFail(String message) {
					callback.initFail(message);
				}
			});
		}
	}

	/**
	 * A login request of a login screen: it shows the progress bar and its answer goes to
	 * LoginHandler.
	 */
	private abstract static class LoginRequest implements TaskInterface {
		final Context context;
		final LoginHandler handler;

		LoginRequest(Context context, TalreVikCallBack.UserCallBack callback) {
			this.context = context;
			this.handler = new LoginHandler(context, callback);
			DialogUtils.showProgressBar(context);
		}
	}

	/*
	 * task to log in as this device's guest
	 */
	public static class QuickRegisterTask extends LoginRequest {

		public QuickRegisterTask(Activity activity, TalreVikCallBack.UserCallBack callback) {
			super(activity, callback);
		}

		@Override
		public void execute(String... params) {
			HashMap<String, String> map = appParams();
			// The guest is identified only by appid and this device's id.
			map.put("deviceId", DeviceUtil.getDeviceId(context));
			AccountClient.quickRegisterUser(HttpUtil.getParamsWithMap(map), handler);
		}
	}

	/*
	 * task to sign up with params[0] e-mail and params[1] password
	 */
	public static class RegisterTask extends LoginRequest {

		public RegisterTask(Activity activity, TalreVikCallBack.UserCallBack callback) {
			super(activity, callback);
		}

		@Override
		public void execute(String... params) {
			// Sends appid, email and password.
			AccountClient.registerUser(HttpUtil.getParamsWithMap(withAccount(appParams(), params)), handler);
		}
	}

	/*
	 * task to log in with params[0] e-mail and params[1] password
	 */
	public static class LoginTask extends LoginRequest {

		public LoginTask(Activity activity, TalreVikCallBack.UserCallBack callback) {
			super(activity, callback);
		}

		@Override
		public void execute(String... params) {
			// Sends the same fields as RegisterTask; only the AccountClient call differs.
			AccountClient.userLogin(HttpUtil.getParamsWithMap(withAccount(appParams(), params)), handler);
		}
	}

	/*
	 * task to log in again as the current user with its token
	 */
	public static class QuickLoginTask extends LoginRequest {

		public QuickLoginTask(Activity activity, TalreVikCallBack.UserCallBack callback) {
			super(activity, callback);
		}

		@Override
		public void execute(String... params) {
			// No appid is added here; the whole map comes from HttpUtil.getUserParams.
			AccountClient.quickLogin(HttpUtil.getParamsWithMap(HttpUtil.getUserParams()), handler);
		}
	}

	/*
	 * task to log in with a third-party account: params are channel, thirdUserId, thirdToken,
	 * nickName, email and businessToken
	 */
	public static class LoginWithThirdPartyAccount extends LoginRequest {

		public LoginWithThirdPartyAccount(Context context, TalreVikCallBack.UserCallBack callback) {
			super(context, callback);
		}

		@Override
		public void execute(String... params) {
			// params must hold six entries in this order; a missing one throws
			// ArrayIndexOutOfBoundsException before the request goes out.
			HashMap<String, String> map = appParams();
			map.put("channel", params[0]);
			map.put("thirdUserId", params[1]);
			map.put("thirdToken", params[2]);
			map.put("nickName", params[3]);
			map.put("email", params[4]);
			map.put("businessToken", params[5]);
			AccountClient.loginWithThirdParty(HttpUtil.getParamsWithMap(map), handler);
		}
	}

	/**
	 * Returns from a screen of the current account to LoginUserActivity.
	 */
	private static void backToLoginUser(Activity activity) {
		// Starts LoginUserActivity, sets a slide-in-from-left animation, then finishes the current
		// screen. The transition call must come right after startActivity or finish to take
		// effect.
		activity.startActivity(new Intent(activity, LoginUserActivity.class));
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		activity.finish();
	}

	/*
	 * task to bind params[0] e-mail and params[1] password to the current user
	 */
	public static class BindTask implements TaskInterface {
		Activity activity;

		public BindTask(Activity activity) {
			this.activity = activity;
			DialogUtils.showProgressBar(activity);
		}

		@Override
		public void execute(String... params) {
			// Starts from the user params and adds email and password, so the binding applies to
			// the current user.
			AccountClient.userBind(HttpUtil.getParamsWithMap(withAccount(HttpUtil.getUserParams(), params)), new ScreenHandler<User>(User.class, activity) {
				@Override
				void onBean(User user) {
					// The returned user replaces the current one before going back.
					UserDataUtil.getInstance().setCurUser(user);
					backToLoginUser(activity);
				}
			});
		}
	}

	/*
	 * task to change the current user's password from params[0] to params[1]
	 */
	public static class RevisePasswordTask implements TaskInterface {
		Activity activity;

		public RevisePasswordTask(Activity activity) {
			this.activity = activity;
			DialogUtils.showProgressBar(activity);
		}

		@Override
		public void execute(String... params) {
			// params[0] is the old password and params[1] the new one; neither is checked here.
			HashMap<String, String> map = HttpUtil.getUserParams();
			map.put("oldPassword", params[0]);
			map.put("newPassword", params[1]);
			AccountClient.revisePassword(HttpUtil.getParamsWithMap(map), new ScreenHandler<BaseBean>(BaseBean.class, activity) {
				@Override
				void onBean(BaseBean result) {
					DialogUtils.showToast(activity, activity.getString(R.string.OTKPasswordChanged));
					backToLoginUser(activity);
				}
			});
		}
	}

	/*
	 * task to send the game's role data: roleId, roleName, zoneId, zoneName, roleLevel
	 */
	public static class ExtDataTask implements TaskInterface {
		static final String TAG = "ExtDataTask";
		Context context;

		/**
		 * There is no progress bar and no callback: the call runs in the background and its errors
		 * are only logged.
		 */
		public ExtDataTask(Context context) {
			this.context = context;
		}

		@Override
		public void execute(String... params) {
			// params must hold five entries in this order.
			HashMap<String, String> map = HttpUtil.getUserParams();
			map.put("roleId", params[0]);
			map.put("roleName", params[1]);
			map.put("zoneId", params[2]);
			map.put("zoneName", params[3]);
			map.put("roleLevel", params[4]);
			AccountClient.setExtData(HttpUtil.getParamsWithMap(map), new BeanHandler<BaseBean>(BaseBean.class) {
				@Override
				void onBean(BaseBean result) {
					Log.i(TAG, "role data sent");
				}
			});
		}
	}

	/*
	 * task to fetch the local notification with id params[0] and post it
	 */
	public static class LoadLocalNotificationByIdTask implements TaskInterface {
		/**
		 * The channel id is fixed; the channel's visible name is the app name stored at
		 * initialization.
		 */
		static final String CHANNEL_ID = "talrevik_notification";
		Activity activity;

		public LoadLocalNotificationByIdTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(final String... params) {
			HashMap<String, String> map = appParams();
			map.put("id", params[0]);
			AccountClient.getLocalNotificationById(HttpUtil.getParamsWithMap(map), new BeanHandler<BaseBean>(BaseBean.class) {
				@Override
				void onBean(BaseBean result) {
					NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification.Builder builder;
					// From Android 8.0 a notification needs a channel. Creating one again with an
					// existing id doesn't add a second channel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, SDKUtils.getInstance().getInfo().getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
						builder = new Notification.Builder(activity, CHANNEL_ID);
					} else {
						builder = new Notification.Builder(activity);
					}
					// A tap reopens the launch activity named by SDKUtils. Request code 0 with
					// FLAG_UPDATE_CURRENT makes all these notifications share one PendingIntent,
					// and FLAG_IMMUTABLE is required from Android 12.
					Intent intent = new Intent(activity, SDKUtils.getInstance().getLaunchIntentClass());
					// optString gives an empty string when title or content is missing, so the
					// notification is still posted.
					builder.setSmallIcon(android.R.drawable.ic_dialog_info)
							.setContentTitle(json.optString("title"))
							.setContentText(json.optString("content"))
							.setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					// The id is params[0].hashCode(), so fetching the same id again replaces the
					// posted notification; e.g. "7" always maps to 55.
					manager.notify(params[0].hashCode(), builder.build());
				}
			});
		}
	}

	/*
	 * task to have the service confirm a Google Play purchase
	 */
	public static class ConfirmOrderTask implements TaskInterface {
		Activity activity;
		RCPaymentParams payArgs;
		TalreVikCallBack.PayCallBack callback;

		/**
		 * callback may be null, as for the purchases sent again at initialization.
		 */
		public ConfirmOrderTask(Activity activity, RCPaymentParams payArgs, TalreVikCallBack.PayCallBack callback) {
			this.activity = activity;
			this.payArgs = payArgs;
			this.callback = callback;
		}

		@Override
		public void execute(String... params) {
			// Sends the user params plus the purchase; purchaseCode goes out under the key
			// signature.
			HashMap<String, String> map = HttpUtil.getUserParams();
			map.put("gameGoodsId", payArgs.getGameGoodsId());
			map.put("gameOrderNo", payArgs.getGameOrderNo());
			map.put("amount", payArgs.getAmount());
			map.put("currency", payArgs.getCurrency());
			map.put("purchaseData", payArgs.getPurchaseData());
			map.put("signature", payArgs.getPurchaseCode());
			AccountClient.confirmGooglePlayOrder(HttpUtil.getParamsWithMap(map), new BeanHandler<BaseBean>(BaseBean.class) {
				@Override
				void onBean(BaseBean result) {
					// The stored purchase data is removed only on success; an order that errs or
					// fails keeps it.
					InAppBillingUtil.getInstance().removePurchaseData(payArgs);
					// The purchase analytics event carries the amount and currency as the game
					// gave them.
					AnalyticsEvents.send(activity, "com_talrevik_event_purchase", payArgs.getAmount(), payArgs.getCurrency());
					if (callback != null) {
						callback.paySucess("");
					}
					close();
				}

				@Override
				void onError(BaseBean result) {
					if (callback != null) {
						callback.payFail(result.getErrorMessage());
					}
					close();
				}

				@Override
				void onFail(String message) {
					if (callback != null) {
						callback.payNetWorkError(message);
					}
					close();
				}
			});
		}

		/**
		 * Backs out only of InAppBillingActivity, so a confirmation run from any other screen
		 * leaves that screen open.
		 */
		private void close() {
			if (activity instanceof InAppBillingActivity) {
				activity.onBackPressed();
			}
		}
	}

	/*
	 * task to open the player's order record page
	 */
	public static class OrderListWebViewTask implements TaskInterface {

		@Override
		public void execute(String... params) {
			// Uses the activity held by SDKUtils rather than one from the caller, and ignores
			// params.
			Activity activity = SDKUtils.getInstance().appContext;
			Intent intent = new Intent(activity, WebViewCenterActivity.class);
			intent.putExtra(WebViewCenterActivity.LOAD_URL, AccountClient.getOrderListUrl());
			// The user params are handed to WebViewCenterActivity as a form-encoded string under
			// POST_VIEW.
			intent.putExtra(WebViewCenterActivity.POST_VIEW, HttpUtil.getFormString(HttpUtil.getUserParams()));
			intent.putExtra(WebViewCenterActivity.TITLE_STR, activity.getString(R.string.RCSDK_Record));
			activity.startActivity(intent);
		}
	}
}
