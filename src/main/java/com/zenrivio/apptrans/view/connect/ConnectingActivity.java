/*
 * Waiting screen shown while a connection to another device is set up. The "platform" intent extra
 * chooses the logo, and two rings pulse around it. A 20-second timer then opens a one-time failure
 * dialog, whose retry button opens the scanner again. For "phone", the presenter's connect result
 * is passed to ConnectionManager as "700" for "iOS" or "500" for anything else, and "-1" shows the
 * failure dialog at once. The screen closes when a ConnectEventMessage arrives while
 * RemoteServerConfig reports a connection; the back key and back button ask for confirmation
 * first.
 */
package com.zenrivio.apptrans.view.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.presenter.TransportPresenter;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.activity.WebViewActivity;
import com.zenrivio.apptrans.view.viewinterface.IView;
import com.zenrivio.apptrans.viewmodel.connect.MainMenuVM;
import com.zenrivio.apptrans.widget.SetDialogView;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接中页面
 */
public class ConnectingActivity extends BaseActivity implements IView<String> {
    private TextView back;
    private ImageView circleMiddle;
    private ImageView circleBiggest;
    private ImageView logo;
    /**
     * Value of the "platform" extra; "mac", "win" and "phone" get their own logos, and any other
     * value or null gets the generic one.
     */
    private String platForm;

    private MainMenuVM mainMenuVM;
    private TransportPresenter presenter;
    /**
     * Makes showFailDialog one-shot, so the timeout and a failed connect result cannot stack two
     * dialogs.
     */
    private boolean showDialog = true;
    /**
     * Set in onDestroy so the delayed timeout runnable does nothing after the activity is gone.
     */
    private boolean destory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecting_activity);

        platForm = getIntent().getStringExtra("platform");

        // The presenter gets this activity as its view and is detached and dropped in onDestroy.
        presenter = new TransportPresenter(this);
        presenter.attachView(this);

        EventBus.getDefault().register(this);
        initFindView();
        setClick();
        // Starts the timeout before any connection attempt, so it runs for every platform, not
        // only for phones.
        showFail();

        if ("phone".equals(platForm)) {
            connectingToPhone();
        }
    }

    private void connectingToPhone() {
        presenter.connect(data -> {
            // "-1" means the connection failed; any other result is treated as the remote platform
            // name.
            if (!"-1".equals(data)) {
                if ("iOS".equals(data)) {
                    ConnectionManager.getInstance().handle("700");
                } else {
                    ConnectionManager.getInstance().handle("500");
                }
            } else {
                showFailDialog();
            }
        });
    }

    private void showFail() {
        // Created in onCreate, so the runnable runs on the main thread after 20 000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destory) {
                    return;
                }
                showFailDialog();
            }
        }, 20000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {
        // The message body is not read; only the global connection state decides whether to close.
        if (RemoteServerConfig.getInstance().isConnectState()) {
            finish();
        }
    }

    private void initFindView() {
        back = findViewById(R.id.back);
        circleMiddle = findViewById(R.id.circle_middle);
        circleBiggest = findViewById(R.id.circle_biggest);
        logo = findViewById(R.id.circle_browser_logo);

        // Used only by tryAgain to trigger the scan menu action.
        mainMenuVM = new MainMenuVM(this, this);

        setLogo();
        initAnimator();
    }

    private void setClick() {
        back.setOnClickListener(v -> ensureExit());
    }

    private void setLogo() {
        if ("mac".equals(platForm)) {
            logo.setImageResource(R.mipmap.connected_icon_ios);
        } else if ("win".equals(platForm)) {
            logo.setImageResource(R.mipmap.connected_icon_win);
        } else if ("phone".equals(platForm)) {
            logo.setImageResource(R.mipmap.connecting_phone);
        } else {
            logo.setImageResource(R.mipmap.other_browser);
        }
    }

    private void ensureExit() {
        // Confirming disconnects by closing the screen, and cancelling leaves it open; the two
        // labels are passed as the cancel text, then the confirm text.
        SetDialogView dialog = new SetDialogView(this);
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                finish();
            }

            @Override
            public void cancel(View v) {

            }
        }, getString(R.string.dialog_disconnecting_title), getString(R.string.dialog_disconnecting_content),
                getString(R.string.cancel), getString(R.string.dialog_disconnecting_dis));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destory = true;
        // Guards against unregistering twice, since EventBus throws when unregistering a
        // subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (presenter != null) {
            presenter.dettachView();
            presenter = null;
        }
    }

    @Override
    public void show(String data) {

    }

    private void showFailDialog() {
        if (!showDialog) return;
        showDialog = false;
        SetDialogView dialog = new SetDialogView(this);
        // Both dialog buttons close the screen; retry opens the scanner again.
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                // The scanner is opened before this screen finishes, so the user ends up on the
                // scanner.
                tryAgain();
                finish();
            }

            @Override
            public void cancel(View v) {
                finish();
            }
        }, getString(R.string.dialog_connect_fail_title), getString(R.string.dialog_connect_fail_content), getString(R.string.close), getString(R.string.retry));

    }

    private void tryAgain() {
        mainMenuVM.handle(R.id.item_nav_menu_scan);
    }

    private void showSupport() {
        String url = getString(R.string.support_php);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        Intent it = new Intent(ConnectingActivity.this, WebViewActivity.class);
        it.putExtras(bundle);
        startActivity(it);
    }

    private void initAnimator() {
        // The middle ring grows from 1x to 1.827x while fading, and the biggest ring picks up at
        // 1.827x and grows to 2.315x, so together they look like one ring spreading out; -1 is
        // Animation.INFINITE.
        circlrAnimator(circleMiddle, 1f, 1.827f, 0.2f, 0.02f, 2000, -1);
        circlrAnimator(circleBiggest, 1.827f, 2.315f, 0.2f, 0f, 2000, -1);
    }

    private AnimationSet circlrAnimator(View circle, float scaleStart, float scaleEnd, float alphaStart, float alphaEnd, int durationTime, int repeatTimes) {
        // Both axes scale around the view's centre (0.5, 0.5 relative to itself), so the ring
        // stays centred on the logo.
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleStart, scaleEnd, scaleStart, scaleEnd
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(durationTime);
        scaleAnimation.setRepeatCount(repeatTimes);
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
        alphaAnimation.setDuration(durationTime);
        alphaAnimation.setRepeatCount(repeatTimes);
        // true makes both animations share the set's interpolator, so scale and fade move in step.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        circle.startAnimation(animationSet);
        return animationSet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of closing; returning false leaves the key unhandled,
        // and every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ensureExit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
