/*
 * Sends every POST in the app through one shared AsyncHttpClient instance.
 */
package com.us.tmgratuit;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.post(url, responseHandler);
    }
}
