/*
 * Plugs the audio table into MediaModel. Paths are the bean's url, songs are grouped into albums
 * by the folder holding each file, and pages come from AudioOperaDb with that folder path as
 * albumId. It adds a mediadetail route ahead of the shared branch, and a cover preview built by
 * AudioThumbnail. refresh replaces AudioCacheManager's map with an empty one, so the next read
 * reloads from the table.
 */
package com.zenrivio.apptrans.model.media.audio;

import com.google.gson.JsonObject;
import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.cache.dbcache.AudioCacheManager;
import com.zenrivio.apptrans.db.AudioOperaDb;
import com.zenrivio.apptrans.model.media.Bucket;
import com.zenrivio.apptrans.model.media.MediaModel;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's songs by album: albums, pages of AudioBean, preview (the cover), detail, upload,
 * delete, pack, erase and eigenvalue. An album is the folder the songs are in: its albumId is the
 * folder's path.
 */
public class AudioModel extends MediaModel<AudioBean> {
    /**
     * Covers are decoded at roughly 300 by 300; see AudioThumbnail's sampling.
     */
    private static final int COVER_SIZE = 300;

    public AudioModel() {
        super(new AudioOperaDb(), "audio");
    }

    @Override
    public ResponseData request(RequestData requestData) {
        // Checked before branch, so mediadetail is answered here; every other method goes to the
        // shared routes.
        if (Operation.mediadetail.equals(requestData.getParameters().get("method"))) {
            return mediadetail(requestData);
        }
        return branch(requestData);
    }

    @Override
    protected String getPath(AudioBean bean) {
        return bean.getUrl();
    }

    @Override
    protected void refresh() {
        AudioCacheManager.getInstance().setAudioBeanListMap(new HashMap<>());
    }

    @Override
    protected void buildAlbums(Bucket bucket) {
        for (AudioBean audio : operaDb.queryAll()) {
            // The album name is the folder's name and its id the folder's path, so
            // /sdcard/Music/a.mp3 gives name "Music" and id "/sdcard/Music".
            File folder = new File(audio.getUrl()).getParentFile();
            bucket.buildBuckList(audio.getUrl(), folder.getName(), folder.getPath(), audio::getThumbnailUrl);
        }
    }

    @Override
    protected List<?> page(String start, String count, String albumId) {
        return operaDb.pageQurery(start, count, albumId);
    }

    /**
     * The cover of the song at parameter path, as JPEG; 404 when it has none.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        String path = requestData.getParameters().get("path");
        // The path must name an existing regular file before the media store is asked.
        if (path == null || !new File(path).isFile()) {
            return notFound();
        }
        AudioThumbnail audioThumbnail = new AudioThumbnail(COVER_SIZE, COVER_SIZE);
        // The path leads to ids, and the ids lead to a bitmap. With no matching row both ids stay
        // -1, getAudioThumbnail returns null, and image answers 404.
        AudioThumbnaiMetadata metadata = audioThumbnail.getAudioThumbnaiMetadata(path);
        return image(audioThumbnail.getAudioThumbnail(metadata.getAudioId(), metadata.getAlbumId()));
    }

    /**
     * Parameter id: the song's AudioBean and its genre.
     */
    public ResponseData mediadetail(RequestData requestData) {
        String id = requestData.getParameters().get("id");
        AudioBean audio = id == null ? null : operaDb.qurery("_id", id);
        if (audio == null) {
            return notFound();
        }
        JsonObject detail = gson.toJsonTree(audio).getAsJsonObject();
        // The cast holds because the constructor always passes an AudioOperaDb; the genre is added
        // as an extra property next to the bean's own fields.
        detail.addProperty("genre", ((AudioOperaDb) operaDb).queryGenres(audio.getUrl(), id));
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(detail));
        return responseData;
    }
}
