/*
 * Checks that the cursor factories find columns by name rather than by position, using
 * MatrixCursor rows built from the same values in different column orders. Also checks that sticky
 * EventBus posts reach a subscriber registered after them. Sticky events are removed at the end so
 * later tests start with none.
 */
package com.zenrivio.apptrans.bean;

import android.database.MatrixCursor;

import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.RequestOpenHostPot;
import com.zenrivio.protocol.WifiConnectionData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The cursor factories read the db classes' projections by column name, and the sticky event types
 * reach a subscriber that registers after the post.
 */
@RunWith(RobolectricTestRunner.class)
public class BeanRulesTest {

    /** AudioOperaDb queries audio in two column orders (queryAll/pageQurery and qurery). */
    @Test
    public void audioRowsReadTheSameInBothProjectionOrders() {
        // Fourteen names, with date_added twice. audioRow fills both with the same value, so
        // either lookup gives 1700000000.
        String[] listOrder = {"_id", "_display_name", "album_id", "_size", "date_added", "date_modified",
                "duration", "_data", "date_added", "artist", "title", "album", "track", "year"};
        String[] byFieldOrder = {"_id", "_display_name", "album_id", "_size", "date_added", "duration", "_data",
                "date_modified", "artist", "title", "album", "track", "year"};
        // cursorToAudioBean walks the whole cursor itself, while getAudioBean reads the current
        // row, hence the moveToFirst on the second cursor.
        AudioBean listed = AudioBean.cursorToAudioBean(audioRow(listOrder)).get(0);
        MatrixCursor one = audioRow(byFieldOrder);
        one.moveToFirst();
        for (AudioBean bean : new AudioBean[]{listed, AudioBean.getAudioBean(one)}) {
            assertEquals(7, bean.getId());
            assertEquals("/sdcard/Music/a b.mp3", bean.getUrl());
            assertEquals(4096, bean.getSize());
            // Creation time comes from date_added, not date_modified (1700000500).
            assertEquals(1700000000L, bean.getCreateTime());
            assertEquals(180000, bean.getDuration());
            // The space in the path is encoded as %20, and the type is appended as a query.
            assertEquals("/sdcard/Music/a%20b.mp3?filetype=audio", bean.getThumbnailUrl());
        }
    }

    /** CalendarOperaDb.queryAll (which the factory reset uses) asks for no calendar_color. */
    @Test
    public void calendarsReadWithOrWithoutTheColorColumn() {
        MatrixCursor noColor = new MatrixCursor(new String[]{"_id", "calendar_displayName", "account_name", "account_type"});
        noColor.addRow(new Object[]{3L, "Home", "me", "LOCAL"});
        MatrixCursor withColor = new MatrixCursor(new String[]{"_id", "calendar_displayName", "account_name", "account_type", "calendar_color"});
        withColor.addRow(new Object[]{4L, "Work", "me", "LOCAL", 0xff0000ff});
        // A cursor without calendar_color still yields a bean, with the id read as 3.
        assertEquals(3, CalendarBean.cursorToCalendar(noColor).get(0).getId());
        List<CalendarBean> calendars = CalendarBean.cursorToCalendar(withColor);
        assertEquals("Work", calendars.get(0).getDisplayName());
    }

    @Test
    public void hotspotRequestAndDeviceDataReachALaterSubscriber() {
        RequestOpenHostPot request = new RequestOpenHostPot();
        request.setDeviceName("Pixel");
        WifiConnectionData device = new WifiConnectionData();
        device.setDeviceId("peer-1");
        // Posted before any subscriber exists, so only sticky delivery can bring them to
        // LateSubscriber.
        EventBusSendMsg.post(request);
        EventBusSendMsg.post(device);

        LateSubscriber subscriber = new LateSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // assertSame requires the very objects that were posted to arrive.
            assertSame(request, subscriber.request);
            assertSame(device, subscriber.device);
        } finally {
            EventBus.getDefault().unregister(subscriber);
            // Otherwise the sticky events outlive this test and reach subscribers in other tests.
            EventBus.getDefault().removeAllStickyEvents();
        }
    }

    public static class LateSubscriber {
        RequestOpenHostPot request;
        WifiConnectionData device;

        @Subscribe(sticky = true)
        public void onEvent(RequestOpenHostPot e) {
            request = e;
        }

        @Subscribe(sticky = true)
        public void onEvent(WifiConnectionData e) {
            device = e;
        }
    }

    /**
     * Builds one row in which each column's value is chosen by its name, so any column order gives
     * the same data. Columns not named, such as artist or album_id, get "x".
     */
    private static MatrixCursor audioRow(String[] columns) {
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case "_id": row[i] = 7L; break;
                case "_display_name": row[i] = "a b.mp3"; break;
                case "_size": row[i] = 4096L; break;
                case "date_added": row[i] = 1700000000L; break;
                case "date_modified": row[i] = 1700000500L; break;
                case "duration": row[i] = 180000L; break;
                case "_data": row[i] = "/sdcard/Music/a b.mp3"; break;
                default: row[i] = "x";
            }
        }
        cursor.addRow(row);
        return cursor;
    }
}
