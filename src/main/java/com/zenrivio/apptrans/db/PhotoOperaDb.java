/*
 * Builds PhotoData items for images, using PhotoCacheManager to hold originals grouped by album id
 * and thumbnails keyed by image id. Each cache is filled from OriginPhotoOperaDb or
 * ThumbnailPhotoOperaDb when it is found empty, and later calls reuse it. queryAll converts every
 * image, while pageQurery converts one slice, optionally for a single album. Each item gets
 * URL-encoded view and download URLs and a thumbnail URL that falls back to the original. When
 * there is nothing to return the result is null. The remaining methods return fixed null or false.
 */
package com.zenrivio.apptrans.db;

import android.text.TextUtils;

import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.bean.ThumbnailBean;
import com.zenrivio.apptrans.cache.dbcache.PhotoCacheManager;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.protocol.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoOperaDb implements IOperaDb<PhotoData> {

    @Override
    public List<PhotoData> queryAll() {
        // Cached originals are used when present. An empty cache triggers a full MediaStore read,
        // grouped by album id in newest-first order and stored back.
        List<OriginPhotoBean> originPhotoBeans = PhotoCacheManager.getInstance().getOriginPhotoBeans(null);
        if (originPhotoBeans.size() == 0) {
            originPhotoBeans = new OriginPhotoOperaDb().queryAll();
            Map<String, List<OriginPhotoBean>> originPhotoBeanListMap = new HashMap<>();
            if (originPhotoBeans.size() > 0) {
                for (int i = 0; i < originPhotoBeans.size(); i++) {
                    String albumid = originPhotoBeans.get(i).getAlbumId();
                    if (!originPhotoBeanListMap.containsKey(albumid)) {
                        originPhotoBeanListMap.put(albumid, new ArrayList<OriginPhotoBean>());
                    }
                    originPhotoBeanListMap.get(albumid).add(originPhotoBeans.get(i));
                }
                PhotoCacheManager.getInstance().setOriginPhotoBeans(originPhotoBeanListMap);
            }
        }
        // The thumbnail map is keyed by the image id a thumbnail belongs to. When the map is empty
        // it is filled from ThumbnailPhotoOperaDb and saved back to the cache.
        if (originPhotoBeans.size() != 0) {
            Map<String, ThumbnailBean> thumbnailBeanMap = PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap();
            if (PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap().size() == 0) {
                List<ThumbnailBean> thumbnailBeans = new ThumbnailPhotoOperaDb().queryAll();
                if (thumbnailBeans != null && thumbnailBeans.size() > 0) {
                    for (ThumbnailBean entry : thumbnailBeans) {
                        thumbnailBeanMap.put(entry.getImageId(), entry);
                    }
                    thumbnailBeans.clear();
                }
                PhotoCacheManager.getInstance().setThumbnailPhotoOperaDbMap(thumbnailBeanMap);
            }
            List<PhotoData> photoDatas = new ArrayList<>();
            for (OriginPhotoBean originPhoto : originPhotoBeans) {
                PhotoData photoData = new PhotoData();
                photoData.setId(originPhoto.getId());
                photoData.setName(originPhoto.getName());
                photoData.setSize(originPhoto.getSize());
                // The path is encoded once and reused: ?filetype=image is appended for viewing and
                // ?category=download for downloading.
                String originUrl = UrlUtil.urlEncode(originPhoto.getUrl());
                photoData.setUrl(originUrl + "?filetype=image");
                photoData.setDownloadUrl(originUrl + "?category=download");
                photoData.setCreateTime(originPhoto.getCreateTime());
                photoData.setAlbumId(originPhoto.getAlbumId());
                photoData.setWidth(originPhoto.getWidth());
                photoData.setHeight(originPhoto.getHeight());
                photoData.setModifiedTime(originPhoto.getModifiedTime());
                // A thumbnail whose file exists supplies the thumbnail URL. A missing file, or no
                // thumbnail record (handled below), falls back to the original's view URL.
                if (thumbnailBeanMap.containsKey(String.valueOf(photoData.getId()))) {
                    ThumbnailBean thumbnailBean = thumbnailBeanMap.get(String.valueOf(photoData.getId()));
                    photoData.setThumbnailId(thumbnailBean.getId());
                    boolean exist = new File(thumbnailBean.getUrl()).exists();
                    if (exist) {
                        photoData.setThumbnailUrl(UrlUtil.urlEncode(thumbnailBean.getUrl()) + "?filetype=image");
                    } else {
                        photoData.setThumbnailUrl(originUrl + "?filetype=image");
                    }
                }
                if (TextUtils.isEmpty(photoData.getThumbnailUrl())) {
                    photoData.setThumbnailUrl(originUrl + "?filetype=image");
                }
                // Records whether the original file is on disk at the moment of the call.
                photoData.setExist(new File(originPhoto.getUrl()).exists());
                photoDatas.add(photoData);
            }
            return photoDatas;
        }
        // No photos at all gives null, not an empty list.
        return null;
    }

    @Override
    public List<PhotoData> pageQurery(String offset, String limit, String albumId) {
        // Non-numeric input throws NumberFormatException, which is not caught here. endposition is
        // the exclusive end of the slice.
        int offsetInt = Integer.parseInt(offset);
        int endposition = offsetInt + Integer.parseInt(limit);
        List<OriginPhotoBean> originPhotoBeans = PhotoCacheManager.getInstance().getOriginPhotoBeans(albumId);
        if (originPhotoBeans.size() == 0) {
            originPhotoBeans = new OriginPhotoOperaDb().queryAll();
            Map<String, List<OriginPhotoBean>> originPhotoBeanListMap = new HashMap<>();
            if (originPhotoBeans.size() > 0) {
                for (int i = 0; i < originPhotoBeans.size(); i++) {
                    String keyAlbumid = originPhotoBeans.get(i).getAlbumId();
                    if (!originPhotoBeanListMap.containsKey(keyAlbumid)) {
                        originPhotoBeanListMap.put(keyAlbumid, new ArrayList<OriginPhotoBean>());
                    }
                    originPhotoBeanListMap.get(keyAlbumid).add(originPhotoBeans.get(i));
                }
                PhotoCacheManager.getInstance().setOriginPhotoBeans(originPhotoBeanListMap);
                // After a reload, a non-empty albumId selects its group, and an unknown album
                // gives an empty list. An empty albumId keeps every image.
                if (!TextUtils.isEmpty(albumId)) {
                    originPhotoBeans = originPhotoBeanListMap.containsKey(albumId) ? originPhotoBeanListMap.get(albumId) : new ArrayList<OriginPhotoBean>();
                }
            }
        }
        // With offset 20 and limit 10, 45 items give indexes 20 to 29, 25 items give 20 to 24, and
        // 15 items give an empty list.
        if (originPhotoBeans.size() > endposition) {
            originPhotoBeans = originPhotoBeans.subList(offsetInt, endposition);
        } else {
            if (originPhotoBeans.size() >= offsetInt) {
                originPhotoBeans = originPhotoBeans.subList(offsetInt, originPhotoBeans.size());
            } else {
                originPhotoBeans = new ArrayList<>();
            }
        }

        if (originPhotoBeans.size() != 0) {
            Map<String, ThumbnailBean> thumbnailBeanMap = PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap();
            if (PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap().size() == 0) {
                List<ThumbnailBean> thumbnailBeans = new ThumbnailPhotoOperaDb().queryAll();
                if (thumbnailBeans != null && thumbnailBeans.size() > 0) {
                    for (ThumbnailBean entry : thumbnailBeans) {
                        thumbnailBeanMap.put(entry.getImageId(), entry);
                    }
                    thumbnailBeans.clear();
                }
                PhotoCacheManager.getInstance().setThumbnailPhotoOperaDbMap(thumbnailBeanMap);
            }
            List<PhotoData> photoDatas = new ArrayList<>();
            for (OriginPhotoBean originPhoto : originPhotoBeans) {
                PhotoData photoData = new PhotoData();
                photoData.setId(originPhoto.getId());
                photoData.setName(originPhoto.getName());
                photoData.setSize(originPhoto.getSize());
                String originUrl = UrlUtil.urlEncode(originPhoto.getUrl());
                photoData.setUrl(originUrl + "?filetype=image");
                photoData.setDownloadUrl(originUrl + "?category=download");
                photoData.setCreateTime(originPhoto.getCreateTime());
                photoData.setAlbumId(originPhoto.getAlbumId());
                photoData.setWidth(originPhoto.getWidth());
                photoData.setHeight(originPhoto.getHeight());
                if (thumbnailBeanMap.containsKey(String.valueOf(photoData.getId()))) {
                    ThumbnailBean thumbnailBean = thumbnailBeanMap.get(String.valueOf(photoData.getId()));
                    photoData.setThumbnailId(thumbnailBean.getId());
                    boolean exist = new File(thumbnailBean.getUrl()).exists();
                    if (exist) {
                        photoData.setThumbnailUrl(UrlUtil.urlEncode(thumbnailBean.getUrl()) + "?filetype=image");
                    } else {
                        photoData.setThumbnailUrl(originUrl + "?filetype=image");
                    }
                }
                if (TextUtils.isEmpty(photoData.getThumbnailUrl())) {
                    photoData.setThumbnailUrl(originUrl + "?filetype=image");
                }
                // Unlike queryAll, modified time and the exist flag are not set on these items.
                photoDatas.add(photoData);
            }
            return photoDatas;
        }
        // An empty slice returns null.
        return null;
    }

    @Override
    public PhotoData qurery(String colume, String value) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public boolean erase() {
        return false;
    }


}
