/*
 * Shows the home page in a WebView and hands file downloads to the hosting activity. onCreateView
 * builds the WebView and its listeners, then passes this fragment to ServiceManager.onReadServer
 * as the ILoadService. onResponse, whenever it is called, loads Globals.g_HomeUrl, so it relies on
 * webView having been created first.
 */
package com.us.tmgratuit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserFragment extends Fragment implements ILoadService {

    public interface Downloader {
        void download(String fileUrl, String contentDispositionFlatString);
    }

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        webView = new WebView(getActivity());
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ((Downloader) getActivity()).download(url, contentDisposition);
            }
        });
        ServiceManager.onReadServer(this);
        return webView;
    }

    @Override
    public void onResponse(int nErrorCode) {
        // trim() keeps leading or trailing whitespace in the stored URL out of the address that is
        // loaded.
        webView.loadUrl(Globals.g_HomeUrl.trim());
    }

    public void goBack() {
        if (webView.canGoBack())
            webView.goBack();
    }
}
