/*
 * Builds a real Activity, starts DeleteSameFile on two files and checks that pressing OK in the
 * dialog it shows hands the callback a list with only the second file.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import android.app.Activity;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeleteSameFileTest {

    /**
     * Of two files of one size with like names of one length, the later one is offered for
     * deletion and the first kept.
     */
    @Test
    public void oneOfTwoLikeFilesIsKept() {
        // Robolectric creates and resumes the activity so the dialog has a window, and
        // ShadowDialog records it as the latest dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FileMetaViewData> files = Arrays.asList(file("song_1.mp3"), file("song_2.mp3"));
        List<List<FileMetaViewData>> offered = new ArrayList<>();
        new DeleteSameFile<>(activity, files, offered::add).start();
        // The callback runs only on this click, so offered is empty before it and offered.get(0)
        // would throw without it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Arrays.asList(files.get(1)), offered.get(0));
    }

    private static FileMetaViewData file(String name) {
        FileMetaViewData file = new FileMetaViewData();
        file.setName(name);
        // Every file gets size 10, so only the names tell the files apart.
        file.setSize(10);
        return file;
    }
}
