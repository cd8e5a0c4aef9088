/*
 * Maps each account, notification and payment action of the SDK to one fixed path on the
 * configured user service and sends it there. Every request method passes the caller's parameters
 * and response handler unchanged to HttpUtil.post with the full URL. The result therefore reaches
 * the caller only through that handler; these methods return nothing and keep no state of their
 * own. The last two methods only build page URLs for the caller to open. Nothing here imposes an
 * order between calls such as sending, confirming and then resetting a password code, so any
 * sequence is left to the server.
 */
package com.talrevik.sdk.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.sdk.utils.SDKUtils;

public class AccountClient {
  /**
   * Read once, when the class is first initialized, so the SDK configuration must already hold the
   * service URL by the first use of this class. Later changes to that setting are not seen here,
   * and an exception thrown while reading it fails the class initialization.
   */
  private final static String BASE_URL = SDKUtils.getInstance().getInfo().getConfig().getServiceURL();

  private static final String SEND_CODE_URL = "/user/sendcode";
  private static final String CONFIRM_CODE_URL = "/user/confirmcode";
  private static final String RESET_PWD_URL = "/user/resetpwd";
  private static final String REVISE_PWD_URL = "/user/mofpwd";
  private static final String QUICK_REG_URL = "/user/quickreg";
  private static final String REG_URL = "/user/reg";
  private static final String LOGIN_URL = "/user/login";
  private static final String QUICK_LOG_URL = "/user/quicklogin";
  private static final String USER_INIT = "/user/init";
  private static final String SET_EXTDATA_URL = "/user/extdata";
  private static final String THIRDPARTY_URL = "/user/thirdpartyreg";
  private static final String BIND_THIRDPARTY_URL = "/user/bindthirdparty";
  private static final String BIND_URL = "/user/bind";
  private static final String REG_DEVICETOKEN_URL = "/user/devicetokenreg";
  private static final String GET_LOCAL_NOTIFICATION_BY_TYPE = "/user/localnotificationbytype";
  private static final String GET_LOCAL_NOTIFICATION_BY_ID = "/user/localnotificationbyid";
  private static final String PAY_GOOGLEPLAY_URL = "/pay/googleplay";
  private static final String PAY_WEB_URL = "/pay/web";
  private static final String ORDER_LIST_URL = "/order/list";

  private static String getAbsoluteUrl(String relativeUrl)
  {
    // Plain concatenation with no slash added or removed: a service URL of "base" gives
    // "base/user/login" for LOGIN_URL, while "base/" would give "base//user/login".
    return BASE_URL + relativeUrl;
  }

  /**
   * sdk 初始化
   */
  public static void sdkInit(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    // Every request method below follows this pattern and differs only in the path it posts to.
    HttpUtil.post(getAbsoluteUrl(USER_INIT), params, responseHandler);
  }

  /**
   * 快速注册
   */
  public static void quickRegisterUser(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(QUICK_REG_URL), params, responseHandler);
  }

  /**
   * 注册
   */
  public static void registerUser(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(REG_URL), params, responseHandler);
  }

  /**
   * 第三方绑定
   */
  public static void bindThirdParty(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(BIND_THIRDPARTY_URL), params, responseHandler);
  }

  /**
   * 第三方登录
   */
  public static void loginWithThirdParty(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(THIRDPARTY_URL), params, responseHandler);
  }

  /**
   * 用户登录
   */
  public static void userLogin(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(LOGIN_URL), params, responseHandler);
  }

  /**
   * 快速登录
   */
  public static void quickLogin(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(QUICK_LOG_URL), params, responseHandler);
  }

  /**
   * 用户绑定
   */
  public static void userBind(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(BIND_URL), params, responseHandler);
  }

  /**
   * 拓展数据
   */
  public static void setExtData(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(SET_EXTDATA_URL), params, responseHandler);
  }

  /**
   * 修改密码
   */
  public static void revisePassword(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(REVISE_PWD_URL), params, responseHandler);
  }

  /**
   * 查找密码，发送验证码
   */
  public static void sendResetPasswordCode(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    // Starts the password recovery sequence; confirmResetPasswordCode and resetPassword post to
    // their own paths, and nothing here links the three requests.
    HttpUtil.post(getAbsoluteUrl(SEND_CODE_URL), params, responseHandler);
  }

  /**
   * 重置密码
   */
  public static void resetPassword(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(RESET_PWD_URL), params, responseHandler);
  }

  /**
   * 验证修改密码验证码
   */
  public static void confirmResetPasswordCode(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(CONFIRM_CODE_URL), params, responseHandler);
  }



  /**
   * 注册DeviceToken
   */
  public static void regDeviceToken(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(REG_DEVICETOKEN_URL), params, responseHandler);
  }

  /**
   * 根据通知类型获取通知
   */
  public static void getLocalNotificationByType(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(GET_LOCAL_NOTIFICATION_BY_TYPE), params, responseHandler);
  }

  /**
   * 根据通知ID获取通知
   */
  public static void getLocalNotificationById(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(GET_LOCAL_NOTIFICATION_BY_ID), params, responseHandler);
  }

  /**
   * 确认Google Play订单
   */
  public static void confirmGooglePlayOrder(RequestParams params,
      AsyncHttpResponseHandler responseHandler)
  {
    HttpUtil.post(getAbsoluteUrl(PAY_GOOGLEPLAY_URL), params, responseHandler);
  }

  /**
   * 网页支付页面
   */
  public static String getWebPayUrl()
  {
    // Unlike the methods above, nothing is sent: only the full URL of the web payment page is
    // built, for the caller to load.
    return getAbsoluteUrl(PAY_WEB_URL);
  }

  /**
   * 订单记录页面
   */
  public static String getOrderListUrl()
  {
    // Built the same way as getWebPayUrl, from the order list path.
    return getAbsoluteUrl(ORDER_LIST_URL);
  }

}
