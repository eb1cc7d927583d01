/*
 * Serves the file requests on one storage root. request sends search, rename and move to this
 * class's own methods and passes every other method to branch, which is inherited from BaseModel.
 * A file id is the absolute path itself. folder() turns an empty or root parentId into getRoot(),
 * which SdcardFileModel overrides to move the whole model onto the SD card. Every answer that
 * describes a file is built by getFileMetaData through BuildFileMeta. Downloads are streamed, and
 * those that belong to a tracked transfer feed their progress to TransferProgressCacheManager.
 * Packing takes two calls: preparePack stores the path list under a guid, then pack zips it into a
 * temporary file that is deleted when its stream is closed.
 */
package com.zenrivio.apptrans.model.file;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.config.PackConfig;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.viewmodel.expore.CreateFolder;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The phone's files for the peer: list a folder, search by kind, fetch or play a file, upload,
 * create folders, rename, move, delete and pack several files into one zip. A file's id is its
 * path; a parentId of "/" (or none) names the storage root. Scalar arguments come as parameters
 * (path, name, parentId, guid), lists and queries as JSON (postData).
 */
public class FileModel extends BaseModel {
    private static final String TAG = FileModel.class.getName();
    /**
     * One Gson, reused for the error bodies and for the upload answer.
     */
    private final Gson gson = new Gson();

    /**
     * An upload arrives already saved (parameter "target"); the answer describes the saved file.
     */
    private final FileOperation fileOperation = new FileOperation() {
        // A missing or empty target, or one that is not a regular file (a folder, say), gives
        // null, which importFile answers as bad parameters.
        @Override
        public UploadInfo prepare(RequestData requestData) {
            String target = requestData.getParameters().get("target");
            if (TextUtils.isEmpty(target) || !new File(target).isFile()) {
                return null;
            }
            return uploadInfo(new File(target), requestData);
        }

        // If the file is gone by now, getFileMetaData yields null and Gson writes the JSON text
        // null.
        @Override
        public String setUniqueImportResponse(String path) {
            return gson.toJson(getFileMetaData(new File(path)));
        }
    };

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // A missing method is answered as bad parameters here, before the switch, which would
        // throw on a null string.
        if (method == null) {
            return badParameters();
        }
        switch (method) {
            case Operation.search:
                return search(requestData);
            case Operation.rename:
                return rename(requestData);
            case Operation.move:
                return move(requestData);
            // All other method values go to branch, inherited from BaseModel.
            default:
                return branch(requestData);
        }
    }

    /**
     * The folder that "/" (or no parentId) names.
     */
    protected String getRoot() {
        // The primary shared storage. SdcardFileModel overrides this, and folder(), and with it
        // list, createFolder and move, follows the override.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private File folder(String parentId) {
        // An empty parentId, or one that FileUtil takes for the root, means getRoot(); any other
        // value is used as a path as it stands.
        if (TextUtils.isEmpty(parentId) || FileUtil.isRootDirectory(parentId)) {
            return new File(getRoot());
        }
        return new File(parentId);
    }

    private FileMetaData getFileMetaData(File file) {
        // Folders get no MIME type; a file's comes from the extension of its name. lastModified is
        // in milliseconds and becomes seconds, e.g. 5500 ms gives 5.
        String mime = file.isFile() ? FileClassification.getInstance().getMimeTypeFromUrl(file.getName()) : null;
        return new BuildFileMeta().getFileMetaData(file.getAbsolutePath(), mime, file.lastModified() / 1000);
    }

    /**
     * One page of a folder (FileListRequestData), folders first, then by name.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        FileListRequestData request;
        int start;
        int count;
        try {
            // A bad JSON body, a missing start or count, or a value that is not a number all throw
            // RuntimeExceptions here and become bad parameters.
            request = FastTransJson.fromToJson(requestData.getJson(), FileListRequestData.class);
            start = Integer.parseInt(request.getStart());
            count = Integer.parseInt(request.getCount());
        } catch (RuntimeException e) {
            return badParameters();
        }
        if (start < 0 || count <= 0) {
            return badParameters();
        }
        // listFiles gives null when the folder does not exist, is not a folder or cannot be read.
        File[] files = folder(request.getParentId()).listFiles();
        if (files == null) {
            return notFound();
        }
        // Folders sort before files; within each group names compare ignoring case, so "b" comes
        // before "C".
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        List<FileMetaData> page = new ArrayList<>();
        // Pages by index into the sorted array: with 45 entries, start 40 and count 20 give
        // entries 40 to 44.
        for (int i = start; i < files.length && i < start + count; i++) {
            page.add(getFileMetaData(files[i]));
        }
        ResponseListData<FileMetaData> listData = new ResponseListData<>();
        listData.setDataList(page);
        // The next start, or -1 once this page reaches the end. With 45 entries and count 20,
        // start 20 gives 40, and start 40 gives -1 because 60 is not below 45; start 25 also gives
        // -1, since 45 is not below 45.
        listData.setStart(start + count < files.length ? start + count : -1);
        return json(listData);
    }

    /**
     * The media store's files of a kind (FileSearchData), gathered page by page (count a page)
     * from start on by FileSearchModel; keyword narrows them by name.
     */
    public ResponseData search(RequestData requestData) {
        try {
            FileSearchData fileSearchData = FastTransJson.fromToJson(requestData.getJson(), FileSearchData.class);
            // These parse calls only check that start and count are numbers; a
            // NumberFormatException lands in the catch just like a bad JSON body.
            Long.parseLong(fileSearchData.getStart());
            Long.parseLong(fileSearchData.getCount());
            // Any RuntimeException thrown by the search itself is also answered as bad parameters.
            return json(new FileSearchModel().searchSync(fileSearchData));
        } catch (RuntimeException e) {
            return badParameters();
        }
    }

    /**
     * GET ?category=download: the file itself, from the first byte of a Range header on (a resumed
     * download appends it). A phone fetching a transfer's file names it by its groupid and memberid
     * headers; the sending side's progress of that file then follows what is read.
     */
    @Override
    public ResponseData exportFile(RequestData requestData) {
        Map<String, String> headers = requestData.getHeaders();
        // Header values are looked up by lowercase names.
        String range = headers.get("range");
        // A transfer is identified by the pair of groupid and memberid headers. With no such
        // entry, or one whose type is not send, no progress is kept.
        ProgressData sent = TransferProgressCacheManager.getInstance().get(headers.get("groupid"), headers.get("memberid"));
        // The offset is the first number of the Range value: "bytes=1024-" gives substring(6, 10),
        // that is "1024". The end of the range is not read, so the rest of the file is always
        // sent.
        return stream(requestData.getParameters().get("path"), "application/octet-stream",
                range == null ? 0 : Long.parseLong(range.substring(6, range.indexOf('-'))),
                sent != null && sent.getType() == ProgressDataType.send ? sent : null);
    }

    /**
     * GET ?category=play: the file with its own type, for the browser to play.
     */
    @Override
    public ResponseData play(RequestData requestData) {
        String path = requestData.getParameters().get("path");
        String mime = FileClassification.getInstance().getMimeTypeFromUrl(path);
        // An unknown extension falls back to application/octet-stream.
        return stream(path, mime == null ? "application/octet-stream" : mime, 0, null);
    }

    private ResponseData stream(String path, String mime, long offset, ProgressData sent) {
        // Only regular files are streamed; a folder or a missing path is answered not found.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return notFound();
        }
        ResponseData responseData = new ResponseData();
        try {
            InputStream in = new FileInputStream(path);
            // The bytes before the offset are skipped, so a resumed download starts where it
            // stopped.
            in.skip(offset);
            if (sent != null) {
                // Progress starts at the offset, so a resumed download counts what the peer
                // already holds, and the final check in SentProgress.close covers the whole file.
                sent.setCurrentSize(offset);
                in = new SentProgress(in, sent);
            }
            // The stream goes to the response, and closing it is left to whoever reads the
            // response; for SentProgress, that close also posts the final state.
            responseData.setInputStream(in);
        } catch (IOException e) {
            BuildErrorMessage.exceptionError(responseData, gson, e.getMessage());
            return responseData;
        }
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType(mime);
        return responseData;
    }

    /**
     * The server has saved the file where CreateAlbum put it (parentId); this brings the media
     * store in step and describes it.
     */
    @Override
    public ResponseData importFile(RequestData requestData) {
        // prepare describes the saved file named by the target parameter; null means that file is
        // missing or is not a regular file.
        UploadInfo uploadInfo = fileOperation.prepare(requestData);
        if (uploadInfo == null) {
            return badParameters();
        }
        new SyncFile().syncToDevice(uploadInfo.getPath());
        ResponseData responseData = new ResponseData();
        responseData.createJson(fileOperation.setUniqueImportResponse(uploadInfo.getPath()));
        return responseData;
    }

    /**
     * Parameters parentId and name.
     */
    @Override
    public ResponseData createFolder(RequestData requestData) {
        Map<String, String> params = requestData.getParameters();
        String name = params.get("name");
        // A name containing "/" would reach into a subfolder, so it is refused, and so is an empty
        // one.
        if (TextUtils.isEmpty(name) || name.contains("/")) {
            return badParameters();
        }
        File parent = folder(params.get("parentId"));
        if (!parent.isDirectory()) {
            return notFound();
        }
        ResponseData responseData = new ResponseData();
        // An existing file or folder of that name is a conflict, not a success.
        if (new File(parent, name).exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
            return responseData;
        }
        FileMetaData[] created = new FileMetaData[1];
        // The one-element array lets the callback, which can only capture effectively final
        // locals, hand back the new folder's metadata.
        CreateFolder.start(parent.getAbsolutePath(), name, data -> created[0] = getFileMetaData(new File(data.getFileId())));
        // This is still null when the callback did not run before start returned, or when
        // getFileMetaData found nothing; both cases give the generic error.
        if (created[0] == null) {
            BuildErrorMessage.other(responseData, gson);
            return responseData;
        }
        new SyncFile().syncToDevice(created[0].getFileId());
        return json(created[0]);
    }

    /**
     * Parameters path and name (the new name in the same folder).
     */
    public ResponseData rename(RequestData requestData) {
        String name = requestData.getParameters().get("name");
        // The same check as createFolder: the new name must be a single path element.
        if (TextUtils.isEmpty(name) || name.contains("/")) {
            return badParameters();
        }
        // A null parent keeps the file in its own folder.
        return moveTo(requestData.getParameters().get("path"), null, name);
    }

    /**
     * Parameters path and parentId (the folder to move it into).
     */
    public ResponseData move(RequestData requestData) {
        // A null name keeps the file's name; an empty or root parentId moves the file into
        // getRoot().
        return moveTo(requestData.getParameters().get("path"), folder(requestData.getParameters().get("parentId")), null);
    }

    private ResponseData moveTo(String path, File parent, String name) {
        if (TextUtils.isEmpty(path)) {
            return badParameters();
        }
        File file = new File(path);
        if (parent == null) {
            parent = file.getParentFile();
        }
        // Both the file and the destination folder must exist.
        if (!file.exists() || !parent.isDirectory()) {
            return notFound();
        }
        File target = new File(parent, name == null ? file.getName() : name);
        ResponseData responseData = new ResponseData();
        // An existing target is never overwritten; the request is answered as a conflict.
        if (target.exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
            return responseData;
        }
        // renameTo only reports false, e.g. when moving across volumes, so the cause is unknown
        // and the generic error is used.
        if (!file.renameTo(target)) {
            BuildErrorMessage.other(responseData, gson);
            return responseData;
        }
        // Both paths are synced: the old one, which no longer exists, and the new one.
        FileUtil.sync(file.getAbsolutePath());
        FileUtil.sync(target.getAbsolutePath());
        return json(getFileMetaData(target));
    }

    /**
     * A JSON list of paths; answers the paths that were deleted.
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        List<String> paths = ids(requestData);
        if (paths == null) {
            return badParameters();
        }
        List<String> deleted = new ArrayList<>();
        for (String path : paths) {
            // Paths that do not exist are skipped silently, and the answer lists only what was
            // really deleted, so the peer can compare it with what it asked for.
            if (new File(path).exists() && FileUtil.delete(path)) {
                deleted.add(path);
                new SyncFile().syncToDevice(path, true);
            }
        }
        return json(deleted);
    }

    /**
     * A JSON list of paths to pack; answers {"guid": ...} for /filepack?guid=...
     */
    @Override
    public ResponseData preparePack(RequestData requestData) {
        List<String> paths = ids(requestData);
        // An empty list is refused, just like unreadable JSON.
        if (paths == null || paths.isEmpty()) {
            return badParameters();
        }
        // Every path is checked before anything is stored, so one missing path fails the whole
        // request and leaves no guid behind.
        for (String path : paths) {
            if (!new File(path).exists()) {
                return notFound();
            }
        }
        String guid = GenerateUniqueId.getGuid();
        PackConfig.getInstance().put(guid, paths);
        return json(Collections.singletonMap("guid", guid));
    }

    /**
     * Parameter guid: the prepared files (folders with all they hold) as one zip.
     */
    @Override
    public ResponseData pack(RequestData requestData) {
        String guid = requestData.getParameters().get("guid");
        // No guid, or a guid PackConfig does not hold, is answered not found.
        List<String> paths = guid == null ? null : PackConfig.getInstance().remove(guid);
        if (paths == null) {
            return notFound();
        }
        // The zip is named after the guid inside the cache folder, so packs with different guids
        // never share a file.
        File zip = new File(FileUtil.getCacheFolder(MainApplication.getContext()), guid + ".zip");
        ResponseData responseData = new ResponseData();
        try {
            // The inner try closes the zip before it is read, which writes its central directory;
            // without that the archive would be incomplete.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (String path : paths) {
                    File file = new File(path);
                    // Each path becomes a top-level entry under its own name. Two paths with the
                    // same name produce a duplicate entry, which ZipOutputStream rejects with a
                    // ZipException, answered below as an error.
                    zip(out, file, file.getName());
                }
            }
            // The temporary zip is deleted once the reader closes the stream, so a pack stays on
            // disk only while it is being sent.
            responseData.setInputStream(new FileInputStream(zip) {
                @Override
                public void close() throws IOException {
                    super.close();
                    zip.delete();
                }
            });
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "pack ex:" + e.getMessage());
            // A failed pack removes its partial zip.
            zip.delete();
            BuildErrorMessage.exceptionError(responseData, gson, e.getMessage());
            return responseData;
        }
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/zip");
        return responseData;
    }

    private void zip(ZipOutputStream out, File file, String name) throws IOException {
        // listFiles is non-null only for a readable folder, so this check also tells folders from
        // files.
        File[] children = file.listFiles();
        if (children != null) {
            // A folder gets its own entry ending in "/", so even an empty folder appears: packing
            // Photos, which holds a.jpg, gives "Photos/" and "Photos/a.jpg".
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            for (File child : children) {
                zip(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (FileInputStream in = new FileInputStream(file)) {
            FileUtil.copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Reports what the peer has read of a sent file about once a second, and at the end whether
     * it read all of it.
     */
    private static class SentProgress extends FilterInputStream {
        private final ProgressData sent;
        /**
         * The time of the last post in milliseconds; because it starts at 0, the first read always
         * posts.
         */
        private long reported;

        SentProgress(InputStream in, ProgressData sent) {
            super(in);
            this.sent = sent;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // FilterInputStream's read(byte[]) calls this method, so array reads are counted here
            // too.
            int read = super.read(b, off, len);
            if (read > 0) {
                // currentSize is the running total for the whole file; dSize counts the bytes read
                // since the last post.
                sent.setCurrentSize(sent.getCurrentSize() + read);
                sent.setdSize(sent.getdSize() + read);
            }
            // Posts at most about once a second, including on a read that returned -1.
            if (System.currentTimeMillis() - reported >= 1000) {
                sent.setTaskEnum(TaskEnum.running);
                TransferProgressCacheManager.getInstance().post(sent);
                // dSize is cleared after each post, so the next post carries only new bytes.
                sent.setdSize(0);
                reported = System.currentTimeMillis();
            }
            return read;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The transfer counts as succeeded only if the bytes read plus the resumed offset
            // reach the content length; a peer that stops early leaves it failed.
            sent.setTaskEnum(sent.getCurrentSize() >= sent.getContentLength() ? TaskEnum.succeed : TaskEnum.failed);
            TransferProgressCacheManager.getInstance().post(sent);
        }
    }
}
