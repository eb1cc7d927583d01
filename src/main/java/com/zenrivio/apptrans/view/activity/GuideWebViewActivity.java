/*
 * Shows one web page in a WebView, with a progress bar, a back button and a fallback layout; the
 * page's address and title come from the URL and TITLE extras. onCreate reads the extras, binds
 * views, configures the WebView, starts the load and then wires the back button, in that order,
 * because each step uses fields the one before has set. Errors are detected from the main-frame
 * HTTP status and from the page title, and either one swaps the web container for
 * no_internet_layout. The refresh button in that layout reloads the starting URL. onDestroy tears
 * the WebView down before the base class runs its own onDestroy.
 */
package com.zenrivio.apptrans.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

public class GuideWebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getName();
    private WebView webView;
    private String url;
    private String titleName;
    private ProgressBar progressBar;
    private ImageButton ibReturn;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_webview);

        Bundle bundle = getIntent().getExtras();
        // getExtras() must not be null. A missing URL or TITLE comes back as null.
        url = bundle.getString("URL");
        titleName = bundle.getString("TITLE");

        findView();
        initWebView();
        webViewLoadUrl();
        setListenner();
    }

    private void findView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webview_progress);
        title = findViewById(R.id.tv_url);
        // titleName must already be read, which is why findView runs after the extras are taken.
        title.setText(titleName);
        ibReturn = findViewById(R.id.ib_return);
    }

    private void setListenner() {
        ibReturn.setOnClickListener(v -> {
            // Handled like the hardware back key. onKeyDown ignores the event, so passing null is
            // allowed, and it finishes the activity.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        });
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 支持脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setTextZoom(100);
        // Network images stay blocked until onPageFinished lifts the block, so images load only
        // after the page itself has finished.
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //不显示webview缩放按钮
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A wide viewport together with overview mode fits the page's width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient());
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http://") || url.contains("https://")) {
                    view.loadUrl(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // settings is captured from initWebView, so this lifts the image block that was
                // set above once the first page finishes.
                progressBar.setVisibility(View.GONE);
                settings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                ibReturn.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older error callback logs the failing URL, keeps the back button visible
                // and shows a toast. The layout swap is done by the HTTP-error and title handlers.
                LogMessagerUtil.logDebug(TAG, "webView loadUrl failed:" + failingUrl);
                ibReturn.setVisibility(View.VISIBLE);
                Toast.makeText(GuideWebViewActivity.this, "fail", Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An error of a page's part (an image, a favicon) leaves the page as it is.
                if (!request.isForMainFrame()) {
                    return;
                }
                // errCode stays 0 below Lollipop, which falls into the else branch and keeps the
                // web view shown. Only 404 and 500 show the fallback; for example, a 403 restores
                // the web view.
                int errCode = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    errCode = errorResponse.getStatusCode();
                }
                if (404 == errCode || 500 == errCode) {
                    findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.wv_tr).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    findViewById(R.id.wv_tr).setVisibility(View.VISIBLE);
                }
            }
        });

        // Downloads are not done in the app. The download URL is opened with ACTION_VIEW in a
        // browsable app.
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(downloadUrl));
            startActivity(intent);
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A title containing any of these error markers, in several languages, shows the
                // fallback. Any other title restores the web view, so a successful reload after
                // refresh brings the page back.
                if (pageTitle.contains("404") || pageTitle.contains("500") || pageTitle.contains("Error")
                        || pageTitle.contains("找不到网页") || pageTitle.contains("网页无法打开")
                        || pageTitle.contains("Página web no disponible") || pageTitle.contains("Webseite nicht verfügbar")
                        || pageTitle.contains("ウェブページへのアクセス不可") || pageTitle.contains("Webpage not available")) {
                    findViewById(R.id.no_internet_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.wv_tr).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
                    findViewById(R.id.wv_tr).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.refresh).setOnClickListener(v -> {
            try {
                // Reloads the URL taken from the extras, not the page last visited.
                webView.loadUrl(url);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "webView loadUrl failed:" + e.getMessage());
            }
        });
    }

    private void webViewLoadUrl() {
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "webView loadUrl failed:" + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen rather than stepping back through the WebView's history.
        // Other keys return false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears its history, then removes the WebView from its parent so
            // it is detached before destroy. The field is set to null so that any later call skips
            // this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setTag(null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
