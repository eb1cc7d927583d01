package com.zenrivio.protocol;

/**
 * Progress of one cloud download, buffered until the progress screen shows.
 */
public class CloudDownloadProgressData extends ProgressData {
}
