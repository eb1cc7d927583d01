/*
 * String constants naming file categories; ParseRequest compares the GET parameter filetype by
 * exact value against audio, image, video, apk and diskapk to choose a preview handler.
 */
package com.zenrivio.serverlib.model;

public class FileType {
    public final static String album = "album";
    public final static String image = "image";
    public final static String text = "text";
    public final static String audio = "audio";
    public final static String video = "video";
    public final static String book = "book";
    public final static String apkFile = "apkFile";
    /**
     * apk, apkFile and diskapk are distinct values, and ParseRequest's preview switch matches only
     * apk and diskapk.
     */
    public final static String apk = "apk";
    public final static String diskapk = "diskapk";
    public final static String zip = "zip";
    public final static String pdf = "pdf";
    public final static String word = "word";
    public final static String excel = "excel";
    public final static String ppt = "ppt";
    public final static String doc = "doc";
    public final static String contact = "contact";
    public final static String other = "other";
    public final static String folder = "folder";
}
