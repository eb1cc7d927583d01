package com.zenrivio.protocol;

/**
 * Progress of one cloud upload, buffered until the progress screen shows.
 */
public class CloudUploadProgressData {
}
