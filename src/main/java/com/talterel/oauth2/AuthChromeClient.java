/*
 * Drives the login window from WebView callbacks: page progress feeds the progress bar, and a
 * title that holds the return string ends the activity with a result.
 */
package com.talterel.oauth2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talterel.config.OAuthConfig;

class AuthChromeClient extends WebChromeClient {
  final WebViewActivity activity;
  AuthChromeClient(WebViewActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onProgressChanged(WebView view, int progress) {
    // WebView reports 0 to 100 while the window bar takes 0 to 10000, so 45 becomes 4500.
    activity.setProgress(progress * 100);
  }
  @Override
  public void onReceivedTitle(WebView view, String title) {
    String[] split = title.split(OAuthConfig.retStringPattern);
    // Exactly two parts are required; the second part becomes the result URI.
    if (split.length == 2) {
      Intent intent = new Intent();
      intent.setData(Uri.parse(split[1]));
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    }
  }
}
