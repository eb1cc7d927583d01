/*
 * Builds a protobuf album list of the device's photos and returns it as an in-memory byte stream.
 * getPhoto first resets the original-photo map in PhotoCacheManager, then reads every PhotoData
 * from PhotoOperaDb. It passes each photo to a PhotoBucket, which shares two maps created here,
 * and reorders the buckets with setCameraAlbumFirst. Each bucket becomes an IMBAlbum of its
 * existing photos, and all albums go into a single IMBDevice.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass;
import com.zenrivio.apptrans.cache.dbcache.PhotoCacheManager;
import com.zenrivio.apptrans.db.PhotoOperaDb;
import com.zenrivio.apptrans.model.media.PhotoBucket;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupPhoto {

    public InputStream getPhoto() {
        // Replaces the cached original-photo map with an empty one, so every call starts from a
        // cleared cache.
        PhotoCacheManager.getInstance().setOriginPhotoBeans(new HashMap<>());

        PhotoOperaDb photoOperaDb = new PhotoOperaDb();
        // A null result is allowed and leads to an album list built from the still-empty bucket
        // map.
        List<PhotoData> photoData = photoOperaDb.queryAll();

        HashMap<String, Integer> albumNamesMap = new HashMap<>();
        HashMap<String, BucketPhotoData> bucketPhotoDataHashMap = new HashMap<>();

        // PhotoBucket receives these exact map instances, and the same bucket map is later passed
        // to setCameraAlbumFirst, so the ordering works on whatever buildBuckList puts into it.
        PhotoBucket photoBucket = new PhotoBucket(albumNamesMap, bucketPhotoDataHashMap);
        if (photoData != null) {
            for (PhotoData data : photoData) {
                String attachUrl = data.getUrl();
                // The supplier captures this photo's own URL and produces the URL-encoded path
                // followed by "?filetype=image" only when PhotoBucket calls it.
                photoBucket.buildBuckList(data, () -> {
                    return new StringBuilder().append(UrlUtil.urlEncode(attachUrl))
                            .append("?filetype=image").toString();
                });
            }
        }
        //相册排序
        List<BucketPhotoData> bucketPhotoDataList = photoBucket.setCameraAlbumFirst(bucketPhotoDataHashMap);
        // The order of albums in the result follows the list returned by setCameraAlbumFirst.
        List<IMBDeviceOuterClass.IMBAlbum> imbAlbumList = new ArrayList<>();
        IMBDeviceOuterClass.IMBAlbum.Builder imbAlbum;
        IMBDeviceOuterClass.IMBAlbum.Photo.Builder imbPhoto;


        for(BucketPhotoData bucketPhotoData : bucketPhotoDataList) {
            List<IMBDeviceOuterClass.IMBAlbum.Photo> imbPhotoList = new ArrayList<>();
            imbAlbum = IMBDeviceOuterClass.IMBAlbum.newBuilder();
            for (PhotoData pData : bucketPhotoData.getPhotoData()) {
                // Photos whose isExist is false are logged and skipped, so an album can end up
                // with fewer photos than it reports.
                if(!pData.isExist()) {
                    LogMessagerUtil.debug(getClass(), "此照片不存在：" + pData.getUrl());
                    continue;
                }
                // Null string fields become empty strings, and the numeric id is wrapped in an
                // Idenfitifier message.
                imbPhoto = IMBDeviceOuterClass.IMBAlbum.Photo.newBuilder();
                imbPhoto.setPAlbumName(bucketPhotoData.getName() == null ? "" : bucketPhotoData.getName())
                        .setPCreateTime(pData.getCreateTime())
                        .setPModifiedTime(pData.getModifiedTime())
                        .setPDownloadUrl(pData.getDownloadUrl() == null ? "" : pData.getDownloadUrl())
                        .setPHeight(pData.getHeight())
                        .setPWidth(pData.getWidth())
                        .setPId(IMBDeviceOuterClass.Idenfitifier.newBuilder().setIdInt(pData.getId()).build())
                        .setPName(pData.getName() == null ? "" : pData.getName())
                        .setPSize(pData.getSize())
                        .setPUrl(pData.getUrl() == null ? "" : pData.getUrl())
                        .setPThumbnailUrl(pData.getThumbnailUrl() == null ? "" : pData.getThumbnailUrl());
                imbPhotoList.add(imbPhoto.build());
            }

            // ACount comes from the bucket's own count, not from the number of photos kept after
            // the existence check.
            imbAlbum.addAllPhoto(imbPhotoList)
                    .setACount(bucketPhotoData.getCount())
                    .setAName(bucketPhotoData.getName() == null ? "" : bucketPhotoData.getName())
                    .setAParent(bucketPhotoData.getParentNode() == null ? "" : bucketPhotoData.getParentNode());
            imbAlbumList.add(imbAlbum.build());
        }

        IMBDeviceOuterClass.IMBDevice.Builder imbDevice = IMBDeviceOuterClass.IMBDevice.newBuilder();
        imbDevice.addAllAlbum(imbAlbumList);

        IMBDeviceOuterClass.IMBDevice device = imbDevice.build();
        // The device carries only albums; the other repeated fields stay empty.
        return new ByteArrayInputStream(device.toByteArray());
    }

}
