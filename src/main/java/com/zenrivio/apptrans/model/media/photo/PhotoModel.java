/*
 * Plugs the photo tables into MediaModel. Rows are OriginPhotoBean from OriginPhotoOperaDb, while
 * albums and pages are read from PhotoOperaDb as PhotoData. An album is a media store bucket id,
 * and its name is the folder holding the photo. The class adds deleteFolder ahead of the shared
 * branch, album creation through CreateAlbum and raw file previews, and erases the thumbnail table
 * along with the photos.
 */
package com.zenrivio.apptrans.model.media.photo;

import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.bean.ThumbnailBean;
import com.zenrivio.apptrans.cache.dbcache.PhotoCacheManager;
import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.apptrans.db.OriginPhotoOperaDb;
import com.zenrivio.apptrans.db.PhotoAlbumOperaDb;
import com.zenrivio.apptrans.db.PhotoOperaDb;
import com.zenrivio.apptrans.db.ThumbnailPhotoOperaDb;
import com.zenrivio.apptrans.model.media.Bucket;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.model.media.MediaModel;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's photos by album: albums, pages of PhotoData, upload, preview, delete, create and
 * delete an album, pack, erase and eigenvalue. An album is a media store bucket (albumId).
 */
public class PhotoModel extends MediaModel<OriginPhotoBean> {

    public PhotoModel() {
        super(new OriginPhotoOperaDb(), "photo");
    }

    @Override
    public ResponseData request(RequestData requestData) {
        // Checked before branch, so deleteFolder is answered here; every other method goes to the
        // shared routes.
        if (Operation.deleteFolder.equals(requestData.getParameters().get("method"))) {
            return deleteFolder(requestData);
        }
        return branch(requestData);
    }

    @Override
    protected String getPath(OriginPhotoBean bean) {
        return bean.getUrl();
    }

    @Override
    protected void refresh() {
        PhotoCacheManager.getInstance().setOriginPhotoBeans(new HashMap<>());
        // Both the original-photo and the thumbnail caches are emptied, since a change to the
        // files can leave either one out of date.
        PhotoCacheManager.getInstance().setThumbnailPhotoOperaDbMap(new HashMap<String, ThumbnailBean>());
    }

    @Override
    protected void buildAlbums(Bucket bucket) {
        List<PhotoData> photos = new PhotoOperaDb().queryAll();
        // A null result from queryAll simply leaves no albums.
        if (photos == null) {
            return;
        }
        for (PhotoData photo : photos) {
            // The photo's url is turned into a file path; the album's name is the parent folder's
            // name, and its id is the bucket id.
            String path = UrlUtil.getUri(photo.getUrl());
            bucket.buildBuckList(path, new File(path).getParentFile().getName(), photo.getAlbumId(), photo::getThumbnailUrl);
        }
    }

    @Override
    protected List<?> page(String start, String count, String albumId) {
        return new PhotoOperaDb().pageQurery(start, count, albumId);
    }

    /**
     * The image itself (a photo's url or thumbnailUrl), by parameter path.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        // stream answers 404 when the path is missing or is not a regular file.
        return stream(requestData.getParameters().get("path"));
    }

    /**
     * Parameter parentNode: the album folder of that name (made if need be), which uploads with the
     * same parentNode fill.
     */
    @Override
    public ResponseData createFolder(RequestData requestData) {
        // "image" is the media kind passed to CreateAlbum.
        String path = new CreateAlbum().create("image", requestData);
        // A null path, or one that is not a directory, is bad parameters.
        if (path == null || !new File(path).isDirectory()) {
            return badParameters();
        }
        BucketResponseData album = new BucketResponseData();
        album.setName(new File(path).getName());
        album.setParentNode(new File(path).getName());
        return json(album);
    }

    /**
     * Parameter albumId: deletes the album's photos, then its folder when that is left empty;
     * answers {"count": photos deleted}.
     */
    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        String albumId = requestData.getParameters().get("albumId");
        if (albumId == null) {
            return badParameters();
        }
        // The caches are cleared on both sides of the batch delete.
        refresh();
        // The folder is looked up before the photos are deleted.
        String folder = MediaConfig.getInstance().getAlbumFolder(albumId);
        // A one-element array lets the callback count successes from inside the lambda.
        int[] deleted = {0};
        new PhotoAlbumOperaDb().batchDelete(albumId, success -> {
            if (success) {
                deleted[0]++;
            }
        });
        refresh();
        // When nothing was deleted the answer is 404 and the folder is left alone.
        if (deleted[0] == 0) {
            return notFound();
        }
        if (folder != null) {
            // File.delete removes a directory only when it is empty, so a folder still holding
            // other files stays.
            new File(folder).delete();
        }
        return json(Collections.singletonMap("count", deleted[0]));
    }

    /**
     * The thumbnails go with the photos.
     */
    @Override
    public ResponseData erase(RequestData requestData) {
        // The thumbnails are erased first, then the photos through super, which also refreshes the
        // caches.
        new ThumbnailPhotoOperaDb().erase();
        return super.erase(requestData);
    }
}
