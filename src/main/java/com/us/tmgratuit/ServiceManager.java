/*
 * Fetches the home text from Constants.HomeUrl with a POST and stores it in Globals.g_HomeUrl
 * before calling the listener with code 0.
 */
package com.us.tmgratuit;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class ServiceManager {

    public static void onReadServer(final ILoadService listener) {

        HttpUtil.post(Constants.HomeUrl, new AsyncHttpResponseHandler() {

            // Failure is ignored, so the listener hears only about success.
            @Override
            public void onFailure(Throwable error) {}

            @Override
            public void onFinish() {}

            @Override
            public void onSuccess(String content) {

                Globals.g_HomeUrl = content;
                listener.onResponse(0);
            }
        });
    }
}
