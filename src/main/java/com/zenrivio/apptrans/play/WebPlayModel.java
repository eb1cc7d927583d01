/*
 * Previews files from a remote listing. The public play only opens images, showing them in a
 * swipeable Diooto gallery built from the image entries of the list. playMedia sends video to a
 * web-view activity, audio to the audio player, document types to a cached download opened with
 * DefaultOpenFile, and anything else to an ACTION_VIEW intent. The optional CallBack's preview()
 * is called after each path hands the file on; for audio this happens even when starting fails,
 * and for documents only once a complete file exists.
 */
package com.zenrivio.apptrans.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.DefaultOpenFile;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.activity.VideoWebViewActivity;
import com.zenrivio.apptrans.view.play.PlayAudioActivity;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

/**
 * webview 预览类，如果是图片，在前端预览，其它打开第三方应用
 */
public class WebPlayModel {
    /**
     * Optional listener set through setCallBack; every call site checks it for null first.
     */
    private CallBack callBack;

    /**
     * Only entries classed as image proceed; other types return without any action. The empty url
     * passed on is not used in the image branch, which reads its urls from the list entries.
     */
    public void play(Context context, RecyclerView view, int position, FileMetaViewData fileMetaViewData, List<FileMetaViewData> list) {
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(fileMetaViewData.getName());
        String fileType = FileClassification.getInstance().getFileType(mimeType);
        if("image".equals(fileType)){
            play("",context,view,position,fileMetaViewData,list);
        }
    }

    private void play(String fileUrl, Context context, RecyclerView view, int position, FileMetaViewData fileMetaViewData, List<FileMetaViewData> list) {
        // A blank file id means there is nothing to fetch, so the missing-file notice is shown.
        if(TextUtils.isEmpty(fileMetaViewData.getFileId())){
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exit), Toast.LENGTH_SHORT).show();
            return;
        }
        String fileType = FileClassification.getInstance().getMimeTypeFromUrl(fileMetaViewData.getName());
        playMedia(fileUrl,context,view,position,fileType,fileMetaViewData,list);
    }

    public boolean playMedia(String fileUrl, Context context, RecyclerView recyclerView, int position, String fileType, FileMetaViewData fileMetaViewData, List<FileMetaViewData> list) {
        // The parameter is reused, its MIME type replaced by a category such as video. A null
        // category becomes empty because a switch on a null String throws NullPointerException.
        fileType = FileClassification.getInstance().getFileType(fileType);
        if(TextUtils.isEmpty(fileType)) {
            fileType = "";
        }
        switch (fileType) {
            case "video":
                playVideo(context, fileUrl, fileMetaViewData);
                break;
            case "audio":
                playAudio(context, fileUrl, fileMetaViewData);
                break;
            case "image":
                playImage(context, recyclerView, position, fileMetaViewData, list);
                break;
            // Document categories are downloaded to the cache and then opened by another app. This
            // case and the default return false; only video, audio and image return true.
            case "ppt":
            case "excel":
            case "word":
            case "text":
            case "book":
            case "pdf":
            case "doc":
                download(fileUrl,fileMetaViewData);
                return false;
            default:
                // Any other category, including an empty one, is sent as a plain ACTION_VIEW on
                // the url for the system to resolve.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                context.startActivity(intent);
                if (this.callBack != null) {
                    callBack.preview();
                }
                return false;
        }
        return true;
    }

    /**
     * 下载，缓存，然后第三方应用打开
     * @param fileUrl
     * @param fileMetaViewData
     */
    private void download(String fileUrl, FileMetaViewData fileMetaViewData) {
        // Uses the external cache directory when it is available and exists, otherwise the
        // internal cache.
        String saveDir = MainApplication.getContext().getCacheDir().getAbsolutePath();
        if (MainApplication.getContext().getExternalCacheDir() != null && MainApplication.getContext().getExternalCacheDir().exists()) {
            saveDir = MainApplication.getContext().getExternalCacheDir().getAbsolutePath();
        }
        String savePath = FileUtil.comebine(saveDir, fileMetaViewData.getName());
        // Canonical paths resolve .. segments and links, so a name such as ../x that lands outside
        // the cache directory is logged and not downloaded.
        if (!isInsideDir(saveDir, savePath)) {
            LogMessagerUtil.debug(getClass(), "download skipped:" + savePath);
            return;
        }

        // length() is 0 for a missing file, so a file that was never fetched counts as complete
        // only when the expected size is 0.
        long fileSize = new File(savePath).length();

        //判断已下载的是否已经完成
        if (fileSize == fileMetaViewData.getSize()) {
            if (this.callBack != null) {
                callBack.preview();
            }
            play(savePath);
            return;
        }

        HttpRequestData downRequest = new HttpRequestData();
        // The request gets a fresh id, and its params carry the save path and the expected size as
        // strings. The save path is read back from these params when the download succeeds.
        downRequest.setId(GenerateUniqueId.getGuid());
        downRequest.setUrl(fileUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("savePath", savePath);
        params.put("size", String.valueOf(fileMetaViewData.getSize()));
        downRequest.setParamsBody(params);

        RxJavaUtil<HttpRequestData> rxJavaUtil = new RxJavaUtil<>();
        rxJavaUtil.syncRun(downRequest,
                d -> reallyDownload(downRequest),
                d -> {
                    if (d != null) {
                        LogMessagerUtil.debug(getClass(), "download" + d);
                    }
                }
        );

    }

    /**
     * Requires the target to lie strictly below the base. Appending the separator rejects the base
     * itself and a sibling such as /cache2/a for base /cache. An IOException while resolving
     * either path counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean reallyDownload(HttpRequestData downRequest) {

        // The listener receives progress data; only a succeed status fires the callback and opens
        // the file from the save path stored in the request.
        return HttpDownloader.getInstance().download(downRequest, resProgressData -> {
            LogMessagerUtil.debug(getClass(), resProgressData.getTaskEnum().toString());
            if (TaskEnum.succeed.equals(resProgressData.getTaskEnum())) {
                if (this.callBack != null) {
                    callBack.preview();
                }
                play(downRequest.getParamsBody().get("savePath"));
            }
        });
    }

    private void play(String filePath) {
        // Opens with the application context, since this also runs from the download listener,
        // where no caller context is at hand. The MIME type comes from the saved path.
        DefaultOpenFile open = new DefaultOpenFile(MainApplication.getContext());
        open.OpenFile(filePath, FileClassification.getInstance().getMimeTypeFromUrl(filePath));
    }

    private void playVideo(Context context, String fileUrl, FileMetaViewData fileMetaViewData) {
        // Shows a notice first, then plays the url inside VideoWebViewActivity, which receives it
        // as the intent data.
        Toast.makeText(context, R.string.mov_play, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, VideoWebViewActivity.class);
        intent.setData(Uri.parse(fileUrl));
        context.startActivity(intent);
        if (this.callBack != null) {
            callBack.preview();
        }
    }

    /**
     * Notified once a preview has been handed to a viewer, possibly from the download listener.
     */
    public interface CallBack {
        void preview();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void playAudio(Context context, String fileUrl, FileMetaViewData fileMetaViewData) {

        try {
            AudioViewData audioViewData = new AudioViewData();
            audioViewData.setUrl(fileUrl);
            audioViewData.setName(fileMetaViewData.getName());
            // Duration is set to 0 and the thumbnail is copied from the list entry before the
            // track is queued.
            audioViewData.setDuration(0L);
            audioViewData.setThumbnailUrl(fileMetaViewData.getThumbnailUrl());
            int position = new AudioPlayProxy().insertPlayList(audioViewData);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.setClass(context, PlayAudioActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.video_player_error_toast), Toast.LENGTH_SHORT).show();
        }
        // Runs even when starting the player failed and the error toast was shown.
        if (this.callBack != null) {
            callBack.preview();
        }

    }

    private void playImage(Context context, RecyclerView recyclerView, int position, FileMetaViewData data, List<FileMetaViewData> list) {
        openPicture(context, recyclerView, position, data, list);
        if (this.callBack != null) {
            callBack.preview();
        }
    }

    /**
     * Builds four parallel lists from the image entries only, so index i in each list refers to
     * the same image.
     */
    private void openPicture(Context context, RecyclerView recyclerView, int position, FileMetaViewData fileMetaViewData, List<FileMetaViewData> list) {
        List<String> imgUrls = new ArrayList<>();
        List<String> thumbUrls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (FileMetaViewData model : list) {
            String fileType = FileClassification.getInstance().getFileTypeFromUrl(model.getName());
            if (fileType != null && fileType.equals("image")) {
                imgUrls.add(model.getFileId());
                thumbUrls.add(model.getThumbnailUrl());
                names.add(model.getName());
                sizes.add(model.getSize());
            }
        }
        int imageIndex = 0;
        // imageIndex is the clicked picture's index among images only. With duplicate names,
        // indexOf picks the first match; with no match, it stays 0.
        for (String name : names) {
            if (fileMetaViewData.getName().equals(name)) {
                imageIndex = names.indexOf(name);
            }
        }

        // The gallery starts at imageIndex in photo mode, non-immersive, with a text index
        // indicator and a circle progress; its pre-load hook does nothing.
        Diooto diooto = new Diooto(context);
        // position and list passed to views are the unfiltered adapter values, while imageIndex
        // indexes the filtered arrays.
        diooto.urls(imgUrls.toArray(new String[]{}))
                .names(names)
                .thumbs(thumbUrls.toArray(new String[]{}))
                .sizes(sizes.toArray(new Long[]{}))
                .type(DiootoConfig.PHOTO)
                .immersive(false)
                .position(imageIndex)
                .views(recyclerView, position, list)
                .setIndicator(new TextIndexIndicator())
                .loadPhotoBeforeShowBigImage((imageView, paintFrom) -> {
                })
                .setProgress(new DefaultCircleProgress())
                .start();
    }
}
