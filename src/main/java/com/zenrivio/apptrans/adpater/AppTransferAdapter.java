/*
 * Adapts a list of ProgressData transfers to ListView rows that show a thumbnail, the file name, a
 * progress ring, size and speed text, and a status button. Each row keeps its position in view
 * tags, and onClick uses that to find its item. A checkbox tap flips the item's select flag,
 * updates selectCount and reports to CallBack whether every item is selected and whether the
 * delete button should show. A status-button tap is routed to retry or cancel.
 * updateItemProgressUI refreshes one visible row in place without redrawing the whole list.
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
import com.zenrivio.apptrans.thumbnail.ThumbnailManager;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.widget.CheckBox;
import com.zenrivio.apptrans.widget.RoundProgressView;
import com.zenrivio.apptrans.widget.TaskStatusButton;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.List;

public class AppTransferAdapter extends SimpleAdapter<ProgressData> {

    /**
     * Counts items whose select flag is set, as changed by checkbox taps and by selectAllMode;
     * isSelectAllMode compares it with data.size().
     */
    private int selectCount;

    /**
     * Decides whether getView shows each row's checkbox.
     */
    private boolean selectMode;

    private TaskEnum taskEnums[];

    private int maxImageSize;

    private String thumbIP;

    private CallBack callBack;


    public AppTransferAdapter(Context context, String thumbIP, List<ProgressData> list, CallBack callBack) {

        super(context, list);
        maxImageSize = DensityUtils.dp2px(40);
        this.thumbIP = thumbIP;
        this.callBack=callBack;

    }

    @Override
    public void onClick(View v) {
        // The tag holds the row position that getView wrote during the last bind.
        if (v.getId() == R.id.check_box) {
            getItem((Integer) v.getTag()).setSelect(!getItem((Integer) v.getTag()).isSelect());

            ((CheckBox) v).setChecked(getItem((Integer) v.getTag()).isSelect());
            if (getItem((Integer) v.getTag()).isSelect()) {
                selectCount++;
            } else {
                selectCount--;
            }
            // For example, with three items, checking the third gives a count of 3 and reports
            // true; unchecking one then gives 2 and reports false. Checking from 1 up to 2 also
            // reports false.
            if (selectCount == data.size()) {
                callBack.adapterSelectAllMode(true);
            }
            if (selectCount == data.size() - 1) {
                callBack.adapterSelectAllMode(false);
            }
            // The delete button stays visible while at least one item is selected.
            callBack.deleteButtonVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
        } else if (v.getId() == R.id.cancel_or_repeat) {
            // A failed row's status button retries it, as a tap on the row does; another row's
            // button cancels it.
            ProgressData progressData = getItem((Integer) v.getTag());
            if (progressData.getTaskEnum() == TaskEnum.failed) {
                callBack.retry(progressData);
            } else {
                callBack.cancel(progressData);
            }
        }
    }

    /**
     * Sets every item's flag directly; for example, true with four items gives a count of 4. It
     * then updates the delete button and redraws every row.
     */
    public void selectAllMode(boolean mode) {
        for (ProgressData progressData : data) {
            progressData.setSelect(mode);
        }
        if (mode) {
            selectCount = data.size();
        } else {
            selectCount = 0;
        }
        callBack.deleteButtonVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    /**
     * Also returns true for an empty list, because the count is then 0.
     */
    public boolean isSelectAllMode() {
       return selectCount==data.size();
    }


    /**
     * 滑动时目前只更新当前的item的进度
     */
    public void updateItemProgressUI(int pos, ListView listView) {
        // Only rows between these adapter positions have child views in the ListView.
        int itemFirstPos = listView.getFirstVisiblePosition();
        int itemLastPos = listView.getLastVisiblePosition();

        if (pos >= itemFirstPos && pos <= itemLastPos) {
            // The child index is the adapter position minus the first visible one; for example,
            // position 12 with row 10 first visible gives child 2.
            View view = listView.getChildAt(pos - itemFirstPos);
            if (view == null) {
                // When no child exists at that index, getView inflates a new row that is not added
                // to the list, so updates made to it are not shown.
                view = getView(pos, view, listView);
            }
            if (view == null) {
                return;
            }
            showTaskType(pos, view);
            // The thumbnail is refreshed here only once the transfer has succeeded.
            if (getItem(pos).getTaskEnum() == TaskEnum.succeed) {
                showThumb(pos, view);
            }
            showProgress(pos, view);
            showSpeed(pos, view);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The click listeners and the disabled cancel are set only when a row is inflated.
            // Recycled rows keep them.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_phone_transfer, parent, false);
            convertView.findViewById(R.id.check_box).setOnClickListener(this);
            convertView.findViewById(R.id.cancel_or_repeat).setOnClickListener(this);
            ((TaskStatusButton) convertView.findViewById(R.id.cancel_or_repeat)).setEnableCancel(false);
        }
        // Every bind redraws all parts of the row, because a recycled view may still show another
        // item's state.
        showThumb(position, convertView);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(getItem(position).getFileName());
        showProgress(position, convertView);
        showTaskType(position, convertView);
        showSpeed(position, convertView);
        ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(getItem(position).isSelect());
        convertView.findViewById(R.id.check_box).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Both tags are rewritten on every bind because a recycled row may now stand for a
        // different position.
        convertView.findViewById(R.id.check_box).setTag(position);
        convertView.findViewById(R.id.cancel_or_repeat).setTag(position);

        return convertView;
    }

    /**
     * 显示图标
     */
    private void showThumb(int position, View convertView) {

        String path = getItem(position).getThumbUrl();
        if (path != null && !path.startsWith("contact://") && !path.startsWith("file://")) {

            ThumbnailManager.getInstance().display(((ImageView) convertView.findViewById(R.id.file_icon)),
                    getItem(position).getFileName(),
                    null,
                    maxImageSize, maxImageSize);

        } else {
            ThumbnailManager.getInstance().display(((ImageView) convertView.findViewById(R.id.file_icon)),
                    getItem(position).getFileName(),
                    path,
                    maxImageSize, maxImageSize);

        }
    }

    /**
     * 显示进度条的速度和大小
     */
    void showSpeed(int position, View convertView) {
        // Each task state sets the size text; states not listed leave the row's texts as they
        // were.
        switch (getItem(position).getTaskEnum()) {

            case waiting:

                ((RoundProgressView) convertView.findViewById(R.id.round_progress_view)).stopAnim();

                // Shows the current size and the total length, each formatted, joined by "/".
                String currentAndTotalSize = FileSizeFormatUtil.format(getItem(position).getCurrentSize()) + "/" + FileSizeFormatUtil.format(getItem(position).getContentLength());
                ((TextView) convertView.findViewById(R.id.current_and_total_size)).setText(currentAndTotalSize);

                convertView.findViewById(R.id.file_speed).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.file_speed)).setText(R.string.cloud_transfer_waiting);
                break;

            case running:

                String currentAndTotal = FileSizeFormatUtil.format(getItem(position).getCurrentSize()) + "/" + FileSizeFormatUtil.format(getItem(position).getContentLength());
                ((TextView) convertView.findViewById(R.id.current_and_total_size)).setText(currentAndTotal);

                // getdSize is formatted with a "/s" suffix and shown as the transfer speed.
                String speed = FileSizeFormatUtil.format(getItem(position).getdSize()) + "/s";
                convertView.findViewById(R.id.file_speed).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.file_speed)).setText(speed);
                break;

            case succeed:
                convertView.findViewById(R.id.file_speed).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.current_and_total_size)).setText(FileSizeFormatUtil.format(getItem(position).getContentLength()));
                break;

            case failed:
                convertView.findViewById(R.id.file_speed).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.current_and_total_size)).setText(FileSizeFormatUtil.format(getItem(position).getCurrentSize()));
                break;

            case cancel:

                ((RoundProgressView) convertView.findViewById(R.id.round_progress_view)).stopAnim();
                ((TextView) convertView.findViewById(R.id.current_and_total_size)).setText(FileSizeFormatUtil.format(getItem(position).getCurrentSize()));

                convertView.findViewById(R.id.file_speed).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.file_speed)).setText(R.string.transfer_other_cancel);
                break;
        }
    }

    /**
     * 显示进度条显示
     */
    void showProgress(int position, View convertView) {

        // The ring is animated only while the task is running and the current size has not reached
        // the content length; in every other case the animation is stopped.
        if (getItem(position).getCurrentSize() != getItem(position).getContentLength()
                &&
                getItem(position).getTaskEnum() == TaskEnum.running
        ) {
            ((RoundProgressView) convertView.findViewById(R.id.round_progress_view)).setMaxCount(getItem(position).getContentLength());
            ((RoundProgressView) convertView.findViewById(R.id.round_progress_view)).setAnimProgress(getItem(position).getCurrentSize());
        } else {
            ((RoundProgressView) convertView.findViewById(R.id.round_progress_view)).stopAnim();
        }
    }

    /**
     * 显示任务是否成功，重试和取消按钮
     */
    void showTaskType(int position, View convertView) {

        // A succeeded task shows the success mark and hides the button with INVISIBLE, which keeps
        // its layout space; in every other state the button is given the task state to display.
        if (getItem(position).getTaskEnum() == TaskEnum.succeed) {
            convertView.findViewById(R.id.transfer_success).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.cancel_or_repeat).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.transfer_success).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.cancel_or_repeat).setVisibility(View.VISIBLE);
            ((TaskStatusButton) convertView.findViewById(R.id.cancel_or_repeat)).setTaskEnum(getItem(position).getTaskEnum());
        }
    }

    /**
     * Redraws all rows so their checkboxes appear or disappear.
     */
    public void setSelectionMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public TaskEnum[] getTaskEnums() {
        return taskEnums;
    }

    public void setTaskEnums(TaskEnum[] taskEnums) {
        this.taskEnums = taskEnums;
    }

    /**
     * Implemented by the owner of the list to act on retry, cancel and selection changes reported
     * by onClick and selectAllMode.
     */
    public interface CallBack {

        /**
         * 重试
         */
        void retry(ProgressData progressData);
        /**
         * 取消任务
         */
        void cancel(ProgressData progressData);


        /**
         * item的勾选全选按钮显示
         */
        void adapterSelectAllMode(boolean visibility);

        /**
         * 文件删除按钮的显示
         */
        void deleteButtonVisibility(int visibility);

    }
}
