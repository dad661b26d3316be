/*
 * Hosts the sign-in page in a fresh WebView loaded from the intent's data URL; AuthChromeClient
 * reports progress and returns the result, and AuthWebViewClient shows each URL as the title.
 */
package com.talterel.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Activity to provide a webview for the user to enter their username/password
 */
public class WebViewActivity extends Activity {
  @SuppressWarnings("unused")
  protected static final String TAG = WebViewActivity.class.getSimpleName();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must come before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    CookieSyncManager.createInstance(getApplicationContext());
    // Cookies, history and cache are cleared so that no earlier login session carries into this
    // one.
    CookieManager.getInstance().removeAllCookie();
    WebView myWebView = new WebView(this);
    myWebView.clearHistory();
    setContentView(myWebView);
    WebSettings webSettings = myWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    myWebView.clearCache(true);
    
    myWebView.setWebChromeClient(new AuthChromeClient(this));
    
    myWebView.setWebViewClient(new AuthWebViewClient(this));
    Intent intent = getIntent();
    // With no data URL, the WebView stays blank.
    if (intent.getData() != null) {
      myWebView.loadUrl(intent.getDataString());
    }
  }
}
