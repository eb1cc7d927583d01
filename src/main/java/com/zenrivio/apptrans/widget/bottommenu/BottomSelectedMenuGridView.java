/*
 * A bottom action bar that slides up to offer actions on a selection. Construction inflates the
 * layout, fills a four-column grid with delete, move, rename and share entries, and then hides the
 * bar. A tap on a grid cell is mapped by the entry's icon resource to a method of the registered
 * CallBack, but only while that entry is enabled. The setXxxEnable methods toggle entries and
 * force a rebind, which dims disabled ones. Showing and hiding go through setVisibility, which
 * animates a vertical slide.
 */
package com.zenrivio.apptrans.widget.bottommenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.base.SimpleAdapter;
import com.zenrivio.apptrans.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectedMenuGridView extends ConstraintLayout {
    private Context context;
    private CallBack callBack;
    /**
     * Slide distance in pixels for setVisibility; it is fixed on the first visibility change and
     * reused after that.
     */
    private int animHeight;
    private TextView cancel;
    private List<MenuGridViewData> menuGridViewData;
    private GridView gridView;

    /**
     * Read from the view's styled attributes in initView; it stays 0 when no attributes are given.
     */
    private int menuType = 0;

    public BottomSelectedMenuGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomSelectedMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomSelectedMenuGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.explore_all_bottomgroup_selected, this);
        gridView = findViewById(R.id.grid_view);
        cancel = findViewById(R.id.cancel);
        // Cancel starts the slide-out before telling the callback, so the callback runs while the
        // bar is still moving.
        cancel.setOnClickListener(v -> {
            setVisibility(GONE);
            if (callBack != null) {
                callBack.cancel();
            }
        });
        gridView.setNumColumns(4);
        if (attrs != null) {
            // Index 0 is the first attribute of the BottomSelectedMenuGridView styleable; a
            // missing value yields 0.
            menuType = getContext().obtainStyledAttributes(attrs, R.styleable.BottomSelectedMenuGridView).getInt(0, 0);
        }
        menuGridViewData = new ArrayList<>();

        // The order of these entries sets the grid order: four entries in four columns make one
        // row.
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.delete), R.mipmap.toolbar_del));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.move), R.mipmap.toolbar_move));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.rename), R.mipmap.toolbar_rename));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.share), R.mipmap.toolbar_share));

        gridView.setAdapter(new MenuGridViewAdapter(context, menuGridViewData));

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The tag is the entry that getView stored for this cell, so the clicked item comes
            // from the view and not from the position.
            MenuGridViewData data = (MenuGridViewData) view.getTag();

            if (data.isEnable() && callBack != null) {
                // Dispatch keys on the icon resource id, so each entry's icon must stay unique and
                // match one of these cases.
                switch (data.getImgId()) {
                    case R.mipmap.toolbar_del:
                        callBack.delete();
                        break;
                    case R.mipmap.icon_in_morefragment_share:
                        callBack.createFlyShare();
                        break;
                    case R.mipmap.toolbar_share:
                        callBack.share();
                        break;
                    case R.mipmap.toolbar_rename:
                        callBack.rename();
                        break;
                    case R.mipmap.toolbar_tv:
                        callBack.playTV();
                        break;
                    case R.mipmap.toolbar_move:
                        callBack.moveFile();
                        break;

                }
            }
        });

        // At construction the view is still visible and not laid out, so getHeight is 0 and this
        // call slides out by 90dp. The bar becomes GONE only when that 200 ms animation ends, and
        // animHeight stays 90dp from then on.
        setVisibility(GONE);
    }

    /**
     * Updates every entry that carries the rename icon and rebinds the grid so getView applies the
     * new alpha. A disabled entry stays in the grid, but its clicks are ignored.
     */
    public void setRenameEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_rename) {
                data.setEnable(enable);
                ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void setMoveFileEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_move) {
                data.setEnable(enable);
                ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }


    public void setPlayTVEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_tv) {
                data.setEnable(enable);
                ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void setShareEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_share) {
                data.setEnable(enable);
                ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds each entry to a cell layout, inflating a new cell only when no recycled view is passed
     * in.
     */
    private class MenuGridViewAdapter extends SimpleAdapter<MenuGridViewData> {

        public MenuGridViewAdapter(Context context, List<MenuGridViewData> dataList) {
            super(context, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bottom_selected_menu_layout, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.img)).setImageResource(data.get(position).getImgId());
            ((TextView) convertView.findViewById(R.id.name)).setText(data.get(position).getName());

            // With more than four entries the grid wraps to extra rows and cells get larger
            // padding. The current four entries take the 4dp branch.
            if (data.size() > 4) {
                convertView.findViewById(R.id.img).setPadding(0, DensityUtils.dp2px(10), 0, DensityUtils.dp2px(4));
                convertView.findViewById(R.id.name).setPadding(0, 0, 0, DensityUtils.dp2px(10));
            } else {
                convertView.findViewById(R.id.img).setPadding(0, DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4));
                convertView.findViewById(R.id.name).setPadding(0, 0, 0, DensityUtils.dp2px(4));
            }
            // Disabled entries draw at half opacity, and the click listener also checks isEnable,
            // so dimming and blocking go together.
            convertView.findViewById(R.id.img).setAlpha(data.get(position).isEnable() ? 1 : 0.5f);
            convertView.findViewById(R.id.name).setAlpha(data.get(position).isEnable() ? 1 : 0.5f);

            // An entry with the more icon always draws fully opaque, whatever its enabled flag.
            if (data.get(position).getImgId() == R.mipmap.toolbar_more) {
                convertView.findViewById(R.id.img).setAlpha(1f);
                convertView.findViewById(R.id.name).setAlpha(1f);
            }
            // The tag is set on every bind, recycled views included, so it always matches the
            // current position.
            convertView.setTag(data.get(position));
            return convertView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Skipping an unchanged value avoids replaying the slide and stacking animators on
        // repeated calls.
        if (getVisibility() == visibility) {
            return;
        }
        if (animHeight == 0) {
            animHeight = getHeight();
        }
        if (animHeight <= 0) {
            animHeight = DensityUtils.dp2px(90);
        }

        // Example: showing with animHeight of 90dp moves translationY from 90dp to 0. Hiding moves
        // it from 0 to 90dp, pushing the bar below its resting place.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", visibility == VISIBLE ? animHeight : 0, visibility == VISIBLE ? 0 : animHeight);
        translationY.setDuration(200);
        translationY.setInterpolator(new AccelerateDecelerateInterpolator());
        translationY.start();
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // For a hide, the real visibility change waits until the slide ends, so the bar
                // stays drawn while it moves out.
                BottomSelectedMenuGridView.super.setVisibility(visibility);
            }
        });
        // Becoming visible must happen before the slide-in so the animation is seen
        if (visibility == VISIBLE) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Every method has an empty default, so a listener overrides only the actions it handles.
     */
    public interface CallBack {
        default void delete() {

        }

        default void share() {

        }

        default void rename() {

        }

        default void playTV() {

        }

        default void moveFile() {

        }

        default void createFlyShare() {

        }

        default void cancel() {

        }
    }
}
