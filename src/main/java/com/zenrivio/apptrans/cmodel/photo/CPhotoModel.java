/*
 * Sends photos under type image to /photoupload, all into one fixed album id. It counts them
 * through a new OriginPhotoOperaDb, made on each statistical call.
 */
package com.zenrivio.apptrans.cmodel.photo;

import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.cmodel.common.CUploadMediaModel;
import com.zenrivio.apptrans.db.OriginPhotoOperaDb;

import java.util.List;

/**
 * Photos: sent to the receiving device's photo album (/photoupload), and counted from the media
 * store.
 */
public class CPhotoModel extends CUploadMediaModel<List<OriginPhotoBean>> {

    public CPhotoModel() {
        super("/photoupload", "image", path -> "apptransfer_photo_albumId", OriginPhotoOperaDb::new);
    }
}
