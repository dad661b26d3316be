/*
 * Background HTTP GET that puts the follow request, with a fresh access token, into the parameter
 * json and passes the reply string to the given listener under its callback id. The listener may
 * be the connections adapter or the search results adapter.
 */
package com.talterel.mpression.friendship;

import com.talterel.mpression.model.follow.FollowRequest;
import com.talterel.mpression.social.tasks.HttpGetTask;
import com.talterel.mpression.social.tasks.ResultListener;
import com.talterel.oauth2.GoogleAuthHelper;

public class LoadConnectionsTask extends HttpGetTask {

    private static final String TAG = LoadConnectionsTask.class.getSimpleName();
    private FollowRequest freq;
    private int callbackId;
    private ResultListener<String> callback;
    private GoogleAuthHelper session;

    public LoadConnectionsTask(FriendshipActivity act, ResultListener<String> callback, FollowRequest freq, String serverUrl,
            String reqPath, int callbackId, GoogleAuthHelper session) {
        super(act, serverUrl, reqPath);
        this.freq = freq;
        this.callbackId = callbackId;
        this.callback = callback;
        this.session = session;
    }

    @Override
    protected String fetchBody(Void... args) {
        // The token is fetched here, right before the request is sent, so the latest one the
        // session holds is used.
        freq.setAccessToken(session.getAccessToken());
        addParam("json", freq.toJson().toString());
        return super.fetchBody(args);
    }

    @Override
    protected void deliver(String result) {
        // The listener is called directly; whether it is still shown is not checked.
        callback.onResult(callbackId, result);
    }
}
