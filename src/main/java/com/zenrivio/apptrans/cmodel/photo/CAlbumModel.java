/*
 * Sends photos under type album to /photoupload and gives no counting source, so statistical
 * returns null. The album id is the name of the file's parent folder: for example,
 * /sdcard/DCIM/Camera/a.jpg gives Camera.
 */
package com.zenrivio.apptrans.cmodel.photo;

import com.zenrivio.apptrans.cmodel.common.CUploadMediaModel;
import com.zenrivio.protocol.BucketResponseData;

import java.io.File;
import java.util.Collection;

/**
 * Photos sent with their album: each lands at the receiving device in an album named after the
 * folder it is in here (/photoupload with parentNode).
 */
public class CAlbumModel extends CUploadMediaModel<Collection<BucketResponseData>> {

    public CAlbumModel() {
        super("/photoupload", "album", path -> new File(path).getParentFile().getName(), null);
    }
}
