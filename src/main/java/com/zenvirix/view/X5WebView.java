/*
 * A WebView subclass that applies one fixed set of settings in both constructors. JavaScript and
 * DOM storage are on, pages are fitted to the viewport width, text defaults to UTF-8, and
 * navigation stays inside the view.
 */
package com.zenvirix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 帮助页面用的 WebView：开启 JavaScript 和 DOM 存储，链接在当前控件内打开
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the next line, pages use their viewport width and start zoomed out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient makes the WebView load clicked links itself instead of handing
        // them to another app.
        setWebViewClient(new WebViewClient());
    }
}
