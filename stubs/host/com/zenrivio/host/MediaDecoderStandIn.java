// Stand-in for the phone's media decoder behind MediaMetadataRetriever: durations and video sizes read from the file's header (WAV, MP4/M4A, MP3), and a plain frame of the video's size.
package com.zenrivio.host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * What is registered for a source (ShadowMediaMetadataRetriever.addMetadata, addFrame) comes
 * first. Otherwise the duration, video width and height come from the file's header, read as the
 * phone's extractors do: a WAV's data size and byte rate, an MP4's movie header (mvhd) and the
 * size of its first track with a picture (tkhd), an MP3's Xing/Info frame count, else its
 * constant bit rate. The picture is not decoded: a video's frame is a plain one of its size.
 */
@Implements(MediaMetadataRetriever.class)
public class MediaDecoderStandIn extends ShadowMediaMetadataRetriever {
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};
    private String path;
    private Header header;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
        header = null;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        if (value != null || path == null) {
            return value;
        }
        Header read = header();
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return read.duration < 0 ? null : String.valueOf(read.duration);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return read.width > 0 ? String.valueOf(read.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return read.height > 0 ? String.valueOf(read.height) : null;
            default:
                // Every other key, such as artist, album, title or mime type, is null unless it
                // was registered, where the phone's retriever reads it from the file.
                return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame != null || path == null) {
            return frame;
        }
        Header read = header();
        // timeUs and option are ignored, while the phone picks the frame by them.
        return read.width > 0 && read.height > 0 ? Bitmap.createBitmap(read.width, read.height, Bitmap.Config.ARGB_8888) : null;
    }

    private Header header() {
        if (header == null) {
            header = new Header();
            // A missing or unreadable file only leaves the header unknown, so its keys give null,
            // where the phone's setDataSource already throws.
            try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
                byte[] start = new byte[12];
                file.readFully(start);
                String text = new String(start, StandardCharsets.ISO_8859_1);
                if (text.startsWith("RIFF") && text.endsWith("WAVE")) {
                    readWav(file);
                } else if (text.startsWith("ftyp", 4)) {
                    readMp4(file, 0, file.length());
                } else {
                    readMp3(file);
                }
            } catch (IOException | RuntimeException e) {
                // not a file the phone's extractors can read
            }
        }
        return header;
    }

    /** The chunks after "RIFF size WAVE": the fmt chunk's byte rate and the data chunk's size. */
    private void readWav(RandomAccessFile file) throws IOException {
        long byteRate = 0;
        for (long at = 12; at + 8 <= file.length(); ) {
            file.seek(at);
            String id = ascii(file, 4);
            long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
            if (id.equals("fmt ")) {
                file.skipBytes(8);
                byteRate = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
            } else if (id.equals("data") && byteRate > 0) {
                header.duration = size * 1000 / byteRate;
                return;
            }
            at += 8 + size + (size & 1);
        }
    }

    /** The boxes between from and to; moov and trak hold others. */
    private void readMp4(RandomAccessFile file, long from, long to) throws IOException {
        for (long at = from; at + 8 <= to; ) {
            file.seek(at);
            long size = file.readInt() & 0xffffffffL;
            String type = ascii(file, 4);
            int headerSize = 8;
            if (size == 1) {
                size = file.readLong();
                headerSize = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < headerSize) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                readMp4(file, at + headerSize, at + size);
            } else if (type.equals("mvhd")) {
                // version 1 has 64-bit times and duration
                boolean wide = file.read() == 1;
                file.skipBytes(wide ? 19 : 11);
                long timescale = file.readInt() & 0xffffffffL;
                long duration = wide ? file.readLong() : file.readInt() & 0xffffffffL;
                header.duration = timescale > 0 ? duration * 1000 / timescale : -1;
            } else if (type.equals("tkhd") && header.width == 0) {
                // the box ends with the track's width and height, 16.16 fixed point
                file.seek(at + size - 8);
                header.width = file.readInt() >>> 16;
                header.height = file.readInt() >>> 16;
            }
            at += size;
        }
    }

    /** The first MPEG audio layer III frame after any ID3v2 tag. */
    private void readMp3(RandomAccessFile file) throws IOException {
        long at = 0;
        file.seek(0);
        if (ascii(file, 3).equals("ID3")) {
            file.skipBytes(2);
            int flags = file.read();
            int size = 0;
            for (int i = 0; i < 4; i++) {
                size = size << 7 | (file.read() & 0x7f);
            }
            at = 10 + size + ((flags & 0x10) != 0 ? 10 : 0);
        }
        file.seek(at);
        int frame = file.readInt();
        int version = frame >> 19 & 3;
        int layer = frame >> 17 & 3;
        int bitrate = frame >> 12 & 15;
        int rate = frame >> 10 & 3;
        if ((frame & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
            return;
        }
        boolean mpeg1 = version == 3;
        int sampleRate = MPEG1_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        boolean mono = (frame >> 6 & 3) == 3;
        file.seek(at + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17)));
        String tag = ascii(file, 4);
        // A VBRI header, which the phone's extractor also reads, is not looked for, so such files
        // fall back to the constant-bit-rate estimate.
        if ((tag.equals("Xing") || tag.equals("Info")) && (file.readInt() & 1) != 0) {
            long frames = file.readInt() & 0xffffffffL;
            header.duration = frames * (mpeg1 ? 1152 : 576) * 1000 / sampleRate;
        } else {
            // bits over kilobits per second: milliseconds
            header.duration = (file.length() - at) * 8 / (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate];
        }
    }

    private static String ascii(RandomAccessFile file, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.readFully(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** What a file's header tells: duration in ms (-1 unknown), a picture's width and height (0 none). */
    private static class Header {
        long duration = -1;
        int width;
        int height;
    }
}
