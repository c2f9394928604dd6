/*
 * Opens a web page in a WebView for a sharing flow, passing the current user's product code, role,
 * server and uid as a signed payload. onCreate reads the optional role and server extras and
 * builds a JSON object from them. It Base64-encodes that object for the data query parameter and
 * signs the same values in a fixed key order. The nested client only logs navigations and, on a
 * certificate error, shows a dialog whose button cancels the load. The back key walks the WebView
 * history before leaving the activity.
 */
package com.torrora.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrora.android.sdk.QGResources;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.QGServiceManager;
import com.torrora.android.sdk.utils.AppInfo;
import com.torrora.android.sdk.utils.QGLog;
import com.torrora.android.sdk.utils.SignUtils;

import java.util.Locale;

import org.json.JSONObject;

public class FBShareActivity extends Activity {
	
	/**
	 * Assigned in initWebView, which onCreate calls after setContentView because findViewById
	 * needs the inflated layout.
	 */
	private WebView	webView	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(QGResources.layout.activity_fb_share);
		
		Intent intent = getIntent();
		String serverInfo = "";
		try {
			// A missing extra makes getCharSequenceExtra return null and toString throw, so the
			// catch falls back to an empty string; roleInfo below is handled the same way.
			serverInfo = intent.getCharSequenceExtra("serverInfo").toString();
		} catch (Exception ex) {
			serverInfo = "";
		}
		
		String roleInfo = "";
		try {
			roleInfo = intent.getCharSequenceExtra("roleInfo").toString();
		} catch (Exception ex) {
			roleInfo = "";
		}
		
		initWebView();
		
		JSONObject json = new JSONObject();
		
		// The user data is dereferenced below without a null check, so a signed-in user is a
		// precondition for this screen.
		QGUserData qgUserData = QGServiceManager.getInstance().getUserManager().getUserData();
		
		AppInfo appInfo = AppInfo.getInstance(this);
		
		try {
			json.put("productCode", appInfo.getProductCode());
			json.put("roleInfo", roleInfo);
			json.put("serverInfo", serverInfo);
			json.put("uid",  qgUserData.getUid());
		} catch (Exception ex) {
			QGLog.e("demoSdk FBShareAct", ex.getMessage());
			// Returning here leaves the activity showing an empty WebView, since the URL is never
			// built or loaded.
			return;
		}
		
		
		// String to sign: the parameters in key order followed by the sign key
		String signText = "productCode=" + appInfo.getProductCode() + "&roleInfo="+roleInfo+"&"+"serverInfo="+serverInfo+"&"+"uid="+qgUserData.getUid()+"&"+SignUtils.SIGN_KEY;
		// An empty roleInfo still contributes its key, e.g.
		// productCode=P&roleInfo=&serverInfo=S&uid=U&KEY, so the signed text always has the same
		// four fields in the same order.
		String sign = SignUtils.sign(signText);
		// NO_WRAP keeps the Base64 text on one line so it fits a single query value; Uri.encode
		// below escapes the +, / and = characters Base64 may contain.
		String dataStr = new String(Base64.encode(json.toString().getBytes(),Base64.NO_WRAP));
		
		Log.d("demoSdk FBShareAct", sign);
		Log.d("demoSdk FBShareAct", dataStr);
		
		// clientLang takes the device's language code from the default locale, such as en; the
		// sign value is appended without encoding.
		String url = "https://h5.example/payH5/fbActive?clientLang="+Locale.getDefault().getLanguage()+"&data="+Uri.encode(dataStr)+"&sign="+sign;
		Log.d("demoSdk FBShareAct", url);
		// The client is set before loadUrl so the first navigation and any certificate error
		// already go through it.
		webView.setWebViewClient(new ShareWebViewClient());
		webView.setInitialScale(210);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
	
	private void initWebView(){	
		webView = findViewById(QGResources.id.web_view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and only falls through to the default
		// handling, which finishes the activity, once there is nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class ShareWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			Log.d("demoSdk FBShareAct", url);
			// Deferring to the default keeps each navigation inside this WebView; the override
			// adds only the log line.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error){
			 AlertDialog.Builder builder = new AlertDialog.Builder(FBShareActivity.this);
		        String message = "SSL Certificate error.";
		        // Picks a message from the primary error; any other code keeps the generic text
		        // set above.
		        switch (error.getPrimaryError()) {
		            case SslError.SSL_UNTRUSTED:
		                message = "The certificate authority is not trusted.";
		                break;
		            case SslError.SSL_EXPIRED:
		                message = "The certificate has expired.";
		                break;
		            case SslError.SSL_IDMISMATCH:
		                message = "The certificate Hostname mismatch.";
		                break;
		            case SslError.SSL_NOTYETVALID:
		                message = "The certificate is not yet valid.";
		                break;
		        }
		        message += " The page will not be loaded.";

		        builder.setTitle("SSL Certificate Error");
		        builder.setMessage(message);
		        builder.setNegativeButton("cancel",
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        // Cancelling the handler stops the page from loading, which
		                        // matches the message shown in the dialog.
		                        handler.cancel();
		                    }
		                });
		        final AlertDialog dialog = builder.create();
		        dialog.show();
		}
	}
}
