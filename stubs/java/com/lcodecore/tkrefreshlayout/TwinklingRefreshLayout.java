// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout, not served): the explore tab's pull container.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child. Nobody listens for refresh or load-more here, so those switches are
 * only kept; over-scroll turns the child's over-scroll glow on or off.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike TwinklingRefreshLayout, nothing here pulls, refreshes or bounces; over-scroll only
     * sets the over-scroll mode of each child present at the time of the call.
     */
    public void setEnableOverScroll(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOverScrollMode(enable ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
        }
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }
}
