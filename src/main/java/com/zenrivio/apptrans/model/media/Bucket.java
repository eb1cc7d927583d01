/*
 * Groups media files into albums keyed by album id, filling two maps owned by the caller: pool
 * marks the ids already seen and albumMap holds each album's BucketResponseData. buildBuckList
 * runs once per file. It creates an album on first sight, counts later files and registers the
 * album's folder with MediaConfig so later uploads for that id can find it. setCameraAlbumFirst
 * then turns the filled map into the list that is returned.
 */
package com.zenrivio.apptrans.model.media;

import android.text.TextUtils;

import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketResponseData;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 文件相册集合
 */
public class Bucket {

    //记录已添加的相册 id, 避免重复添加
    private Map<String, Integer> pool;
    private Map<String, BucketResponseData> albumMap;

    /**
     * Leaves both maps null, so buildBuckList needs the two-argument constructor.
     */
    public Bucket() {
    }

    public Bucket(Map<String, Integer> pool, Map<String, BucketResponseData> albumMap) {
        this.pool = pool;
        this.albumMap = albumMap;
    }

    /**
     * 相册集合
     *
     * @param filePath
     * @param displayedName
     * @param albumId
     * @param supplier
     */
    public void buildBuckList(String filePath, String displayedName, String albumId, ISupplier<String> supplier) {
        // The supplier is called only for an album's first file, so that file decides the
        // thumbnail. Example: for /sdcard/DCIM/Camera/a.jpg the parent node is Camera, and
        // MediaConfig maps the id to /sdcard/DCIM/Camera.
        if (!pool.containsKey(albumId)) {
            BucketResponseData bucketData = new BucketResponseData();
            bucketData.setCount(1);
            bucketData.setAlbumId(albumId);
            bucketData.setName(displayedName);
            bucketData.setThumbnailUrl(supplier.get());

            File album = new File(filePath);
            albumMap.put(albumId, bucketData);
            String parent = album.getParent();
            File parentFile = new File(parent);
            bucketData.setParentNode(parentFile.getName());

            MediaConfig.getInstance().put(albumId, parent);

            pool.put(albumId, 1);
        } else {
            // Later files only raise the count; name, thumbnail and folder stay as the first file
            // set them.
            BucketResponseData bucketResponseData = albumMap.get(albumId);
            bucketResponseData.setCount(bucketResponseData.getCount()+1);
        }
    }

    /**
     * 将相机相册放到第一个位置
     *
     * @param bucketResponseDataMap
     * @return
     */
    public List<BucketResponseData> setCameraAlbumFirst(Map<String, BucketResponseData> bucketResponseDataMap) {
        if (bucketResponseDataMap == null) {
            return null;
        }
        // Albums whose thumbnail path contains DCIM are pushed to the front, so several end up in
        // reverse iteration order. The others follow in the map's iteration order.
        LinkedList<BucketResponseData> albums = new LinkedList<>();
        for (String key : bucketResponseDataMap.keySet()) {
            String url = bucketResponseDataMap.get(key).getThumbnailUrl();
            if (!TextUtils.isEmpty(url) && url.contains("DCIM")) {
                albums.addFirst(bucketResponseDataMap.get(key));
            } else {
                albums.add(bucketResponseDataMap.get(key));
            }
        }
        return albums;
    }
}
