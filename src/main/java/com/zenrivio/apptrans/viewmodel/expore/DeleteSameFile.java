/*
 * Finds files in a list that have the same size and similar but unequal names. After the user
 * confirms, it passes them to a callback for deletion. Nothing is shown when no pair matches.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import android.content.Context;
import android.view.View;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;
import com.zenrivio.apptrans.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

public class DeleteSameFile<T extends BaseSortViewData> {
    private Context context;
    /**
     * Must be non-null, since start reads its size without a check.
     */
    private List<T> data;
    private CallBack callBack;

    public interface CallBack<T extends BaseSortViewData> {
        void deleteSameFile(List<T> samedata);
    }

    public DeleteSameFile(Context context, List<T> data, CallBack callBack) {
        this.context = context;
        this.data = data;
        this.callBack = callBack;
    }

    /**
     * 找出大小相同且名称相近的文件，确认后回调删除
     */
    public void start() {
        List<T> sameData = new ArrayList<>();
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Each pair is checked once, so one matching pair adds one file.
                for (int j = i + 1; j < data.size(); j++) {
                    if (data.get(i).getName() == null || data.get(j).getName() == null) {
                        continue;
                    }
                    // Equal names are skipped, so files with identical names are never flagged.
                    if (data.get(i).getSize() == data.get(j).getSize() && !data.get(i).getName().equals(data.get(j).getName())) {
                        int result = compareStringCount(data.get(i).getName(), data.get(j).getName());
                        // Similar means the shared-character count exceeds half the length of the
                        // shorter name. For example, a 10-character name needs more than 5.
                        if (result > Math.min(data.get(i).getName().length(), data.get(j).getName().length()) / 2) {
                            // When both names have the same length, file i is kept.
                            sameData.add(data.get(i).getName().length() > data.get(j).getName().length() ? data.get(i) : data.get(j));
                        }
                    }
                }
            }
        }
        // A file that matches several others is added once per match, so sameData can hold
        // repeats.
        if (sameData.size() > 0) {
            new SetDialogView(context, new SetDialogView.CallBack() {
                @Override
                public void confirm(View v) {
                    if (callBack != null) {
                        callBack.deleteSameFile(sameData);
                    }
                }

                @Override
                public void cancel(View v) {

                }
            }, context.getString(R.string.photodelete_dialog_tv_notice), context.getString(R.string.check_file_same_delete));
        }
    }

    /**
     * Counts every pair of equal characters, case-sensitively, so repeated letters multiply. For
     * example, "aab" against "ab" gives a–a twice plus b–b once, which is 3. The result can
     * therefore exceed the shorter name's length.
     */
    private int compareStringCount(String a, String b) {
        int count = 0;
        char[] as = a.toCharArray();
        char[] bs = b.toCharArray();
        for (char aa : as) {
            for (char bb : bs) {
                if (aa == bb) {
                    count = count + 1;
                }
            }

        }
        return count;
    }
}
