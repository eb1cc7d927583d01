/*
 * Tests that write transfer records through WriteTransferRecord and read them back the way the
 * transfer screens do. Each record call writes one device row, one session row and one history row
 * per file, and returns the new group id that every later lookup and delete uses. The written rows
 * are then read through TransferRecordModel's device list, ReadTransferDetail's group rows and a
 * paged SQLite query. Reads that answer through a callback store their result in an
 * AtomicReference, and PhoneTransferTest.await polls until it is set. TransferScreensTest also
 * calls record to seed its timelines.
 */
package com.zenrivio.apptrans.transfer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.apptrans.cache.transfer.ReadTransferDetail;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.apptransport.DeleteTransferRecord;
import com.zenrivio.apptrans.cmodel.apptransport.TransferDeviceData;
import com.zenrivio.apptrans.cmodel.apptransport.TransferRecordModel;
import com.zenrivio.apptrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.zenrivio.apptrans.transfer.PhoneTransferTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The records the transfer screens read: devices with their groups, a group's files, pages of them.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {

    /**
     * The transfer list sums each group's files; a group whose records are dropped leaves it.
     */
    @Test
    public void listsDevicesWithTheirGroups() throws Exception {
        // Two files of 10 and 20 bytes are sent to "tablet-1", so the group's session should
        // report size 10 + 20 = 30 and count 2.
        String groupId = record("tablet-1", ProgressDataType.send, 10, 20);

        TransferDeviceData device = listDevices().get("tablet-1");
        assertEquals("Tablet", device.getDeviceName());
        // The first session is serialized with FastTransJson and parsed back with Gson, so
        // groupId, size and count are checked by their JSON field names rather than through the
        // session type.
        JsonObject session = JsonParser.parseString(FastTransJson.toJson(device.getTransferSessionDatas().get(0))).getAsJsonObject();
        assertEquals(groupId, session.get("groupId").getAsString());
        assertEquals(30, session.get("size").getAsLong());
        assertEquals(2, session.get("count").getAsInt());

        // The device list is read again after the group is deleted, so the assert shows that a
        // device is listed only while it still has a group.
        new DeleteTransferRecord(RuntimeEnvironment.getApplication()).delete(false, groupId, null);
        assertFalse(listDevices().containsKey("tablet-1"));
    }

    /**
     * Files still waiting when the app last stopped are read as failed, so they can be retried;
     * the history is read page by page.
     */
    @Test
    public void aGroupLeftWaitingIsReadAsFailed() throws Exception {
        String groupId = record("phone-2", ProgressDataType.receive, 5, 7);
        // This pass runs before the group is read, so the unfinished rows that record just wrote
        // are seen as the app would see them after a restart.
        TransferProgressCacheManager.getInstance().updateTransferRecord();

        AtomicReference<List<ProgressData>> rows = new AtomicReference<>();
        // readDetailGroup answers through a callback, and rows::set stores its list. await then
        // waits for that list to be non-null before the rows are checked.
        new ReadTransferDetail().readDetailGroup(groupId, "phone-2", rows::set);
        await(() -> rows.get() != null);
        assertEquals(2, rows.get().size());
        for (ProgressData row : rows.get()) {
            assertEquals(TaskEnum.failed, row.getTaskEnum());
            assertEquals(ProgressDataType.receive, row.getType());
        }
        // With both page arguments set to "1", the query returns a single row, the one of size 7.
        // That is the group's second file in the order record wrote them.
        List<TransferHistoryBean> second = SqliteClientManager.getInstance().query(new TransferHistoryTb(), "1", "1", "groupId", groupId);
        assertEquals(1, second.size());
        assertEquals(7, second.get(0).getSize());
    }

    /**
     * Builds a device with a fixed name "Tablet" and one DownloadData per size, each with a fresh
     * memberId. Names and paths come from the size, so sizes 10 and 20 give f10.bin and f20.bin
     * under /sdcard. Two equal sizes in one call would give two rows with the same name and path.
     */
    static String record(String deviceId, ProgressDataType type, long... sizes) {
        WifiConnectionData device = new WifiConnectionData();
        device.setDeviceId(deviceId);
        device.setDeviceName("Tablet");
        device.setPlatform("Android");
        List<DownloadData> files = new ArrayList<>();
        for (long size : sizes) {
            DownloadData file = new DownloadData();
            file.setMemberId(GenerateUniqueId.getGuid());
            file.setName("f" + size + ".bin");
            file.setPath("/sdcard/f" + size + ".bin");
            file.setSize(size);
            files.add(file);
        }
        String groupId = GenerateUniqueId.getGuid();
        WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
        writeTransferRecord.writeDeviceRecord(device);
        // The session's file count is the number of sizes passed in, and its category is "other",
        // the same category the history rows get on the next line.
        writeTransferRecord.writeSessionRecord(type, groupId, files.size(), 0, "other", device);
        writeTransferRecord.writeTransferHistoryRecord(type, "other", groupId, files);
        return groupId;
    }

    private static Map<String, TransferDeviceData> listDevices() throws Exception {
        AtomicReference<Map<String, TransferDeviceData>> devices = new AtomicReference<>();
        new TransferRecordModel().listDevices(new PageQueryRequestModel(), devices::set);
        await(() -> devices.get() != null);
        return devices.get();
    }
}
