/*
 * Shows a titled page either from a url extra or from HTML fetched by an explanation id. When a
 * url is given it loads at once and marks the load view as succeeded. Otherwise it sets the
 * loading state, and onPageLoad requests the content for explainId, then shows the HTML or a
 * no-data or failed state. The splash screen opens it with a title and explainId "1" or "2" and no
 * url, so those pages take the request path.
 */
package com.dorsavik.nuanweishi.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.view.X5WebView;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.JsonParse;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;

public class WebViewHelperActivity extends HHSoftUIBaseLoadActivity {
    private String html;
    private ProgressBar progressBar;
    private String url;
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(getIntent().getStringExtra("title"));
        containerView().addView(initView());
        // initView must run first, because webView is bound there.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
            webView.loadUrl(url);
        } else {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        }
    }

    @Override
    protected void onPageLoad() {
        String explainId = getIntent().getStringExtra("explainId");
        // A null or "0" explainId sends no request and shows the no-data view.
        if (explainId != null && !"0".equals(explainId)) {
            // The call is registered under "getHelperInfo" with the base class's request map.
            addRequestCallToMap("getHelperInfo", UserDataManager.getHelperInfo(explainId, (call, response) -> {
                url = JsonParse.getParamInfo(response.result, "contenUrl");
                html = JsonParse.getParamInfo(response.result, "helperContent");
                // Non-empty HTML wins regardless of response code; otherwise code 101 means no
                // data and anything else counts as a failure.
                if (!TextUtils.isEmpty(html)) {
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                } else if (101 == response.code) {
                    loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
                } else {
                    loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                }
            }, (call, error) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED)));
        } else {
            loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
        }
    }

    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.hhsoft_base_activity_webview_help, null);
        progressBar = getViewByID(view, R.id.progressBar);
        webView = getViewByID(view, R.id.wv_helper);
        // Text zoom is a percentage, so 250 draws text at two and a half times its normal size,
        // while the initial scale of 100 keeps the page at 100%.
        webView.getSettings().setTextZoom(250);
        webView.setInitialScale(100);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        return view;
    }

    /***
     * 加载网站
     *
     * @param webView
     */
    protected void setWebViewData(final X5WebView webView, final String url) {
        initHardwareAccelerate();
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(webView, newProgress);
            }
        });
    }


    private void initHardwareAccelerate() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager
                    .LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {

        }
    }
}
