/*
 * Extends the album summary with its photo list, which stays null until set, so readers must allow
 * for a missing list.
 */
package com.zenrivio.protocol;

import java.util.List;

/**
 * An image album together with its photos.
 */
public class BucketPhotoData extends BucketResponseData {
    private List<PhotoData> photoData;

    public List<PhotoData> getPhotoData() {
        return photoData;
    }

    public void setPhotoData(List<PhotoData> photoData) {
        this.photoData = photoData;
    }
}
