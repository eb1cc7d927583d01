/*
 * Runs three dialogs in a Robolectric activity: SetDialogView's confirm and cancel callback,
 * NewVersionDialog's download with its cancelable ProgressDialog, and ClearDialog's delete-files
 * flag for each ProgressDataType. Each test appends callback results to a list and compares the
 * list's toString at the end, so the order of the steps fixes the expected string.
 */
package com.zenrivio.apptrans.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.model.version.NewVersionModel;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.dialog.NewVersionDialog;
import com.zenrivio.protocol.ProgressDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        // The fifth argument is the cancel text and the sixth the confirm text. Clicking ok yields
        // confirm and dismisses the dialog.
        new SetDialogView(activity).setDialog(activity, callBack, "t", "c", "No", "Yes");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        // This four-argument constructor shows its dialog without a call to setDialog.
        new SetDialogView(activity, callBack, "t", "c");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        new SetDialogView(activity).setDialog(activity, callBack, "t", "c", null, "Got it");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        // Dialog.cancel delivers its cancel message through the main looper, so the looper is
        // idled before the third entry can reach answers.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[confirm, cancel, cancel]", answers.toString());
    }

    /**
     * The update's download runs until the cancel button of its progress dialog stops it.
     */
    @Test
    public void cancellingTheUpdateStopsItsDownload() throws Exception {
        // started shows the download reached the server. stopped counts down only when a write to
        // the client fails, that is, once the client has dropped the connection.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of 0 makes the body chunked with no set end, so 1 KiB goes out every
        // 20 ms until a write throws.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            started.countDown();
            try (OutputStream body = exchange.getResponseBody()) {
                while (true) {
                    body.write(new byte[1024]);
                    body.flush();
                    Thread.sleep(20);
                }
            } catch (Exception closed) {
                stopped.countDown();
            }
        });
        // A cached pool gives the handler's endless loop its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The update link carries the local server's address in its apk parameter, and started
            // proves the download goes there.
            String link = "https://example.org/update?apk=http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk";
            NewVersionDialog update = new NewVersionDialog(activity, FastTransJson.fromToJson("{\"version\":\"2.1\",\"link\":\"" + link + "\"}", NewVersionModel.class));
            update.show();
            update.findViewById(R.id.update).performClick();
            // Clicking update opens a ProgressDialog; the cast fails if the latest dialog is
            // anything else.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(started.await(10, TimeUnit.SECONDS));
            // The negative button is the progress dialog's cancel. Idling the looper runs its
            // handling, after which the server's writes must fail within ten seconds.
            progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Clearing records deletes files only for received ones and only when asked to.
     */
    @Test
    public void clearDialogDeletesFilesOnlyForReceived() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> deleteFile = new ArrayList<>();
        // receive runs first, so the first flag in the result belongs to receive and the second to
        // send.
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
