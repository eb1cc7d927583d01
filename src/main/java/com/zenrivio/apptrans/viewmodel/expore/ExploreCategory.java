package com.zenrivio.apptrans.viewmodel.expore;

/**
 * Category keys as plain strings. Each value equals its constant name, so compare them with
 * equals.
 */
public class ExploreCategory {
    public static final String files = "files";//文件
    public static final String contact = "contact";//联系人
    public static final String image = "image";//照片
    public static final String ring = "ring";//电话铃声
    public static final String apk = "apk";//安装包
    public static final String audio = "audio";//音频

    public static final String pdf = "pdf";//pdf
    public static final String epub = "epub";//epub
    public static final String zip = "zip";//zip

    //EXCEL WORD PPT
    public static final String excel = "excel";//EXCEL
    public static final String word = "word";//WORD
    public static final String ppt = "ppt";//PPT

    public static final String txt = "txt";//txt

    public static final String video = "video";//视频

    //文档
    public static final String documents = "documents";//文档

    //录音sound_recording
    public static final String sound_recording = "sound_recording";//录音
    //album 音频专辑
    public static final String audio_album = "audio_album";//音频专辑
    //song
    public static final String song = "song";//歌曲
    //歌手:singer
    public static final String singer = "singer";//歌手
}
