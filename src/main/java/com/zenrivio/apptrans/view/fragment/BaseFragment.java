/*
 * Inflates the layout id a subclass returns from setContentView, then hands the root to initView,
 * initData and initListener in that order. It keeps the root so the findViewById helpers can
 * search it. On destroy it unregisters from EventBus if the fragment is still registered.
 */
package com.zenrivio.apptrans.view.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the home screen's tabs. The layout from setContentView() is inflated, then initView,
 * initData and initListener run on it in that order.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment's container adds the returned view itself.
        rootView = inflater.inflate(setContentView(), container, false);
        initView(rootView);
        initData(rootView);
        initListener(rootView);
        return rootView;
    }

    protected abstract int setContentView();

    protected abstract void initView(View view);

    protected abstract void initData(View view);

    protected abstract void initListener(View view);

    /**
     * Valid only after onCreateView has set rootView; before that rootView is null.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * With setClick true, the view's clicks go to this fragment's onClick.
     */
    public View findViewById(int id, boolean setClick) {
        View view = rootView.findViewById(id);
        if (setClick) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * The back key on this tab. True means the tab did not handle it, so MainActivity may exit.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Subclasses register with EventBus in initData; they are unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first, so fragments that never registered are left alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
