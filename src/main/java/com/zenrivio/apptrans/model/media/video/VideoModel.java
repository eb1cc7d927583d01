/*
 * Adds the video specifics to MediaModel: VideoOperaDb (the base class's operaDb) supplies the
 * rows for both the album index and the paging, and a bean's url serves as its file path. play
 * streams the file the request names. previewFile opens that file with MediaMetadataRetriever and
 * answers with one decoded frame, or not found when no frame can be read.
 */
package com.zenrivio.apptrans.model.media.video;

import android.media.MediaMetadataRetriever;

import com.zenrivio.apptrans.bean.VideoBean;
import com.zenrivio.apptrans.db.VideoOperaDb;
import com.zenrivio.apptrans.model.media.Bucket;
import com.zenrivio.apptrans.model.media.MediaModel;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.List;

/**
 * The phone's videos by album: albums, pages of VideoBean, play, preview (a frame), upload,
 * delete, pack, erase and eigenvalue. An album is a media store bucket (albumId).
 */
public class VideoModel extends MediaModel<VideoBean> {
    private static final String TAG = VideoModel.class.getName();

    public VideoModel() {
        super(new VideoOperaDb(), "video");
    }

    @Override
    protected String getPath(VideoBean bean) {
        return bean.getUrl();
    }

    @Override
    protected void buildAlbums(Bucket bucket) {
        // All videos are read at once; a null result leaves the bucket with no albums.
        List<VideoBean> videos = operaDb.queryAll();
        if (videos == null) {
            return;
        }
        for (VideoBean video : videos) {
            // Each video's file joins the album keyed by its albumId under its bucket name; the
            // thumbnail is passed as a method reference, not a fetched value.
            bucket.buildBuckList(video.getUrl(), video.getBucketName(), video.getAlbumId(), video::getThumbnailUrl);
        }
    }

    @Override
    protected List<?> page(String start, String count, String albumId) {
        // The three parameters go to the query as strings, unparsed.
        return operaDb.pageQurery(start, count, albumId);
    }

    /**
     * Parameter path: the video with its own type, for the peer's player.
     */
    @Override
    public ResponseData play(RequestData requestData) {
        return stream(requestData.getParameters().get("path"));
    }

    /**
     * A frame of the video at parameter path, as JPEG.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        String path = requestData.getParameters().get("path");
        // A missing path, a directory or an absent file answers not found before any retriever is
        // made.
        if (path == null || !new File(path).isFile()) {
            return notFound();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime() with no argument lets the platform choose a representative frame.
            return image(retriever.getFrameAtTime());
        } catch (RuntimeException e) {
            LogMessagerUtil.logDebug(TAG, "no frame:" + e.getMessage());
            return notFound();
        } finally {
            // Release runs on every path so the retriever's native resources are freed; its own
            // exceptions are dropped so they cannot replace the response already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
