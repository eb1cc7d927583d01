/*
 * Holds the string values that a request's type field is compared against. FileSearchModel
 * switches on most of them to choose an extension list or the MIME-type fallback. SyncFile
 * compares image, audio and video with the type FileClassification derives from a path.
 */
package com.zenrivio.apptrans.model.file;

public class SearchKind {
    public static final String image = "image";

    public static final String audio = "audio";

    public static final String video = "video";

    public static final String document = "document";

    public static final String clientdocument = "clientdocument";

    public static final String document_not_book = "document_not_book";

    public static final String book = "book";

    public static final String epub = "epub";

    public static final String txt = "txt";

    public static final String pdf = "pdf";

    public static final String word = "word";

    public static final String ppt = "ppt";

    public static final String excel = "excel";

    /**
     * zip and contact have no case in FileSearchModel, so searches for them go through the
     * MIME-type default branch.
     */
    public static final String zip = "zip";

    public static final String contact = "contact";

    public static final String apk = "apk";
    //录音
    public static final String recording = "recording";

    public static final String all = "all";

}
