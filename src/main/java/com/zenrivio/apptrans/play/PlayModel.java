/*
 * Opens a file the user picked, choosing a viewer by where the file lives and what MIME type it
 * has. play classifies the path through UrlSource. Local files go to playLocal, contact links go
 * to the system contact screen, web links get a notice that cloud files cannot be previewed, and
 * an unknown type matches no case. playLocal tries palyMedia first, then the package installer for
 * APK files, and hands any other file to DefaultOpenFile. Each step starts its own activity from
 * the caller's context, and the class keeps no state between calls.
 */
package com.zenrivio.apptrans.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.model.apk.ApkModel;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;
import com.zenrivio.apptrans.util.DefaultOpenFile;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.play.PlayAudioActivity;
import com.zenrivio.apptrans.view.play.PlayVideoActivity;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.viewmodel.manager.VideoViewData;

import java.io.File;

public class PlayModel {
    private final static String TAG = PlayModel.class.getName();

    public void play(Context context, FileMetaViewData data) {
        // The file id is the path handed to UrlSource for classification.
        play(context, data.getFileId(), data.getThumbnailUrl());
    }

    public void play(Context context, String fileUrl , String thumbnailUrl ) {
        try {
            String type =UrlSource.getType(fileUrl);
            // UrlSource returns the unknown constant rather than an empty string, so an unknown
            // source reaches the switch and matches no case.
            if(TextUtils.isEmpty(type)){
                return;
            }
            switch (type){
                case UrlType.local:
                    playLocal(context,fileUrl,thumbnailUrl);
                    break;
                case UrlType.contact:
                    openContact(context,fileUrl);
                    break;
                case UrlType.web:
                    Toast.makeText(context, context.getResources().getString(R.string.transfer_cloud_file_not_preview), Toast.LENGTH_SHORT).show();
                    break;
            }
        }catch (Exception e){
            // Any failure while classifying or starting an activity is logged and not rethrown.
            LogMessagerUtil.logERROR(TAG,"paly file:"+e.getMessage());
        }
    }

    /**
     * Returns true when it handled the file itself (missing-file notice, media player or
     * installer) and false when it fell back to DefaultOpenFile.
     */
    public boolean playLocal(Context context, String fileUrl, String thumbnailUrl) {
        final File file = new File(fileUrl);
        // UrlSource also classes a missing path as local when it starts with /storage/ or
        // /system/, so existence is checked again here.
        if (!file.exists()) {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exit), Toast.LENGTH_SHORT).show();
            return true;
        }
        String fileType = FileClassification.getInstance().getMimeTypeFromUrl(fileUrl);
        // Media types are tried first; when palyMedia returns false the file falls through to the
        // APK check and then the generic opener.
        if (this.palyMedia(context, fileType, fileUrl, thumbnailUrl)) {
            return true;
        }
        //打开安装包
        if("application/vnd.android.package-archive".equals(fileType)){
            openApk(fileUrl);
            return true;
        }
        //打开其它类型文件
        DefaultOpenFile open = new DefaultOpenFile(context);
        open.OpenFile(fileUrl,fileType);
        return false;
    }

    private boolean openContact(Context ctx, String fileUrl) {
        if(TextUtils.isEmpty(fileUrl)){
            return true;
        }
        if(fileUrl.startsWith("contact://")){
           String contactId =  fileUrl.replace("contact://", "");
           openContactDetail(ctx, contactId);
        }
      return  true;
    }

    public void openContactDetail(Context context, String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The id is appended as a path segment to the contacts content URI, and ACTION_VIEW on
            // that URI opens the contact's detail screen.
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,id));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openApk(String fileUrl) {
        try {
            String savedPath=fileUrl;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                //获取应用包路径，设置到清单文件夹中
                //保存的大目录
                File file=new File(fileUrl);
                String fileName =  file.getName();
                String apkStoragePath=new CreateAlbum().createAppFileProviderPath();
                savedPath= FileUtil.comebine(apkStoragePath,fileName);
                // Skips the copy when the file already sits at the target path, because deleting
                // the target would then remove the source itself.
                if(!savedPath.equals(fileUrl)) {
                    //删除已经存在的apk文件
                    File fileDel = new File(savedPath);
                    // An existing file with the same name is removed first so that the copy writes
                    // to an empty target.
                    if(fileDel.exists()){
                        fileDel.delete();
                    }
                    //拷贝到共享目录
                    FileUtil.copyFile(fileUrl, savedPath);
                }
            }
            new ApkModel().installApk(savedPath);
        }catch (Exception ex){
            LogMessagerUtil.logERROR(TAG,"open apk ex:"+ex.getMessage());
        }
    }

    /**
     * Maps the MIME type to a media category and starts the matching player. Returns false for an
     * empty category or any category other than video, audio or image, so that playLocal can try
     * the installer or DefaultOpenFile.
     */
    public boolean palyMedia(Context context, String fileType, String fileUrl, String coverUrl) {
        String fileMediaType = FileClassification.getInstance().getFileTypeMedia(fileType);
        if(TextUtils.isEmpty(fileMediaType)){
            return  false;
        }
        switch (fileMediaType){
            case "video":
                palyVideo(context, fileUrl, coverUrl);
                break;
            case "audio":
                palyAudio(context, fileUrl);
                break;
            case "image":
                palyImage(context, fileUrl);
                break;
            default:return false;
        }
        return true;
    }

    private void palyVideo(Context context, String fileUrl, String coverUrl) {
        final File file = new File(fileUrl);
        // A missing file is skipped silently here, because playLocal has already shown the notice
        // for that case.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, PlayVideoActivity.class);
        Gson gson = new Gson();
        VideoViewData videoViewData = new VideoViewData();
        videoViewData.setUrl(fileUrl);
        videoViewData.setName(file.getName());
        videoViewData.setAlbumId(coverUrl);
        // VideoViewData travels to PlayVideoActivity as JSON under the play_video key, with the
        // cover url stored in its album id field.
        intent.putExtra("play_video", gson.toJson(videoViewData));
        context.startActivity(intent);
    }

    private void palyImage(Context context, String fileUrl) {

    }

    private void palyAudio(Context context, String fileUrl) {
        final File file = new File(fileUrl);
        try {
            AudioViewData audioViewData = new AudioViewData();
            audioViewData.setUrl(fileUrl);
            audioViewData.setName(file.getName());
            // insertPlayList adds the track through AudioPlayProxy, and the index it returns is
            // passed as position so that PlayAudioActivity starts at that track.
            int position =  new AudioPlayProxy().insertPlayList(audioViewData);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.setClass(context, PlayAudioActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure while queuing or launching shows the player-error toast instead.
            Toast.makeText(context,context.getResources().getString(R.string.video_player_error_toast),Toast.LENGTH_SHORT).show();
        }
    }
}
