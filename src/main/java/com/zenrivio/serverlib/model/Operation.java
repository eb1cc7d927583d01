/*
 * String constants naming operations, used as plain values. ParseRequest writes play, load and
 * preview into the method parameter, and the filter maps use many of the same words, such as list,
 * delete, preview, upload and erase, as method names. The maps spell these as their own literals
 * rather than referencing these fields, so changing a value here does not change a route. Several
 * values repeat ones in FileType, such as zip, apk, video and audio.
 */
package com.zenrivio.serverlib.model;

/**
 * 操作类型
 */

public class Operation {
    public final static String checkconnect = "checkconnect";// 检测是否连接上
    public final static String auth2code = "auth2code";// 获取 Auth 接口
    public final static String pcloudauth2code = "pcloudauth2code";// 获取PCloud Auth 接口
    public final static String boxauth2code = "boxauth2code";// 获取box Auth 接口
    public final static String zip = "zip";
    public final static String insert = "insert";
    /**
     * load is the method ParseRequest assigns to a GET whose category is anything other than play,
     * and the name CloudFitterMap binds to /cloudtranfer.
     */
    public final static String load = "load";
    public final static String download = "download";
    /**
     * The field is spelled uplaod but its value is upload, the same word the filter maps use as an
     * upload method name.
     */
    public final static String uplaod = "upload";
    public final static String preparepack = "preparepack";
    public final static String pack = "pack";
    public final static String checkpermission = "checkpermission";// 检测权限
    public final static String checksecondarysdcardsettings = "checksecondarysdcardsettings";// 检测二级sdcard权限
    public final static String checkonline = "checkonline";// 检查是否在线
    public final static String app = "app";
    public final static String erase = "erase";
    public final static String move = "move";
    public final static String rename = "rename";
    public final static String checkwhatsapprestore = "checkwhatsapprestore";
    public final static String openappinfo = "openappinfo";// 跳转到手机系统的 app设置界面
    public final static String applist = "applist";//获取手机应用列表
    public final static String info = "info";
    public final static String eigenvalue = "eigenvalue";
    public final static String checkwhatsappstoragepermmsion = "checkwhatsappstoragepermmsion";// 检查ws内部存储权限
    public final static String newreset = "newreset";
    public final static String buildwhatsappcontacts = "buildwhatsappcontacts";
    public final static String buildwhatsappmediadata = "buildwhatsappmediadata";
    public final static String newmessagelist = "newmessagelist";//获取新版ws消息数据
    public final static String newwhatsappmedialist = "newwhatsappmedialist";//获取新版ws媒体文件
    /**
     * Field names and values differ in case here: resetMessage holds resetMessage, but
     * resetContact holds resetcontact, so code that compares values must use the value, not the
     * field name.
     */
    public final static String resetMessage = "resetMessage";// 清空短信内容
    public final static String resetContact = "resetcontact";// 清空联系人
    public final static String resetCallLog = "resetcalllog";// 清空通话记录
    public final static String resetCalendar = "resetcalendar";// 清空日历
    public final static String trustDevice = "trustdevice";// 信任设备
    public final static String createfolder = "createfolder"; //创建文件夹
    /**
     * deleteFolder keeps an upper-case F in its value, unlike createfolder just above.
     */
    public final static String deleteFolder = "deleteFolder";


    public final static String adddevice = "adddevice";// 增加设备
    public final static String whatsapptype = "whatsapptype";
    public final static String whatsappcontact = "whatsappcontact";
    public final static String whatsappisbackup = "whatsappisbackup";
    public final static String whatsappmedialist = "whatsappmedialist";
    public final static String getgrouptask = "getgrouptask";
    public final static String phoneconnect = "phoneconnect";// 手机连接
    public final static String adbconnect = "adbconnect";// adb 链接
    public final static String flyshareindex = "flyshareindex";
    public final static String findconnect = "findconnect";
    public final static String disphoneconnect = "disphoneconnect";// 断开手机连接
    public final static String calllog = "calllog";// 获取通话记录
    public final static String message = "message";// 获取短信列表
    public final static String reset = "reset";// 清空数据
    public final static String resetStorage = "resetstorage";
    /**
     * ParseRequest compares the category parameter to this value with equals, so only the exact
     * lowercase play selects the play method.
     */
    public final static String play = "play";
    public final static String insertmessage = "insertmessage";
    public final static String contact = "contact";// 获取通讯录
    public final static String photo = "photo";// 获取相册信息
    /**
     * albumList keeps camel case and equals the method name bound to /audioalbumlist and, in
     * CalendarFilterMap, to /calendarlist.
     */
    public final static String albumList = "albumList";
    public final static String mediadetail = "mediadetail";
    public final static String video = "video";// 获取视频列表信息
    public final static String book = "book"; // 获取书籍列表
    public final static String document = "document"; // 获取文档列表
    public final static String apk = "apk";
    public final static String delete = "delete";
    public final static String update = "update";
    /**
     * list is the method name the filter maps bind to /apklist, /audiolist, /calendarevent and
     * /callloglist.
     */
    public final static String list = "list";
    public final static String getContactHeaderImage = "getContactHeaderImage";
    /**
     * preview is written as the method for every GET that is resolved by the filetype parameter.
     */
    public final static String preview = "preview";
    public final static String ringtone = "ringtone";
    public final static String audio = "audio";
    public final static String search = "search";
    public final static String getMessageAttachment = "getMessageAttachment";
    public final static String transferanswer = "transferanswer";
    public final static String transferask = "transferask";
    public final static String transfercancel = "transfercancel";
    public final static String transferretry = "transferretry";
    public final static String exportvcf = "exportvcf";
    public final static String importvcf = "importvcf";
    public final static String permissionSettings = "permissionSettings";
    public final static String googlebackupinsert = "googlebackupinsert";
    public final static String install = "install";
    public final static String sharemeapk = "sharemeapk";
    public final static String calendar = "calendar";
    public final static String setDefaultSMSApp = "setDefaultSMSApp";
    public final static String resetDefaultSMSApp = "resetDefaultSMSApp";
    public final static String isDefaultSMSApp = "isDefaultSMSApp";
    public final static String allmms = "allmms";
    public final static String allsms = "allsms";

    public final static String checkwhatsapplogin = "checkwhatsapplogin";// 检测ws是否登录
}
