/*
 * Waiting screen for a connection found through radar discovery. The "wifi_data" extra is parsed
 * from JSON into WifiConnectionData, and its platform chooses the logo shown inside two pulsing
 * rings. The screen closes when a DenyConncetion event arrives, or when a ConnectEventMessage's
 * JSON says the device is connected. Confirming exit sends the same connection data back through
 * RadarClientManager with the operation "closecheckView" before closing.
 */
package com.zenrivio.apptrans.view.connect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.eventbus.DenyConncetion;
import com.zenrivio.apptrans.radar.RadarClientManager;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.widget.SetDialogView;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectingRadarActivity extends BaseActivity {
    private TextView back;
    private ImageView circleMiddle;
    private ImageView circleBiggest;
    private ImageView logo;
    /**
     * Parsed from the "wifi_data" extra; setLogo reads its platform, and ensureExit reuses it for
     * the close request.
     */
    private WifiConnectionData wifiConnectionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_radar);

        String extra = getIntent().getStringExtra("wifi_data");
        wifiConnectionData = FastTransJson.fromToJson(extra, WifiConnectionData.class);
        initView();
        initListener();

        // Registered after the views are set up, so an early event cannot finish a half-built
        // screen.
        EventBus.getDefault().register(this);
    }

    private void initListener() {
        back.setOnClickListener(v -> ensureExit());
    }

    private void ensureExit() {
        SetDialogView dialog = new SetDialogView(this);
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                // Without connection data there is nothing to send, so confirm returns without
                // closing the screen.
                if (wifiConnectionData == null) {
                    return;
                }
                wifiConnectionData.setOperation("closecheckView");
                // The reply is ignored; the screen finishes right after sending, without waiting
                // for it.
                RadarClientManager.getInstance().requestConnect(wifiConnectionData, data -> {
                });
                finish();
            }

            @Override
            public void cancel(View v) {

            }
        }, getString(R.string.dialog_disconnecting_title), getString(R.string.dialog_disconnecting_content),
                getString(R.string.cancel), getString(R.string.dialog_disconnecting_dis));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DenyConncetion conncetion) {
        // The other side refused the connection, so the screen closes at once.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {
        // The event carries JSON; the screen only closes when the parsed NotifyConnectData says
        // connected, and other updates keep it open.
        NotifyConnectData notifyConnectData = FastTransJson.fromToJson(message.getJsonMessage(), NotifyConnectData.class);
        if (notifyConnectData.isConnect()) {
            LogMessagerUtil.debug(getClass(), "device connected");
            finish();
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        circleMiddle = findViewById(R.id.circle_middle);
        circleBiggest = findViewById(R.id.circle_biggest);
        logo = findViewById(R.id.circle_browser_logo);

        setLogo();
        initAnimator();
    }

    private void setLogo() {
        // "Android" and "iOS" share the phone logo, "mac" and "win" have their own, and any other
        // platform gets the generic logo.
        if ("mac".equals(wifiConnectionData.getPlatform())) {
            logo.setImageResource(R.mipmap.connected_icon_ios);
        } else if ("win".equals(wifiConnectionData.getPlatform())) {
            logo.setImageResource(R.mipmap.connected_icon_win);
        } else if ("Android".equals(wifiConnectionData.getPlatform()) || "iOS".equals(wifiConnectionData.getPlatform())) {
            logo.setImageResource(R.mipmap.connecting_phone);
        } else {
            logo.setImageResource(R.mipmap.other_browser);
        }
    }

    private void initAnimator() {
        // Same ring timings as the other connecting screen: the middle ring hands off at 1.827x to
        // the biggest ring, both repeat forever, and each cycle takes 2000 ms.
        circlrAnimator(circleMiddle, 1f, 1.827f, 0.2f, 0.02f, 2000, -1);
        circlrAnimator(circleBiggest, 1.827f, 2.315f, 0.2f, 0f, 2000, -1);
    }

    private AnimationSet circlrAnimator(View circle, float scaleStart, float scaleEnd, float alphaStart, float alphaEnd, int durationTime, int repeatTimes) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleStart, scaleEnd, scaleStart, scaleEnd
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(durationTime);
        scaleAnimation.setRepeatCount(repeatTimes);
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
        alphaAnimation.setDuration(durationTime);
        alphaAnimation.setRepeatCount(repeatTimes);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        circle.startAnimation(animationSet);
        return animationSet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of closing; returning false leaves the key
        // unhandled, and other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ensureExit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate, so events stop reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
