/*
 * Fills the version text from the activity_about layout and wires its buttons: back finishes,
 * share opens ShareAppTransActivity, and support opens GuideWebViewActivity with the page address
 * and title as extras.
 */
package com.zenrivio.apptrans.view.about;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrivio.apptrans.BuildConfig;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.activity.GuideWebViewActivity;
import com.zenrivio.apptrans.view.connect.ShareAppTransActivity;

/**
 * The app's version, its download link to share and its support page.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.version)).setText(StringUtils.format(getString(R.string.about_version), BuildConfig.VERSION_NAME));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.share_app).setOnClickListener(v -> startActivity(new Intent(this, ShareAppTransActivity.class)));
        findViewById(R.id.support).setOnClickListener(v -> {
            Intent intent = new Intent(this, GuideWebViewActivity.class);
            // "URL" and "TITLE" are the extra keys under which the web view screen is given its
            // address and heading; both values come from string resources.
            intent.putExtra("URL", getString(R.string.support_php));
            intent.putExtra("TITLE", getString(R.string.about_support));
            startActivity(intent);
        });
    }
}
