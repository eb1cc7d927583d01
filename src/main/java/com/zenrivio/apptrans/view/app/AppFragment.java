/*
 * Shows the received apps stored under the "app_list" preference key and installs them one at a
 * time. An AppListEventMessage, or an AppFragmentEventMessage turned into one, reloads the list
 * after 500 ms and starts installing if no install run is under way. Each install attempt raises
 * the item's install count and posts an AppInstallOrUnInstallEventMessage with the item's path.
 * When the fragment resumes during an install run, getInstallBean retries the current item once or
 * moves on to the next one. The delete button in the activity slides in and out for manage mode,
 * and dragging on the background stretches the head or foot view, which springs back on release.
 */
package com.zenrivio.apptrans.view.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.InstallAdapter;
import com.zenrivio.apptrans.eventbus.AppFragmentEventMessage;
import com.zenrivio.apptrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.apptrans.eventbus.AppListEventMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.fragment.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppFragment extends BaseFragment {

    private InstallAdapter installAdapter;
    private ListView listView;

    /**
     * Set true by the first startInstall call; nothing in this class sets it back to false, so
     * later list events only reload the list and onResume keeps checking installs.
     */
    private boolean installing = false;
    private String installPath;

    private View footView;
    private View headView;
    private LinearLayout backgroundView;

    /**
     * The Y position of the last ACTION_DOWN or ACTION_UP, used as the origin for the stretch
     * distance in elaTouch.
     */
    private float touchY;

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initData(View view) {
        EventBus.getDefault().register(this);
        initWidget();
    }

    /**
     * Slide distance for the delete button, measured once and then cached; zero means not yet
     * measured.
     */
    private int animHeight = 0;

    private void initWidget() {
        listView = (ListView) findViewById(R.id.list_view);

        // Removes the checked items from the adapter's list, saves the rest under "app_list" so
        // the removal survives a reload, and gives the list back to the adapter.
        getActivity().findViewById(R.id.delete_button).setOnClickListener(v -> {
            List<AppHistoryBean> selectedItems = installAdapter.getSelectedItems();
            if (installAdapter == null || selectedItems.size() <= 0) {
                return;
            }

            List<AppHistoryBean> data = installAdapter.getData();
            data.removeAll(selectedItems);
            SavePreference.saveDataList(getContext(), "app_list", data);
            installAdapter.setData(data);
        });

        // The adapter starts from the saved list, the same list reload and onEvent read later.
        List<AppHistoryBean> dataList = SavePreference.getDataList(getContext(), "app_list", AppHistoryBean.class);
        installAdapter = new InstallAdapter(getContext(), dataList);
        installAdapter.setCallBack(new InstallAdapter.CallBack() {
            @Override
            public void install(int position) {
                startInstall();
            }

            @Override
            public void emptyData(boolean isEmpty) {
                Guideline v = (Guideline) findViewById(R.id.no_data_guide);
                // When the list is empty, the no-data guide sits at 60% of the parent's height;
                // otherwise it sits at -20%, above the top edge.
                float percent = isEmpty ? 0.6f : -0.2F;
                v.setGuidelinePercent(percent);

                // The toggle only hides the button when it is currently visible, so an emptied
                // list leaves manage mode rather than opening it.
                if (isEmpty) {
                    View deleteButton = getActivity().findViewById(R.id.delete_button);
                    if (deleteButton.getVisibility() == View.VISIBLE) {
                        showOrHiddenManageMenu();
                    }
                }
            }

            @Override
            public void manage(int position, boolean open) {
                // Ignores position and open and flips the current state, so each manage callback
                // toggles the menu.
                showOrHiddenManageMenu();
            }

            @Override
            public void open(int position) {
                AppHistoryBean item = (AppHistoryBean) installAdapter.getItem(position);
                SystemUtils.openApp(MainApplication.getContext(), item.getPackageName());
            }
        });
        listView.setAdapter(installAdapter);
    }

    private void showOrHiddenManageMenu() {
        View deleteButton = getActivity().findViewById(R.id.delete_button);
        // Visibility is flipped before the animation, so the values below read the new state.
        deleteButton.setVisibility(deleteButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);


        if (animHeight == 0) {
            animHeight = deleteButton.getHeight();
        }

        // A button that has not been laid out reports height 0, so 52 dp is used as a fallback.
        if (animHeight <= 0) {
            animHeight = DensityUtils.dp2px(52);
        }


        // If the button just became visible, it moves from animHeight down to 0 (slides up into
        // place); otherwise it moves from 0 to animHeight. For example, with animHeight 150 px,
        // showing animates translationY 150 to 0 over 200 ms.
        Animator showAnim = ObjectAnimator.ofFloat(deleteButton, "translationY", deleteButton.getVisibility() == View.VISIBLE ? animHeight : 0, deleteButton.getVisibility() == View.VISIBLE ? 0 : animHeight);
        showAnim.setDuration(200);
        showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnim.start();
    }


    @Override
    protected void initListener(View view) {
        // Uses backgroundView, so it relies on initView having already found that view.
        backgroundView.setOnTouchListener((v, event) -> elaTouch(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode the first key press only clears the selection and returns false;
        // otherwise it returns true.
        if (installAdapter.isSelected()) {
            installAdapter.setSelected(false);
            return false;
        }

        return true;
    }

    /**
     * Returns true for every event, which consumes the gesture so that MOVE and UP events keep
     * arriving after DOWN.
     */
    private boolean elaTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float ty = event.getY();
                // The cast applies to the difference before the integer divide, so the view grows
                // by one fifth of the drag. Example: down at 100, move to 350 gives headHeight
                // 250/5 = 50 and footHeight -50, so only the head grows; dragging upward does the
                // reverse.
                int headHeight = (int) (ty - touchY)/5;
                int footHeight= (int) (touchY - event.getY())/5;
                if (headHeight>0) {
                    ViewGroup.LayoutParams lp = headView.getLayoutParams();
                    lp.height = headHeight;
                    headView.requestLayout();
                }
                if (footHeight>0) {
                    ViewGroup.LayoutParams flp = footView.getLayoutParams();
                    flp.height = footHeight;
                    footView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, both views shrink from their current height to 0 over 300 ms, each
                // driven by its own animator.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(headView.getLayoutParams().height,0);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(animation -> {
                    int currentAnimationValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = headView.getLayoutParams();
                    lp.height = currentAnimationValue;
                    headView.requestLayout();
                });
                valueAnimator.start();
                ValueAnimator footAnimator = ValueAnimator.ofInt(footView.getLayoutParams().height,0);
                footAnimator.setInterpolator(new LinearInterpolator());
                footAnimator.setDuration(300);
                footAnimator.addUpdateListener(animation -> {
                    int currentAnimationValue = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = footView.getLayoutParams();
                    lp.height = currentAnimationValue;
                    footView.requestLayout();
                });
                footAnimator.start();
                touchY = event.getY();
                break;

        }

        return true;
    }

    /**
     * Runs on the main thread and ignores messages while the fragment is not visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppListEventMessage eventMessage) {
        if (!isVisible())
            return;

        if (installAdapter != null) {
            // Rereads the saved list after 500 ms instead of right away.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<AppHistoryBean> dataList = SavePreference.getDataList(MainApplication.getContext(), "app_list", AppHistoryBean.class);
                    installAdapter.setData(dataList);
                }
            }, 500);
        }
        if (!installing) {
            startInstall();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppFragmentEventMessage message) {
        // The install path is copied across, but the handler it goes to never reads it, so both
        // message types have the same effect.
        AppListEventMessage eventMessage = new AppListEventMessage();
        eventMessage.setInstallPath(message.getInstallPath());
        onEvent(eventMessage);
    }

    /**
     * Shows the list as stored under "app_list", to which a received app was added.
     */
    public void reload() {
        if (installAdapter != null) {
            installAdapter.setData(SavePreference.getDataList(MainApplication.getContext(), "app_list", AppHistoryBean.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only acts during an install run. If the saved list has changed size, it is given to the
        // adapter after 500 ms; then the next install attempt is chosen.
        if (installAdapter != null && installing) {
            List<AppHistoryBean> dataList = SavePreference.getDataList(MainApplication.getContext(), "app_list", AppHistoryBean.class);
            if (dataList.size() != installAdapter.getData().size()) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installAdapter.setData(dataList);
                    }
                }, 500);
            }
            checkInstall();
        }
    }

    private void checkInstall() {
        AppHistoryBean installBean = getInstallBean();
        // Refreshes the rows whether or not another item is to be installed.
        installAdapter.notifyDataSetChanged();
        if (installBean != null) {
            sendInstallEventBusMsg(installBean);
        }
    }

    private void sendInstallEventBusMsg(AppHistoryBean installBean) {
        // Finds the adapter's own copy with indexOf, which uses equals, and raises its count;
        // getInstallBean reads that count to cap attempts at two.
        int indexOfBean = installAdapter.getData().indexOf(installBean);
        installAdapter.getData().get(indexOfBean).setInstallCount(installAdapter.getData().get(indexOfBean).getInstallCount() + 1);
        LogMessagerUtil.debug(getClass(), "SendInstallEventBusMsg " + installBean.toString());

        AppInstallOrUnInstallEventMessage message = new AppInstallOrUnInstallEventMessage();
        message.setInstall(true);
        message.setPathOrPackageName(installBean.getPath());
        EventBusSendMsg.post(message);
    }

    private void startInstall() {
        // Marks an install run, then asks the adapter for its current item; nothing is sent when
        // it returns null.
        if (!installing) {
            installing = true;
        }

        AppHistoryBean installBean = installAdapter.getCurrentInstallItem();
        installAdapter.notifyDataSetChanged();
        if (installBean != null) {
            sendInstallEventBusMsg(installBean);
        }
    }

    /**
     * Returns the current item if it was tried once and is still not installed,
     * otherwise advances to the next item that has been tried fewer than two times.
     */
    private AppHistoryBean getInstallBean() {
        AppHistoryBean currBean = installAdapter.getCurrentInstallItem();
        if (currBean == null) {
            return null;
        }

        // First attempt made but the app is still missing: the same item is returned for its
        // second attempt.
        if (currBean.getInstallCount() == 1 && !SystemUtils.isAppExist(getActivity(), currBean.getPackageName())) {
            return currBean;
        }

        do {
            Context context = getActivity();
            String packageName = currBean.getPackageName();
            boolean isExist = SystemUtils.isAppExist(context, packageName);
            // Tells the adapter whether the current app is now installed and takes the item it
            // picks next. Items already tried two or more times are skipped until one with fewer
            // attempts or null turns up.
            currBean = installAdapter.getNextInstallItem(currBean, isExist);
        } while (currBean != null && currBean.getInstallCount() >= 2);

        return currBean;
    }


    @Override
    protected void initView(View view) {
        backgroundView = (LinearLayout) findViewById(R.id.background_view);
        headView = findViewById(R.id.head_view);
        footView = findViewById(R.id.foot_view);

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
    protected int setContentView() {
        return R.layout.fragment_app;
    }

}
