/*
 * Shows each URL the login WebView starts to load as the activity title.
 */
package com.talterel.oauth2;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AuthWebViewClient extends WebViewClient {
  final WebViewActivity activity;
  AuthWebViewClient(WebViewActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    activity.setTitle(url);
  }
}
