/*
 * Deletes every photo of one album, walking it in pages of 1000 taken from PhotoOperaDb. For each
 * photo it removes the original MediaStore record and file and the thumbnail record and file, and
 * reports a per-photo result to an optional consumer. Every other IOperaDb method returns a fixed
 * null or false.
 */
package com.zenrivio.apptrans.db;

import android.text.TextUtils;

import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.request.photo.PhotoDeleteAlbumRequestData;

import java.io.File;
import java.util.List;

public class PhotoAlbumOperaDb implements IOperaDb<PhotoDeleteAlbumRequestData>, IBatchOperaDb<Boolean> {
    private static final String TAG = PhotoAlbumOperaDb.class.getName();

    @Override
    public PhotoDeleteAlbumRequestData qurery(String colume, String value) {

        return null;
    }

    @Override
    public List<PhotoDeleteAlbumRequestData> queryAll() {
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

    @Override
    public List<PhotoDeleteAlbumRequestData> pageQurery(String offset, String limit, String colume) {
        return null;
    }

    @Override
    public boolean batchDelete(String albumId, IConsumer<Boolean> consumer) {
        IOperaDb<PhotoData> photoOperaDb = new PhotoOperaDb();
        ThumbnailPhotoOperaDb thumbnailPhotoOperaDb = new ThumbnailPhotoOperaDb();
        OriginPhotoOperaDb originPhotoOperaDb = new OriginPhotoOperaDb();
        long offset = 0;
        final long LIMIT = 1000;
        long nextOffset = 0;
        do {
            List<PhotoData> originImgDatas = photoOperaDb.pageQurery(String.valueOf(offset), String.valueOf(LIMIT), albumId);
            if (originImgDatas != null) {
                // A full page means more may follow, so the offset advances by LIMIT. A shorter or
                // null page sets -1 and ends the loop. With 2500 photos the offsets are 0, 1000
                // and 2000, and the last page of 500 stops it.
                nextOffset = LIMIT == originImgDatas.size() ? offset + LIMIT : -1;
                offset = nextOffset;
            } else {
                nextOffset = -1;
                offset = nextOffset;
            }
            if (originImgDatas != null && originImgDatas.size() > 0) {
                for (PhotoData photoData : originImgDatas) {
                    boolean success = false;
                    try {
                        String imgPath = UrlUtil.getUri(photoData.getUrl());
                        String thumbnailImgPath = UrlUtil.getUri(photoData.getThumbnailUrl());
                        deleteRecordsAndFiles(originPhotoOperaDb, photoData.getId(), imgPath, thumbnailPhotoOperaDb, photoData.getThumbnailId(), thumbnailImgPath);
                        success = true;
                    } catch (Exception e) {
                        success = false;
                        LogMessagerUtil.logERROR(TAG, "delete album item ex:" + e.getMessage());
                    }
                    // The consumer receives one value per photo: true when both deletions ran
                    // without throwing, false otherwise.
                    if (consumer != null) {
                        consumer.accept(success);
                    }
                }
            }
        } while (nextOffset != -1);
        // Returns true whatever the per-photo outcomes; failures surface only through the
        // consumer.
        return true;
    }

    private void deleteRecordsAndFiles(IOperaDb originOpera, long originImgId, String originImgPath, IOperaDb thumbnailOpera
            , String thumbnailId, String thumbnailPath) {
        // An id of 0 means no original and an empty thumbnail id means no thumbnail. Each record
        // is deleted before its file, return values are ignored, and exceptions go back to
        // batchDelete.
        if (originImgId != 0) {
            originOpera.delete(originImgId + "");
            File file = new File(originImgPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(thumbnailId)) {
            thumbnailOpera.delete(thumbnailId);
            File file = new File(thumbnailPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
