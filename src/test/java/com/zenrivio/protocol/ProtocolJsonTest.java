/*
 * Serializes ProgressData and AppMetaData with a plain Gson and reads the JsonObject by key, so
 * renaming a field breaks these tests. The last test goes through ProgressData's equals and
 * hashCode via List.indexOf.
 */
package com.zenrivio.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The JSON names that travel between phone and desktop, and how a progress update finds its row.
 */
public class ProtocolJsonTest {

    @Test
    public void progressDataTravelsUnderItsBeanNamesWithoutTheCall() {
        ProgressData progress = new ProgressData();
        progress.setdSize(2048L);
        progress.setTaskEnum(TaskEnum.running);
        progress.setType(ProgressDataType.send);
        progress.setSelect(true);
        // The Call is built but never executed; the last assertion below checks that it is left
        // out of the JSON.
        progress.setCall(new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1/").build()));

        JsonObject json = new Gson().toJsonTree(progress).getAsJsonObject();
        assertEquals(2048L, json.get("dSize").getAsLong());
        // Enums travel as their constant names.
        assertEquals("running", json.get("taskEnum").getAsString());
        assertEquals("send", json.get("type").getAsString());
        assertTrue(json.get("select").getAsBoolean());
        assertFalse(json.has("call"));

        // Parsing JSON with the same keys fills the same fields, so the names hold in both
        // directions.
        ProgressData back = new Gson().fromJson("{\"dSize\":7,\"taskEnum\":\"cancel\",\"type\":\"receive\"}", ProgressData.class);
        assertEquals(7L, back.getdSize());
        assertEquals(TaskEnum.cancel, back.getTaskEnum());
        assertEquals(ProgressDataType.receive, back.getType());
    }

    @Test
    public void appMetaDataSendsVersionCod() {
        AppMetaData app = new AppMetaData();
        app.setVersionCod(42);
        app.setFlage(1);
        JsonObject json = new Gson().toJsonTree(app).getAsJsonObject();
        // The keys keep the setters' spelling, versionCod and flage.
        assertEquals(42, json.get("versionCod").getAsInt());
        assertEquals(1, json.get("flage").getAsInt());
    }

    @Test
    public void anUpdateFindsTheRowOfItsTaskButTitleRowsStayApart() {
        List<ProgressData> rows = new ArrayList<>();
        ProgressData title = new ProgressData();
        title.setType(ProgressDataType.title);
        rows.add(title);
        ProgressData row = new ProgressData();
        row.setMemberId("task-1");
        rows.add(row);

        ProgressData update = new ProgressData();
        update.setMemberId("task-1");
        update.setTaskEnum(TaskEnum.succeed);
        // A match depends on memberId, not on taskEnum: the update with succeed still finds the
        // row that has none, and the equal hash codes keep hashed collections consistent with
        // this.
        assertEquals(1, rows.indexOf(update));
        assertEquals(row.hashCode(), update.hashCode());

        ProgressData otherTask = new ProgressData();
        otherTask.setMemberId("task-2");
        assertEquals(-1, rows.indexOf(otherTask));

        ProgressData anotherTitle = new ProgressData();
        anotherTitle.setType(ProgressDataType.title);
        // A title row without memberId matches no other title, so indexOf returns -1 even though a
        // title sits at index 0.
        assertEquals(-1, rows.indexOf(anotherTitle));
    }
}
