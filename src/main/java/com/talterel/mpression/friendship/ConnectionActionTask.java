/*
 * Background HTTP POST that sends one follow request with the session's current access token
 * attached, then hands the raw reply string to the activity, as a ResultListener, under the result
 * code given at construction. postJson is routed through runRequest so the token is set before the
 * parent class posts.
 */
package com.talterel.mpression.friendship;

import android.app.Activity;

import com.talterel.mpression.model.JsonSerializable;
import com.talterel.mpression.model.follow.FollowRequest;
import com.talterel.mpression.social.tasks.HttpPostTask;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

public class ConnectionActionTask extends HttpPostTask {

    private static final String TAG = ConnectionActionTask.class.getSimpleName();
    private GoogleAuthHelper session;
    private int resultCode;

    public ConnectionActionTask(Activity act, String serverUrl, String reqPath, int resultCode, GoogleAuthHelper session) {
        super(act, serverUrl, reqPath);
        this.resultCode = resultCode;
        this.session = session;
    }

    protected String runRequest(FollowRequest... args) {
        args[0].setAccessToken(session.getAccessToken());
        assert args[0].getAccessToken() != null;
        // Calls the parent's postJson directly; calling the overridden one would loop back into
        // runRequest.
        return super.postJson(args);
    }

    @Override
    protected String postJson(JsonSerializable... reqs) {
        // The cast succeeds only when the array passed in is really a FollowRequest[].
        return runRequest((FollowRequest[]) reqs);
    }

    protected void deliverResult(String result) {
        // If the activity reference yields null, the result is dropped.
        ResultListener<String> listener = (ResultListener<String>) activity.get();
        if (listener != null) {
            listener.onResult(resultCode, result);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

}
