/*
 * Downloads a user's picture in the background, decodes it into a Bitmap, and passes it with the
 * UserInfo to a ResultListener on the UI thread, always with request code 0. The URL is parsed
 * once in the constructor, so a user with no picture URL gets a null result without any network
 * call.
 */
package com.talterel.mpression.social.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.talterel.io.StreamUtils;
import com.talterel.mpression.model.message.UserInfo;
import com.talterel.mpression.social.AvatarResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Loads image from: {@link UserInfo#getPictureUrl()}
 */
public class ImageLoadTask<T extends ResultListener<AvatarResult>> extends AsyncTask<Void, Void, AvatarResult> {
  private static final String TAG = ImageLoadTask.class.getSimpleName();
  protected T listener;
  private final UserInfo item;
  protected URL url;
  
  @SuppressWarnings("unchecked")
  public ImageLoadTask(T listener, UserInfo item) throws MalformedURLException {
    this.listener = listener;
    this.item = item;
    // A malformed picture URL throws here, before the task exists; a null one leaves url null.
    if (item.getPictureUrl() != null) {
      url = new URL(item.getPictureUrl());
    }
  }
  
  protected AvatarResult loadBitmap(Void... params) {
    Bitmap bitmap = null;
    if (url != null) {
      AndroidHttpClient http = AndroidHttpClient.newInstance("Corvel"); //FIXME use App name
      HttpGet get = new HttpGet(url.toString());
      try {
        HttpResponse resp = http.execute(get);
        HttpEntity entity = resp.getEntity();
        if (entity == null) {
          return null;
        }
        InputStream response = entity.getContent();
        // The whole body is buffered in memory so that decodeByteArray gets the complete image.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        StreamUtils.copyStream(response, bos);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = 128;
        options.outWidth = 128;
        // decodeByteArray returns null for bytes it cannot decode, so the AvatarResult can carry a
        // null bitmap.
        bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size(), options);
        return new AvatarResult(bitmap, item);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (http != null) {
          http.close();
        }
      }
    }
    // Reached when there is no URL or after an exception; a missing entity returns null earlier.
    return null;
  }
  
  @Override
  protected AvatarResult doInBackground(Void... params) {
    return loadBitmap(params);
  }
  
  protected void deliver(AvatarResult result) {
    // The listener is held strongly, unlike the activity in HttpGetTask.
    listener.onResult(0, result);
  }
  
  @Override
  protected final void onPostExecute(AvatarResult result) {
    deliver(result);
  }
}
