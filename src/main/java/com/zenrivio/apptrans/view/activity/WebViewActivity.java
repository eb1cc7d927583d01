package com.zenrivio.apptrans.view.activity;

/**
 * Shows the page of the "URL" extra: GuideWebViewActivity, opened without a "TITLE".
 */
public class WebViewActivity extends GuideWebViewActivity {
}
