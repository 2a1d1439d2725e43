package com.us.tmgratuit;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class ServiceManager {

    public static void onReadServer(final ILoadService activity) {

        HttpUtil.post(Constants.HomeUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0) {}

            @Override
            public void onFinish() {}

            @Override
            public void onSuccess(String content) {

                Globals.g_HomeUrl = content;
                activity.onResponse(0);
            }
        });
    }
}
