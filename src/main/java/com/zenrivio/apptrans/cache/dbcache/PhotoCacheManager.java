/*
 * A singleton holding two maps that a loader swaps in whole. One holds photo rows grouped by album
 * id, read per album or merged across all albums. The other holds thumbnails, looked up by the id
 * of the image they belong to.
 */
package com.zenrivio.apptrans.cache.dbcache;

import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The images table's rows, kept by album (bucket) id, and the thumbnails keyed by image id.
 */
public class PhotoCacheManager {
    private static volatile PhotoCacheManager instance;
    private Map<String, List<OriginPhotoBean>> originPhotoBeans = new HashMap<>();
    private Map<String, ThumbnailBean> thumbnailPhotoOperaDbMap = new HashMap<>();

    public static PhotoCacheManager getInstance() {
        if (instance == null) {
            synchronized (PhotoCacheManager.class) {
                if (instance == null) {
                    instance = new PhotoCacheManager();
                }
            }
        }
        return instance;
    }

    private PhotoCacheManager() {

    }

    /**
     * The photos of one album, or of every album when albumId is null; empty when none.
     */
    public List<OriginPhotoBean> getOriginPhotoBeans(String albumId) {
        // For null, a new list is built from every album in HashMap order. That combined list is a
        // copy, so changing it leaves the cache alone, while the per-album list returned below is
        // the cached one.
        if (albumId == null) {
            List<OriginPhotoBean> all = new ArrayList<>();
            for (List<OriginPhotoBean> list : originPhotoBeans.values()) {
                all.addAll(list);
            }
            return all;
        }
        List<OriginPhotoBean> list = originPhotoBeans.get(albumId);
        return list == null ? new ArrayList<>() : list;
    }

    public void setOriginPhotoBeans(Map<String, List<OriginPhotoBean>> originPhotoBeans) {
        this.originPhotoBeans = originPhotoBeans;
    }

    /**
     * Returns the live thumbnail map; an image id with no entry gives null from get.
     */
    public Map<String, ThumbnailBean> getThumbnailPhotoOperaDbMap() {
        return thumbnailPhotoOperaDbMap;
    }

    public void setThumbnailPhotoOperaDbMap(Map<String, ThumbnailBean> thumbnailPhotoOperaDbMap) {
        this.thumbnailPhotoOperaDbMap = thumbnailPhotoOperaDbMap;
    }
}
