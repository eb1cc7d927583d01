/*
 * Inflates the drawer layout into this view and makes the view the click listener of four of its
 * items. Every tap forwards only the tapped view's id to a MainMenuVM built from the hosting
 * context, then calls the registered callback's close. The context must be an Activity, and
 * setCallBack must be called before the first tap, because onClick uses callBack without a null
 * check.
 */
package com.zenrivio.apptrans.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.viewmodel.connect.MainMenuVM;

/**
 * Drawer panel. A tap on the about, my QR code, feedback or recommend item is routed to MainMenuVM
 * by view id, and then the callback closes the drawer.
 */
public class DrawerLayoutContent extends ConstraintLayout implements View.OnClickListener {
    private MainMenuVM mainMenuVM;
    private Context context;
    private CallBack callBack;

    public DrawerLayoutContent(Context context) {
        super(context);
        initView(context, null);
    }

    public DrawerLayoutContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DrawerLayoutContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.drawer_layout_content, this);
        this.context = context;
        // The cast means this view must be created with an Activity context; any other context
        // throws ClassCastException here.
        mainMenuVM = new MainMenuVM((Activity) context, context);
        findViewById(R.id.about, true);
        findViewById(R.id.my_qr_code, true);
        findViewById(R.id.feedback, true);
        findViewById(R.id.recommend_anytrans, true);
    }

    /**
     * Returns null for View.NO_ID without a lookup. Otherwise the id must exist in the inflated
     * layout when isClickLis is true, or setOnClickListener is called on null.
     */
    public final <T extends View> T findViewById(@IdRes int id, boolean isClickLis) {
        if (id == View.NO_ID) {
            return null;
        } else {
            T t = findViewById(id);
            if (isClickLis) {
                t.setOnClickListener(this);
            }
            return t;
        }
    }

    @Override
    public void onClick(View v) {
        // Which action runs depends entirely on how MainMenuVM maps the id; this view does not
        // check which item was tapped.
        mainMenuVM.handleNewDraw(v.getId());
        callBack.close();
    }

    public interface CallBack {
        /**
         * The default body does nothing, so implementers that do not need to react may leave close
         * out.
         */
        default void close(){}

    }
}
