/*
 * Base class for background HTTP GET tasks: parameters gathered by addParam are appended to
 * baseUrl plus path, the request runs in doInBackground, and the body text goes to the subclass's
 * deliver on the UI thread. Subclasses may override fetchBody to add parameters and then call
 * super. The activity is held weakly, so a running request does not keep it alive.
 */
package com.talterel.mpression.social.tasks;

import android.app.Activity;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.talterel.io.StreamUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Does a HTTP Get on the given URL with the added query parameters and delivers the result
 */
public abstract class HttpGetTask extends AsyncTask<Void, Void, String> {
  private static final String TAG = HttpGetTask.class.getSimpleName();
  /**
   * A TreeMap, so parameters are appended in sorted name order, and adding the same name twice
   * keeps only the last value.
   */
  private Map<String, String> params;
  protected WeakReference<Activity> activity;
  protected String baseUrl;
  protected String path;
  
  public HttpGetTask(Activity activity, String baseUrl, String path) {
    this.activity = new WeakReference<Activity>(activity);
    this.baseUrl = baseUrl;
    this.path = path;
    params = new TreeMap<String, String>();
  }
  
  private Uri buildUri() {
    Uri.Builder builder = Uri.parse(baseUrl + path).buildUpon();
    for (String param : params.keySet()) {
      builder.appendQueryParameter(param, params.get(param));
    }
    return builder.build();
  }
  protected String fetchBody(Void... params) {
    AndroidHttpClient http = AndroidHttpClient.newInstance("Corvel"); //FIXME use App name
    Uri uri = buildUri();
    HttpGet httpGet = new HttpGet(uri.toString());
    try {
      HttpResponse resp = http.execute(httpGet);
      HttpEntity entity = resp.getEntity();
      // Null is returned when the response has no entity or an IOException occurs, and the client
      // is closed in finally either way.
      if (entity == null) {
        return null;
      }
      // convert response to string
      return StreamUtils.readString(entity.getContent());
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (http != null) {
        http.close();
      }
    }
    return null;
  }
  
  @Override
  protected final String doInBackground(Void... params) {
    return fetchBody(params);
  }
  
  /** Subclass implementation to listen for the results */
  protected abstract void deliver(String result);
  
  @Override
  protected final void onPostExecute(String result) {
    deliver(result);
  }
  
  public void addParam(String name, String value) {
    params.put(name, value);
  }
}
