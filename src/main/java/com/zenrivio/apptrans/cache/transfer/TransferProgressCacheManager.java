/*
 * Keeps an in-memory table of ProgressData per group and member, and every progress update passes
 * through it. post stores the update, writes a final state to the history table, then publishes
 * the update. The generente methods seed a group with waiting entries through post, and
 * changeGroupState and retryFailedToWaiting rewrite state in both the table and memory.
 * updateTransferRecord uses the memory table to find history rows with no live task. The table
 * lives only as long as the process, so a fresh start sees it empty.
 */
package com.zenrivio.apptrans.cache.transfer;

import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the progress of the transfer tasks by group and member, so that a screen opened later sees
 * them as they stand, and republishes every update on the event bus. A task's end (and a retry's
 * return to waiting) goes into the transfer history, whose state is the TaskEnum ordinal.
 */
public class TransferProgressCacheManager {

    private static volatile TransferProgressCacheManager instance;
    /**
     * groupId to (memberId to progress), members in the order they came.
     */
    private final Map<String, Map<String, ProgressData>> groups = new ConcurrentHashMap<>();

    public static TransferProgressCacheManager getInstance() {
        if (instance == null) {
            synchronized (TransferProgressCacheManager.class) {
                if (instance == null) {
                    instance = new TransferProgressCacheManager();
                }
            }
        }
        return instance;
    }

    private TransferProgressCacheManager() {
    }

    public void post(ProgressData progressData) {
        if (progressData == null) {
            return;
        }
        // Caching comes first, so a listener reacting to the event already finds this entry
        // through get and getGroup.
        cache(progressData);
        TaskEnum taskEnum = progressData.getTaskEnum();
        // Uploads from a computer may come without a task id, and have no history row.
        if (progressData.getMemberId() != null
                && (taskEnum == TaskEnum.succeed || taskEnum == TaskEnum.failed || taskEnum == TaskEnum.cancel)) {
            // Only final states reach the table: running and waiting updates stay in memory, so a
            // row changes once per task end. The row is matched by memberId, so every history row
            // with that id is updated.
            SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "memberId",
                    progressData.getMemberId(), String.valueOf(taskEnum.ordinal()));
        }
        // The event is posted even when the entry could not be cached because its group or member
        // id is missing.
        EventBusSendMsg.post(progressData);
    }

    /**
     * A failed member is queued again: it shows as waiting until its download reports.
     */
    public void retryFailedToWaiting(String groupId, String memberId) {
        // The table is updated whatever the memory entry says. The in-memory entry only moves from
        // failed to waiting; an entry in any other state keeps it and nothing is posted.
        SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "memberId", memberId,
                String.valueOf(TaskEnum.waiting.ordinal()));
        ProgressData progressData = get(groupId, memberId);
        if (progressData != null && progressData.getTaskEnum() == TaskEnum.failed) {
            progressData.setTaskEnum(TaskEnum.waiting);
            EventBusSendMsg.post(progressData);
        }
    }

    /**
     * Files the history still has waiting or running, and that no task of this run of the app
     * follows, ended with an earlier run: they become failed (3), so they can be retried.
     */
    public void updateTransferRecord() {
        // Example: a row left running by an earlier process has no live entry after a restart, so
        // it becomes failed; a row whose task this run still follows is left alone.
        for (TaskEnum unfinished : new TaskEnum[]{TaskEnum.waiting, TaskEnum.running}) {
            List<TransferHistoryBean> rows = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null,
                    "state", String.valueOf(unfinished.ordinal()));
            for (TransferHistoryBean row : rows) {
                // get returns null for a null group or member id, so such rows are always marked
                // failed.
                if (get(row.getGroupId(), row.getMemberId()) == null) {
                    SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "id",
                            String.valueOf(row.getId()), String.valueOf(TaskEnum.failed.ordinal()));
                }
            }
        }
    }

    /**
     * The files of an accepted ask, waiting to be downloaded from the sender.
     */
    public void generenteReceiveGroupProgressData(TransferAsk ask) {
        generente(ask, ProgressDataType.receive, ask.getWifiConnectionData().getDeviceId());
    }

    /**
     * The files offered to the receiving device, waiting for it to fetch them.
     */
    public void generenteSendGroupProgressData(TranferSelectFinishedEventMessage message) {
        // The send-side message is passed as a TransferAsk, so both directions share generente.
        generente(message, ProgressDataType.send, message.getDeviceId());
    }

    /**
     * Sets every member of the group to the TaskEnum of that ordinal (3: failed).
     */
    public void changeGroupState(String groupId, int state) {
        // An ordinal outside TaskEnum's range throws here, before anything is written.
        TaskEnum taskEnum = TaskEnum.values()[state];
        SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "groupId", groupId, String.valueOf(state));
        // Only members seen in this run are changed in memory and posted; the others change in the
        // table alone.
        for (ProgressData progressData : getGroup(groupId)) {
            progressData.setTaskEnum(taskEnum);
            EventBusSendMsg.post(progressData);
        }
    }

    public ProgressData get(String groupId, String memberId) {
        // Null ids give null without reaching the ConcurrentHashMap, which rejects null keys.
        Map<String, ProgressData> members = groupId == null ? null : groups.get(groupId);
        return members == null || memberId == null ? null : members.get(memberId);
    }

    /**
     * The group's members as they stand; empty for a group not seen in this run of the app.
     */
    public List<ProgressData> getGroup(String groupId) {
        Map<String, ProgressData> members = groupId == null ? null : groups.get(groupId);
        if (members == null) {
            return new ArrayList<>();
        }
        // Copying under the map's own lock keeps a concurrent put from breaking the iteration; the
        // returned list is a snapshot in arrival order.
        synchronized (members) {
            return new ArrayList<>(members.values());
        }
    }

    private void generente(TransferAsk ask, ProgressDataType type, String deviceId) {
        // No download list means nothing is seeded and nothing is posted.
        if (ask.getDownloadDatas() == null) {
            return;
        }
        for (DownloadData downloadData : ask.getDownloadDatas()) {
            ProgressData progressData = new ProgressData();
            progressData.setMemberId(downloadData.getMemberId());
            progressData.setGroupId(ask.getGroupId());
            progressData.setDeviceId(deviceId);
            progressData.setType(type);
            progressData.setTaskEnum(TaskEnum.waiting);
            progressData.setContentLength(downloadData.getSize());
            progressData.setFileName(downloadData.getName());
            // Send entries point at the local source file and use it as their thumbnail. Receive
            // entries point at where the file will be saved and use the thumbnail the ask
            // supplied.
            if (type == ProgressDataType.send) {
                progressData.setPath(downloadData.getPath());
                progressData.setThumbUrl("file://" + downloadData.getPath());
            } else {
                progressData.setPath(downloadData.getSavePath());
                progressData.setThumbUrl(downloadData.getThumbnail());
            }
            // Each seeded entry goes through post, so it is cached and published; waiting is not a
            // final state, so no history row is written here.
            post(progressData);
        }
    }

    private void cache(ProgressData progressData) {
        // Entries without a group or member id are never cached, so get and getGroup cannot find
        // them.
        if (progressData.getGroupId() == null || progressData.getMemberId() == null) {
            return;
        }
        Map<String, ProgressData> members = groups.get(progressData.getGroupId());
        if (members == null) {
            // putIfAbsent followed by a second get means two threads that both find no group end
            // up sharing the single inner map that was stored.
            groups.putIfAbsent(progressData.getGroupId(), Collections.synchronizedMap(new LinkedHashMap<>()));
            members = groups.get(progressData.getGroupId());
        }
        // A later update for the same member replaces the stored object but keeps its original
        // position in the LinkedHashMap.
        members.put(progressData.getMemberId(), progressData);
    }
}
