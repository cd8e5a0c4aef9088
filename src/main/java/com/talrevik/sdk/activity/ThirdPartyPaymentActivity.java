/*
 * Hosts a payment page in a WebView and turns its outcome into a call on the callback held by
 * PaymentUtils. initPlatform sets up the WebView and a WebViewClientCenter, then loads the URL
 * from the intent, or posts the postView extra to it when that extra is present. The client
 * reports success or failure when a finished page's path contains pay/success or pay/fail, hands
 * non-http links to other apps, and cancels on SSL errors. The close icon and the Back key report
 * a close. Every outcome goes through onPayCallback, which finishes the activity.
 */
package com.talrevik.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;

import cz.msebera.android.httpclient.util.EncodingUtils;

/**
 * 第三方支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ThirdPartyPaymentActivity extends Activity implements View.OnClickListener {
	
	private static String TAG=ThirdPartyPaymentActivity.class.getSimpleName(); 

	private ImageView close;
	private WebView webViewCenter;
	private TextView title;

	/**
	 * Intent extra keys: postView holds a body to POST, loadURL the target address, and title the
	 * header text.
	 */
	public static final String POST_VIEW = "postView";
	public static final String LOAD_URL = "loadURL";
	public static final String TITLE_STR = "title";
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.talrevik_webview_center);
		initPlatform();
	}

	private void initPlatform() {
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		webViewCenter = (WebView) findViewById(R.id.webview_center);
		title = (TextView) findViewById(R.id.title);
		// Pages are fetched without the WebView cache on every load.
		webViewCenter.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewCenter.getSettings().setJavaScriptEnabled(true);// 允许javascript 执行
		webViewCenter.getSettings().setDomStorageEnabled(true);// 允许html存储
		webViewCenter.getSettings().setBuiltInZoomControls(true);// 让webview支持缩放
		webViewCenter.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webViewCenter.getSettings().setUseWideViewPort(true);// 调整到适合webview大小
		webViewCenter.getSettings().setLoadWithOverviewMode(true);
		// 像浏览器一样支持用户在指定窗口中打开另一个页面，例如JavaScript的window.open事件。
		webViewCenter.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// The client's success and fail map to codes 1 and 0 of onPayCallback.
		WebViewClient client = new WebViewClientCenter(this, new TalreVikInnerCallback() {

			@Override
			public void success(String result) {
				onPayCallback(1, result);
			}

			@Override
			public void fail(String result) {
				onPayCallback(0, result);
			}
		});
		webViewCenter.setWebViewClient(client);

		// getExtras() is used directly, so callers must start this activity with extras.
		String postview = getIntent().getExtras().getString(POST_VIEW);
		String loadurl = getIntent().getExtras().getString(LOAD_URL);
		String titleStr = getIntent().getExtras().getString(TITLE_STR);
		title.setText(titleStr);
		// Without a body the URL is loaded with GET, and nothing loads if the URL is empty too;
		// with a body, it is POSTed to loadURL.
		if (StringUtil.isEmpty(postview)) {
			if (!StringUtil.isEmpty(loadurl)) {
				webViewCenter.loadUrl(loadurl);
			}
		} else {
			webViewCenter.postUrl(loadurl, EncodingUtils.getBytes(postview, "BASE64"));
		}
	}

	// -1 = 关闭支付页， 0= 支付失败,1=支付成功
	private void onPayCallback(int result, String content) {
		// With no registered callback the result is dropped, but the activity still finishes.
		if (PaymentUtils.getInstance().getCallback() != null) {
			if (result == -1) {
				PaymentUtils.getInstance().getCallback().payClose(content);
			} else if (result == 0) {
				PaymentUtils.getInstance().getCallback().payFail(content);
			} else if (result == 1) {
				PaymentUtils.getInstance().getCallback().paySucess(content);
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == close.getId()) {
			onPayCallback(-1, "");
		}
	}

	// The Back key closes the page as the close icon does.
	@Override
	public void onBackPressed() {
		onPayCallback(-1, "");
	}

	private class WebViewClientCenter extends WebViewClient {

		private ProgressDialog pdialog;
		private TalreVikInnerCallback payCallBack;

		public WebViewClientCenter(Context context, TalreVikInnerCallback callBack) {
			payCallBack = callBack;
			// ProgressDialog.show displays the dialog at once, so it covers the screen before the
			// first page starts, and the user can't cancel it.
			pdialog = ProgressDialog.show(context, "", context.getString(R.string.com_talrevik_loading_text), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i("url", "onPageStarted===" + url);
			// Shown again on each page start after an earlier dismiss, for example a redirect to a
			// result page.
			if (!pdialog.isShowing()) {
				pdialog.show();
			}
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i("url", "onPageFinished===" + url);
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// Only the page's own path counts, not a return address in its query.
			String path = String.valueOf(Uri.parse(url).getPath());
			if(path.contains("pay/success")){
				payCallBack.success("");
			}else if(path.contains("pay/fail")){
				payCallBack.fail("");
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link that is not a web page opens the app that handles it, such as a payment app.
			if (!url.startsWith("http")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.i("url", "no app for " + url);
				}
				// Returns true even when no app handles the link, so the WebView never tries to
				// load that scheme itself.
				return true;
			}
			// http and https links load in this same WebView, not in a browser.
			view.loadUrl(url);
			Log.i("url", "shouldOverrideUrlLoading===" + url);
			return true;
		}

		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Dismissing on error keeps the non-cancellable dialog from staying over a failed
			// page.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			Log.i("url", "onReceivedError===");
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops the load on any certificate error, and this method reports no pay
			// result.
			handler.cancel();
			Log.i("url", "onReceivedSslError===");
		}

	}
}
