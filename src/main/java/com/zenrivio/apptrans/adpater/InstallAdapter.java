/*
 * Shows install-history entries in a ListView, kept newest first by creation time, and runs a
 * one-at-a-time install queue over them. An entry moves from WAIT_INSTALL to INSTALLING through
 * getCurrentInstallItem or getNextInstallItem. It then moves to INSTALLED or FAILED_INSTALL
 * through getNextInstallItem or lastInstallingChange. A selection mode, entered and left by long
 * clicks or setSelected, switches row clicks from open or install to toggling a check box. Events
 * go to the host through CallBack, which must be set before any data change or click because it is
 * used without a null check.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.base.SimpleAdapter;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.apptrans.thumbnail.ThumbnailManager;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallAdapter extends SimpleAdapter<AppHistoryBean> implements View.OnLongClickListener {

    private CallBack callBack;
    /**
     * True while selection mode is on; getView shows the check boxes only then.
     */
    private boolean selected;

    public InstallAdapter(Context context, List<AppHistoryBean> data) {
        super(context, data);
        sortTime();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
        // Reports emptiness at once so the host can set its empty state before any data change.
        callBack.emptyData(data.size() == 0);
    }

    @Override
    public void onClick(View v) {
        // The tag is the position written in getView on each bind, so recycled rows and their type
        // button report the current item.
        int position = (Integer) v.getTag();
        if (!selected) {
            if (this.getItem(position).getAppType() == AppHistoryBean.AppType.INSTALLED) {
                callBack.open(position);
            } else {
                callBack.install(position);
            }
        } else {
            this.getItem(position).setSelected(!this.getItem(position).isSelected());
            // Unchecking the last checked item leaves selection mode and tells the host.
            if (this.getSelectedItems().size() == 0) {
                selected = false;
                callBack.manage(position, false);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * A long click enters selection mode with the pressed item selected, or leaves the mode,
     * clearing every selection.
     */
    @Override
    public boolean onLongClick(View v) {
        int position = (Integer) v.getTag();
        if (this.selected) {
            setSelected(false);
            return true;
        }
        this.selected = !this.selected;
        callBack.manage(position, this.selected);
        this.getItem(position).setSelected(!this.getItem(position).isSelected());
        notifyDataSetChanged();
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        // Listeners are attached only when a row is inflated; reused rows keep them and read the
        // position from the tag.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.adapter_install, parent, false);
            contentView.setOnLongClickListener(this);
            contentView.setOnClickListener(this);
            contentView.findViewById(R.id.type).setOnClickListener(this);
        }
        ThumbnailManager.getInstance().display((ImageView) contentView.findViewById(R.id.icon), this.getItem(position).getName(), this.getItem(position).getPath(), this.getItem(position).getPackageName(), DensityUtils.dp2px(50), DensityUtils.dp2px(50));

        ((TextView) contentView.findViewById(R.id.name)).setText(this.getItem(position).getName());
        ((TextView) contentView.findViewById(R.id.size)).setText(FileSizeFormatUtil.format(this.getItem(position).getSize()));
        // The type label follows the state: waiting, installing, installed or failed. The button
        // is disabled while INSTALLING, so it takes no clicks then.
        AppHistoryBean.AppType appType = this.getItem(position).getAppType();

        ((TextView) contentView.findViewById(R.id.type)).setText(
                //等待安装
                appType == AppHistoryBean.AppType.WAIT_INSTALL ? R.string.install :
                        //正在安装
                        appType == AppHistoryBean.AppType.INSTALLING ? R.string.installing :
                                //安装成功
                                appType == AppHistoryBean.AppType.INSTALLED ? R.string.hight_permission_settings_tips :
                                        //安装失败
                                        R.string.install_failed);
        ((TextView) contentView.findViewById(R.id.type)).setEnabled(appType != AppHistoryBean.AppType.INSTALLING);

        contentView.findViewById(R.id.check_box).setVisibility(selected ? View.VISIBLE : View.GONE);
        ((CheckBox) contentView.findViewById(R.id.check_box)).setChecked(this.getItem(position).isSelected());
        // Tags are rewritten on every bind because a recycled view may have held another position.
        contentView.setTag(position);
        contentView.findViewById(R.id.type).setTag(position);
        return contentView;
    }

    /**
     * Returns the item already INSTALLING if there is one. Otherwise the first WAIT_INSTALL item in
     * the list (the newest waiting one after sorting) is marked INSTALLING and returned.
     * Returns null when the list is empty or nothing is waiting.
     */
    public AppHistoryBean getCurrentInstallItem() {
        // Starts true and flips to false at the first WAIT_INSTALL entry, so later waiting entries
        // are ignored.
        boolean hasWaitInstallApp = true;
        AppHistoryBean value = null;
        AppHistoryBean waitInstallItem = null;
        for (AppHistoryBean app : data) {
            if (app.getAppType() == AppHistoryBean.AppType.INSTALLING) {
                return app;
            } else if (app.getAppType() == AppHistoryBean.AppType.WAIT_INSTALL && hasWaitInstallApp) {
                hasWaitInstallApp = false;
                waitInstallItem = app;
            }
        }
        if (data.size() > 0 && !hasWaitInstallApp) {
            value = waitInstallItem;
        }
        if (value != null) {
            // Example: for [A WAIT, B WAIT] with nothing installing, A becomes INSTALLING and is
            // returned while B stays waiting. No notifyDataSetChanged is called here, so the label
            // changes at the next refresh.
            int position = data.indexOf(value);
            data.get(position).setAppType(AppHistoryBean.AppType.INSTALLING);
        }
        for (AppHistoryBean app : data) {
            LogMessagerUtil.debug(this.getClass(), "getNextInstallItem" + app.toString());
        }
        return value;
    }

    /**
     * Marks bean INSTALLED or FAILED_INSTALL, then starts the first waiting entry and returns it,
     * or null if none is waiting. bean must be in the list, or indexOf gives -1 and get throws.
     * Example: [A INSTALLING, B WAIT, C WAIT] with installed true leaves A INSTALLED and B
     * INSTALLING, and returns B.
     */
    public AppHistoryBean getNextInstallItem(AppHistoryBean bean, boolean installed) {
        int currentItemIndex = data.indexOf(bean);
        AppHistoryBean.AppType newAppType = installed ? AppHistoryBean.AppType.INSTALLED : AppHistoryBean.AppType.FAILED_INSTALL;
        data.get(currentItemIndex).setAppType(newAppType);
        for (AppHistoryBean app : data) {
            LogMessagerUtil.debug(this.getClass(), "getNextInstallItem" + app.toString());
        }
        int returnIndex = -1;
        for (AppHistoryBean app : data) {
            if (app.getAppType() == AppHistoryBean.AppType.WAIT_INSTALL) {
                returnIndex = data.indexOf(app);
                data.get(returnIndex).setAppType(AppHistoryBean.AppType.INSTALLING);
                return app;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call; in onClick its size decides when selection mode ends.
     */
    public List<AppHistoryBean> getSelectedItems() {
        List<AppHistoryBean> value = new ArrayList<>();
        for (AppHistoryBean app : data) {
            if (app.isSelected()) {
                value.add(app);
            }
        }
        return value;
    }

    /**
     * Resolves entries left INSTALLING by asking the system whether their package now exists:
     * present gives INSTALLED, absent gives FAILED_INSTALL.
     */
    public void lastInstallingChange() {
        for (AppHistoryBean app : data) {
            if (app.getAppType() == AppHistoryBean.AppType.INSTALLING) {
                app.setAppType(SystemUtils.isAppExist(context, app.getPackageName()) ? AppHistoryBean.AppType.INSTALLED : AppHistoryBean.AppType.FAILED_INSTALL);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<AppHistoryBean> data) {
        // Keeps the passed list itself and sorts it in place, so the caller's list is reordered
        // too.
        this.data = data;
        sortTime();//对数据进行排序
        notifyDataSetChanged();
        callBack.emptyData(data.size() == 0);
    }

    @Override
    public void addData(List<AppHistoryBean> data) {
        // The re-sort places the appended entries by creation time.
        this.data.addAll(data);
        sortTime();
        notifyDataSetChanged();
        callBack.emptyData(this.data.size() == 0);
    }

    private void sortTime() {
        Collections.sort(data, (p1, p2) -> {
            // The arguments are swapped to sort in descending order. For p1 created at 5 and p2 at
            // 9, the compare returns 1, so the entry created at 9 comes first. Ties return 0, and
            // because Collections.sort is stable, equal times keep their current order.
            int flag = Long.compare(p2.getCreateTime(), p1.getCreateTime());
            if (flag == 0) {
                flag = Long.compare(p2.getCreateTime(), p1.getCreateTime());
            }
            return flag;
        });
    }

    @Override
    public  void addData(AppHistoryBean value,ListView listView){
        data.add(value);
        getView(data.indexOf(value),null,listView);
        // Sorting after the append means the new entry ends up placed by its createTime, not at
        // the end.
        sortTime();//对数据进行排序
        notifyDataSetChanged();
        callBack.emptyData(data.size() == 0);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // manage always reports position 0 here because no single row caused the change.
        callBack.manage(0, selected);
        if (!selected) {
            for (AppHistoryBean app : data) {
                // Leaving selection mode clears every check, so the next selection starts empty.
                app.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The host implements it. install and open get the list position of the tapped row, manage
     * reports entering or leaving selection mode, and emptyData reports whether the list is empty.
     */
    public interface CallBack {
        void install(int position);

        void open(int position);

        void manage(int position, boolean show);

        void emptyData(boolean hide);
    }
}
