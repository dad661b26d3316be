/*
 * Base class for background HTTP POST tasks: it sends the first argument's toJson() output as a
 * UTF-8 JSON body to baseUrl plus path and returns the response text. It has no deliver step, so
 * subclasses override onPostExecute, and they may override postJson to change the request object
 * before calling super.
 */
package com.talterel.mpression.social.tasks;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.talterel.io.StreamUtils;
import com.talterel.mpression.model.JsonSerializable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Does a HTTP Post
 */
public abstract class HttpPostTask<T extends JsonSerializable> extends AsyncTask<T, Void, String> {
  protected WeakReference<Activity> activity;
  protected String baseUrl;
  protected String path;

  public HttpPostTask(Activity activity, String baseUrl, String path) {
    this.activity = new WeakReference<Activity>(activity);
    this.baseUrl = baseUrl;
    this.path = path;
  }
  
  protected String postJson(T... json) {
    AndroidHttpClient http = AndroidHttpClient.newInstance("Corvel"); // FIXME use App name
    // this is the url.
    URI uri = URI.create(baseUrl + path);
    HttpPost httpPost = new HttpPost(uri);
    
    // Both headers declare JSON, which matches the StringEntity body built below.
    httpPost.setHeader("Accept", "application/json");
    httpPost.setHeader("Content-type", "application/json");

    // Only the first argument is sent; any others are ignored.
    T req = json[0];
    HttpResponse resp;
    try {
      httpPost.setEntity(new StringEntity(req.toJson().toString(), "UTF-8"));
      resp = http.execute(httpPost);
      HttpEntity entity = resp.getEntity();
      // A response without an entity, or any IOException, gives null; the client is closed in
      // finally.
      if (entity == null) {
        return null;
      }
      return StreamUtils.readString(entity.getContent());
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    } finally {
      if (http != null) {
        http.close();
      }

    }
    return null;
  }

  @Override
  protected String doInBackground(T... json) {
    return postJson(json);
  }
}
