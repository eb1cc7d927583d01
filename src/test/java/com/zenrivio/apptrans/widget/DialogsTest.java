package com.zenrivio.apptrans.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zenrivio.apptrans.R;
import com.zenrivio.protocol.ProgressDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The connect, trust and transfer asks answer through SetDialogView: each button reports its
     * choice, closing with back counts as cancel (so the asking screen still closes), and a dialog
     * without cancel text has no cancel button.
     */
    @Test
    public void setDialogViewReportsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        SetDialogView.CallBack callBack = new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                answers.add("confirm");
            }

            @Override
            public void cancel(View view) {
                answers.add("cancel");
            }
        };
        new SetDialogView(activity).setDialog(activity, callBack, "t", "c", "No", "Yes");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        new SetDialogView(activity, callBack, "t", "c");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        new SetDialogView(activity).setDialog(activity, callBack, "t", "c", null, "Got it");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[confirm, cancel, cancel]", answers.toString());
    }

    /**
     * Clearing records deletes files only for received ones and only when asked to.
     */
    @Test
    public void clearDialogDeletesFilesOnlyForReceived() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> deleteFile = new ArrayList<>();
        for (ProgressDataType type : new ProgressDataType[]{ProgressDataType.receive, ProgressDataType.send}) {
            ClearDialog<Boolean> dialog = new ClearDialog<Boolean>(activity, "", (data, delete) -> deleteFile.add(delete))
                    .setProgressDataType(type);
            dialog.show();
            ((android.widget.CheckBox) dialog.findViewById(R.id.check_box)).setChecked(true);
            dialog.findViewById(R.id.ok).performClick();
        }
        assertEquals("[true, false]", deleteFile.toString());
    }
}
