package com.zenrivio.protocol.request.photo;

/**
 * Asks to delete an image album.
 */
public class PhotoDeleteAlbumRequestData {
}
