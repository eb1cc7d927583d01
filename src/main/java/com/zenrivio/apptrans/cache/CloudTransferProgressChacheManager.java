/*
 * Singleton that holds cloud upload and download progress updates while show is false and posts
 * them to the event bus once show turns true. While show is true, each update is posted at once.
 * While it is false, updates build up in two synchronized hash sets. Calling setShow(true) posts
 * every buffered upload, then every download, clearing each set.
 */
package com.zenrivio.apptrans.cache;

import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CloudTransferProgressChacheManager {

    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile CloudTransferProgressChacheManager instance;
    /**
     * Whether two buffered updates merge into one depends on equals and hashCode in the protocol
     * data classes.
     */
    private Set<CloudUploadProgressData> upProgressDatas = Collections.synchronizedSet(new HashSet<>());
    private Set<CloudDownloadProgressData> downloadProgressDatas = Collections.synchronizedSet(new HashSet<>());
    /**
     * Being volatile lets isShow read the flag without taking the lock.
     */
    private volatile boolean show = false;

    public static CloudTransferProgressChacheManager getInstance() {
        if (instance == null) {
            synchronized (CloudTransferProgressChacheManager.class) {
                if (instance == null) {
                    instance = new CloudTransferProgressChacheManager();
                }
            }
        }
        return instance;
    }

    private CloudTransferProgressChacheManager() {

    }

    public boolean isShow() {
        return show;
    }

    /**
     * The flush runs under this object's lock, which both progress methods share, so an update
     * that arrives mid-flush waits, then finds show true and is posted directly instead of being
     * left in a set.
     */
    public synchronized void setShow(boolean show) {
        this.show = show;
        if (show) {
            // HashSet iteration has no defined order, so buffered updates can reach subscribers
            // out of arrival order.
            for (CloudUploadProgressData upProgressData : upProgressDatas) {
                EventBusSendMsg.post(upProgressData);
            }
            upProgressDatas.clear();
            for (CloudDownloadProgressData downloadProgressData : downloadProgressDatas) {
                EventBusSendMsg.post(downloadProgressData);
            }
            downloadProgressDatas.clear();
        }
    }

    public synchronized void onUploadProgress(CloudUploadProgressData data) {
        if (show) {
            EventBusSendMsg.post(data);
        } else {
            upProgressDatas.add(data);
        }
    }

    public synchronized void onDownloadProgress(CloudDownloadProgressData data) {
        if (show) {
            EventBusSendMsg.post(data);
        } else {
            downloadProgressDatas.add(data);
        }
    }
}
