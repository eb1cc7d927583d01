/*
 * Groups PhotoData items into albums keyed by album id, as Bucket does, but keeps every photo in
 * its album. The caller supplies two maps: pool marks the ids already seen and albumMap holds each
 * BucketPhotoData. Each buildBuckList call either starts an album or appends to one, and a new
 * album registers its folder in MediaConfig. setCameraAlbumFirst then orders the albums for
 * output.
 */
package com.zenrivio.apptrans.model.media;

import android.text.TextUtils;

import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhotoBucket {

    //记录已添加的相册 id, 避免重复添加
    private Map<String, Integer> pool;
    private Map<String, BucketPhotoData> albumMap;

    /**
     * Leaves both maps null, so buildBuckList needs the two-argument constructor.
     */
    public PhotoBucket() {
    }

    public PhotoBucket(Map<String, Integer> pool, Map<String, BucketPhotoData> albumMap) {
        this.pool = pool;
        this.albumMap = albumMap;
    }

    /**
     * 相册集合
     *
     * @param data
     * @param supplier
     */
    public  void buildBuckList(PhotoData data, ISupplier<String> supplier) {
        // On first sight the album takes its name from the photo's folder and stores that folder's
        // absolute path as parentNode, where Bucket stores only the name. Example: a photo
        // resolving to /sdcard/DCIM/Camera/a.jpg gives name Camera and parentNode
        // /sdcard/DCIM/Camera. The supplier is called once per album.
        if (!pool.containsKey(data.getAlbumId())) {
            BucketPhotoData bucketData = new BucketPhotoData();
            bucketData.setPhotoData(new ArrayList<>());
            bucketData.getPhotoData().add(data);
            bucketData.setCount(1);
            bucketData.setAlbumId(data.getAlbumId());
            bucketData.setThumbnailUrl(supplier.get());

            File file = new File(UrlUtil.getUri(data.getUrl()));
            albumMap.put(data.getAlbumId(), bucketData);
            String parent = file.getParent();
            File parentFile = new File(parent);
            bucketData.setParentNode(parentFile.getAbsolutePath());
            bucketData.setName(parentFile.getName());


            MediaConfig.getInstance().put(data.getAlbumId(), parent);

            pool.put(data.getAlbumId(), 1);
        } else {
            // Later photos raise the count and are appended, so the count always equals the size
            // of the photo list.
            BucketPhotoData bucketData = albumMap.get(data.getAlbumId());
            bucketData.setCount(bucketData.getCount() + 1);
            bucketData.getPhotoData().add(data);
        }
    }

    /**
     * 将相机相册放到第一个位置
     *
     * @param bucketResponseDataMap
     * @return
     */
    public List<BucketPhotoData> setCameraAlbumFirst(Map<String, BucketPhotoData> bucketResponseDataMap) {
        if (bucketResponseDataMap == null) {
            return null;
        }
        // Albums whose thumbnail path contains DCIM go to the front, later ones ahead of earlier
        // ones. The rest keep the map's iteration order, and a null map returns null.
        LinkedList<BucketPhotoData> albums = new LinkedList<>();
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
