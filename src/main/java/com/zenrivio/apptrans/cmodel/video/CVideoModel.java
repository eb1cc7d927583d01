/*
 * Sets up the shared upload-media model for videos: the /videoupload path, the "video" kind, one
 * fixed album key returned for every path, and a VideoOperaDb factory.
 */
package com.zenrivio.apptrans.cmodel.video;

import com.zenrivio.apptrans.bean.VideoBean;
import com.zenrivio.apptrans.cmodel.common.CUploadMediaModel;
import com.zenrivio.apptrans.db.VideoOperaDb;

import java.util.List;

/**
 * Videos: sent to the receiving device's video album (/videoupload), and counted from the media
 * store.
 */
public class CVideoModel extends CUploadMediaModel<List<VideoBean>> {

    public CVideoModel() {
        super("/videoupload", "video", path -> "apptransfer_video_albumId", VideoOperaDb::new);
    }
}
