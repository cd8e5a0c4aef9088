/*
 * Shows a web page full screen, with its own title bar and a close icon that finishes the
 * activity. initPlatform configures the WebView and installs WebViewClientCenter. It then loads
 * the loadURL extra with GET, or POSTs the postView extra to it when that extra is present. The
 * client only drives a loading dialog, which is shown on creation and on each page start and
 * dismissed when a page finishes or fails. Pages with certificate errors are cancelled.
 */
package com.talrevik.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import com.talrevik.common.utils.StringUtil;

import cz.msebera.android.httpclient.util.EncodingUtils;

/**
 * 内嵌页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewCenterActivity extends Activity implements View.OnClickListener{
    
	//关闭内嵌页
	private ImageView close;
    //webView
    private WebView webViewCenter;  
    //标题
    private TextView title;
    
    /**
     * Intent extra keys set by callers; ThirdPartyPaymentActivity uses the same names.
     */
    public static final String POST_VIEW="postView";
    public static final String LOAD_URL="loadURL";
    public static final String TITLE_STR="title";
    		
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.talrevik_webview_center);
        initPlatform();
    }

	private void initPlatform() {
		close=(ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		webViewCenter=(WebView) findViewById(R.id.webview_center);
		title=(TextView) findViewById(R.id.title);
		WebSettings settings = webViewCenter.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);//允许javascript 执行
		settings.setDomStorageEnabled(true);//允许html存储
		// Zoom controls are off here, unlike on the payment page.
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);//调整到适合webview大小
		settings.setLoadWithOverviewMode(true); 
		settings.setJavaScriptCanOpenWindowsAutomatically(true);//像浏览器一样支持用户在指定窗口中打开另一个页面，例如JavaScript的window.open事件。
      
		WebViewClient client = new WebViewClientCenter(this);
		webViewCenter.setWebViewClient(client);
		
		// getExtras() is used directly, so callers must start this activity with extras.
		String postview = getIntent().getExtras().getString(POST_VIEW);
		String loadurl = getIntent().getExtras().getString(LOAD_URL);
		String titleStr = getIntent().getExtras().getString(TITLE_STR);
		title.setText(titleStr);
		// An empty postView means a GET of loadURL, which is skipped when loadURL is empty too.
		if(StringUtil.isEmpty(postview)){
			if(!StringUtil.isEmpty(loadurl)){
				webViewCenter.loadUrl(loadurl);
			}
		}else{
			webViewCenter.postUrl(loadurl, EncodingUtils.getBytes(postview, "BASE64"));
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==close.getId()){
			finish();
		}
	}
	
	private class WebViewClientCenter extends WebViewClient{
		private ProgressDialog pdialog;
		public WebViewClientCenter(Context context) {
			// The dialog shows as soon as the client is built, before any page starts, and the
			// user can't cancel it.
			pdialog= ProgressDialog.show(context, "", context.getString(R.string.com_talrevik_loading_text), true);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon){  
	        super.onPageStarted(view, url, favicon);
	        // Shows the dialog again on each later page start, such as a link click or a redirect.
	        if(!pdialog.isShowing()){  
	        	pdialog.show();  
	        }
		}
		 
        public void onPageFinished(WebView view, String url) {  
        	super.onPageFinished(view, url);  
        	if(pdialog.isShowing()){  
        		pdialog.dismiss();  
        	}  
        }
	 
		/**
		 * Dismissing on error keeps the non-cancellable dialog from staying over a failed page.
		 */
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){	 
			super.onReceivedError(view, request, error);  
	        if(pdialog.isShowing()){  
	        	pdialog.dismiss();  
	        }
		}
	 
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	        // Cancels the load on any certificate error instead of going on with it.
	        handler.cancel();
		}
	}
}
