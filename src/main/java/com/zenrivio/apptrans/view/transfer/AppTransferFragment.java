/*
 * Runs the home transfer screen, which switches between a scan-to-connect state and a connected
 * state and stretches when its background is dragged. initView caches the views, initListener
 * attaches the drag handler and initData registers the fragment with EventBus. A tap on the scan
 * button opens the QR activity or, when RemoteServerConfig reports a live connection, the client
 * transfer activity; the disconnect button asks for confirmation before calling CConnectModel.
 * changeConnected rewrites texts, icons and visibility, guarded by the connected field so only
 * real state changes are applied.
 */
package com.zenrivio.apptrans.view.transfer;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.apptransport.TransferDeviceData;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.view.connect.MyQrActivity;
import com.zenrivio.apptrans.view.fragment.BaseFragment;
import com.zenrivio.apptrans.view.viewinterface.ITransferView;
import com.zenrivio.apptrans.widget.SetDialogView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppTransferFragment extends BaseFragment implements ITransferView<List<TransferHistoryBean>> {

    /**
     * Touch target for the elastic drag effect.
     */
    private LinearLayout backgroundView;
    private View headView;
    private View footView;
    /**
     * Y position of the last DOWN or UP/CANCEL event; MOVE measures the drag from it.
     */
    private float touchY;
    private TextView description;
    private TextView title;
    private View scanDescription;
    private View shareLink;
    private View disconnectBg;
    /**
     * Last state applied by changeConnected; it starts false, so a first call with false changes
     * nothing and the views keep their inflated state.
     */
    private boolean connected;

    private TextView scanQrCode;

    @Override
    protected void initData(View view) {
        // Makes the @Subscribe onEvent method below receive ConnectEventMessage posts on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener(View view) {
        // elaTouch returns true for every event, so the background consumes all its touches.
        backgroundView.setOnTouchListener((v, event) -> elaTouch(event));
    }

    /**
     * Dragging down grows headView and dragging up grows footView, each by one fifth of the
     * distance. On release or cancel both animate back to 0. Returning true consumes every event,
     * so MOVE and UP keep arriving here.
     */
    private boolean elaTouch(MotionEvent event) {
        int moveFactor = 5;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The cast applies to the difference before the integer division: a downward drag
                // of 103.6 px gives 103 / 5 = 20 px for headView and -20 for footView, which is
                // skipped.
                int tempHeadHeight = (int) (event.getY() - touchY) / moveFactor;
                int tempFootHeight = (int) (touchY - event.getY()) / moveFactor;
                // Only positive heights are written, so a drag shrinking back from 9 px to 4 px
                // leaves the height at 1 px (4 / 5 = 0 is not written) until release animates it
                // to 0.
                if (tempHeadHeight > 0) {
                    headView.getLayoutParams().height = tempHeadHeight;
                    headView.requestLayout();
                }
                if (tempFootHeight > 0) {
                    footView.getLayoutParams().height = tempFootHeight;
                    footView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both views animate from their current height to 0 over 300 ms at constant speed,
                // sharing one LinearInterpolator instance.
                ValueAnimator headAnimator = ValueAnimator.ofInt(headView.getLayoutParams().height, 0);
                TimeInterpolator interpolator = new LinearInterpolator();
                headAnimator.setInterpolator(interpolator); //设置插值器
                headAnimator.setDuration(300);
                headAnimator.addUpdateListener(animation -> {
                    int curValue = (int) animation.getAnimatedValue();
                    headView.getLayoutParams().height = curValue;
                    headView.requestLayout();
                });
                headAnimator.start();
                ValueAnimator footAnimator = ValueAnimator.ofInt(footView.getLayoutParams().height, 0);
                footAnimator.setInterpolator(interpolator); //设置插值器
                footAnimator.setDuration(300);
                footAnimator.addUpdateListener(animation -> {
                    int curValue = (int) animation.getAnimatedValue();
                    footView.getLayoutParams().height = curValue;
                    footView.requestLayout();
                });
                footAnimator.start();
                // Resets the reference so a MOVE arriving before the next DOWN measures from the
                // release point.
                touchY = event.getY();
                break;
        }
        return true;
    }

    @Override
    public void show(List<TransferHistoryBean> transferHistoryBeans) {

    }

    @Override
    public void showAllGroupByUser(Map<String, TransferDeviceData> transferDeviceDataMap) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        backgroundView = (LinearLayout) findViewById(R.id.background_view);
        headView = findViewById(R.id.head_view);
        footView = findViewById(R.id.foot_view);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        scanDescription = findViewById(R.id.scan_description);
        shareLink = findViewById(R.id.share_link);
        // The two ids looked up with the extra true argument are the ones onClick handles; the
        // scan button's view is not kept in a field.
        findViewById(R.id.scan_qr_code_bg, true);
        disconnectBg = findViewById(R.id.disconnect_bg, true);

        scanQrCode = (TextView) findViewById(R.id.scan_qr_code);

    }

    /**
     * Confirm disconnects through CConnectModel; cancel does nothing here.
     */
    private void disconnectDialog() {
        new SetDialogView(getContext()).setDialog(getContext(), new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                disConnect();
            }

            @Override
            public void cancel(View view) {

            }
        },
                getString(R.string.dialog_disconnect_normal_title),
                getString(R.string.dialog_disconnect_normal_content),
                getString(R.string.cancel),
                getString(R.string.dialog_disconnect_normal_diaconnect));
    }

    private void launchClientTransferUI() {
        // Returns without starting the activity while MainApplication.permissionActivityRunning is
        // set.
        if (MainApplication.permissionActivityRunning){
            return;
        }
        Intent intent = new Intent(getContext(), ClientWebTransferActivity.class);
        // Device name, id and platform code are read from the RemoteServerConfig singleton at
        // launch time.
        intent.putExtra("deviceName", RemoteServerConfig.getInstance().getDeviceName());
        intent.putExtra("deviceId", RemoteServerConfig.getInstance().getDeviceId());
        intent.putExtra("platformCode", RemoteServerConfig.getInstance().getPlatForm());
        startActivity(intent);
    }


    private void disConnect() {
        new CConnectModel().disConnect();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_qr_code_bg:
                // Chooses by the live connection flag in RemoteServerConfig, not by the connected
                // field that changeConnected keeps, so the target screen follows the real
                // connection even if the button's label lags.
                if (!RemoteServerConfig.getInstance().isConnectState()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyQrActivity.class);
                    intent.putExtra("result", true);
                    startActivity(intent);
                } else {
                    launchClientTransferUI();
                }
                break;
            case R.id.disconnect_bg:
                disconnectDialog();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as handled.
        return true;
    }

    /**
     * 是否连接
     *
     * @param isConnected 是否连接
     * @param deviceName  连接的设备名
     */
    public void changeConnected(boolean isConnected, String deviceName) {
        // Skips repeated calls with the same state, so the views are rewritten only on a real
        // change.
        if (connected == isConnected) {
            return;
        }
        connected = isConnected;
        // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift when
        // the state flips.
        scanDescription.setVisibility(isConnected ? View.INVISIBLE : View.VISIBLE);
        shareLink.setVisibility(isConnected ? View.INVISIBLE : View.VISIBLE);
        disconnectBg.setVisibility(isConnected ? View.VISIBLE : View.INVISIBLE);

        // Wraps the name in 【】 brackets, so "Tab" is shown as "【Tab】"; the title shows it only
        // when connected.
        deviceName = "【" + deviceName + "】";
        title.setText(isConnected ? deviceName : getString(R.string.welcome));
        description.setText(isConnected ? R.string.description_connected : R.string.apptrans_description);

        // setBounds is required because setCompoundDrawables draws with the drawable's own bounds,
        // which a freshly loaded drawable lacks; here they are its minimum width and height.
        Drawable drawable = getResources().getDrawable(isConnected ? R.mipmap.home_button_transfer : R.mipmap.home_button_scan);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scanQrCode.setCompoundDrawables(drawable, null, null, null);
        scanQrCode.setText(isConnected ? R.string.goto_transfer : R.string.drawer_scan);
    }

    /**
     * Must stay public and annotated, because EventBus looks up such methods when initData calls
     * register and refuses a subscriber that has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    protected int setContentView() {
        // Layout that initView takes its views from.
        return R.layout.transfer_fragment;
    }
}
