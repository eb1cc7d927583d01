/*
 * Holds the state of one transfer task, or of a title row, for the lists that show transfers. The
 * state covers the task's kind, its TaskEnum state, its byte counts and its source SendBean.
 * Identity rests on memberId alone: equals and hashCode ignore every progress field, so a later
 * update of the same task counts as equal to the row already stored. The OkHttp Call is held only
 * in memory so the running request can be reached again.
 */
package com.zenrivio.protocol;

import com.zenrivio.protocol.taskenum.TaskEnum;

import okhttp3.Call;

/**
 * Progress of one transfer task, or a time title row when type is title. Travels as JSON and as
 * an EventBus event. Two objects with the same memberId (the task id) stand for the same task.
 */
public class ProgressData {
    /**
     * memberId is the only key used by equals and hashCode. Changing it while the object sits in a
     * HashSet or HashMap strands it under its old hash.
     */
    private String memberId;
    private String groupId;
    private String deviceId;
    /**
     * type tells send, receive and title rows apart; taskEnum below tracks the task's state
     * separately.
     */
    private ProgressDataType type;
    private TaskEnum taskEnum;
    /**
     * contentLength is 0 until it is set, so a percentage computed from currentSize /
     * contentLength must guard against zero. For example, 512 of 2048 bytes gives 25%.
     */
    private long contentLength;
    private long currentSize;
    /**
     * Bytes per second.
     */
    private long dSize;
    private String path;
    private String fileName;
    private String thumbUrl;
    /**
     * This is the file description the task was sent from; it is null on rows that were not built
     * from a SendBean.
     */
    private SendBean sendBean;
    private boolean select;
    private boolean ignore;
    /**
     * The running download, kept for cancelling; never serialised.
     */
    private transient Call call;
    private String category;
    /**
     * changeFileName, data, from and id have setters but no getters in this class.
     */
    private boolean changeFileName;
    private Data data;
    private String from;
    private String time;
    private String id;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public ProgressDataType getType() {
        return type;
    }

    public void setType(ProgressDataType type) {
        this.type = type;
    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getdSize() {
        return dSize;
    }

    public void setdSize(long dSize) {
        this.dSize = dSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public SendBean getSendBean() {
        return sendBean;
    }

    public void setSendBean(SendBean sendBean) {
        this.sendBean = sendBean;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChangeFileName(boolean changeFileName) {
        this.changeFileName = changeFileName;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same task when both carry the same memberId; a row without one (a title row) equals only
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, which is the only way a row without a
        // memberId can ever be equal to anything.
        if (this == o) return true;
        if (!(o instanceof ProgressData)) return false;
        // Only memberId is compared, so two objects for task "t1" with 10% and 90% progress are
        // equal. indexOf or contains therefore finds the older row, and a caller must replace that
        // row to show the new numbers.
        return memberId != null && memberId.equals(((ProgressData) o).memberId);
    }

    @Override
    public int hashCode() {
        // The identity hash keeps hashCode consistent with equals for rows without a memberId,
        // since such a row equals only itself.
        return memberId != null ? memberId.hashCode() : System.identityHashCode(this);
    }
}
