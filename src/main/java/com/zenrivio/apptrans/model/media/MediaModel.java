/*
 * Implements the media routes shared by the photo, video and audio models on top of an IOperaDb
 * table and four hooks: getPath, buildAlbums, page and refresh. request hands every method to
 * branch from BaseModel, which calls the overrides here; subclasses check their own extra methods
 * before calling branch. Every route that changes files or rows calls refresh afterwards, so the
 * subclass's cache does not keep serving old rows. Answers are built with BaseModel helpers such
 * as json, notFound and badParameters.
 */
package com.zenrivio.apptrans.model.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.config.PackConfig;
import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.model.file.FileModel;
import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the photo, video and audio models share over HTTP. A row of their media store table is
 * named by its _id: delete and preparepack take a JSON list of ids; a list page takes
 * PageQueryRequestModel JSON and the album as parameter albumId; an upload arrives already saved
 * where CreateAlbum put it (parameter "target"); a preview is asked by the file's path.
 */
public abstract class MediaModel<T> extends BaseModel {
    private static final String TAG = MediaModel.class.getName();
    protected final Gson gson = new Gson();
    /**
     * The table every route here reads, deletes from and erases, with rows looked up by _id.
     */
    protected final IOperaDb<T> operaDb;
    /**
     * The kind's name, used in the erase log line and in the erased answer.
     */
    private final String type;

    /**
     * @param type the kind named in the erase answer
     */
    protected MediaModel(IOperaDb<T> operaDb, String type) {
        this.operaDb = operaDb;
        this.type = type;
    }

    /**
     * The file of a row.
     */
    protected abstract String getPath(T bean);

    /**
     * Adds every row to its album; the bucket registers each album's folder in MediaConfig.
     */
    protected abstract void buildAlbums(Bucket bucket);

    /**
     * The rows of one page of an album (all albums when albumId is null); null when there are none.
     */
    protected abstract List<?> page(String start, String count, String albumId);

    /**
     * Forgets what the table's cache holds, after the files changed.
     */
    protected void refresh() {
    }

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    /**
     * The albums (BucketResponseData), the camera's first.
     */
    @Override
    public ResponseData albumList() {
        // The cache is cleared first, so the albums are built from fresh rows.
        refresh();
        Map<String, BucketResponseData> albums = new HashMap<>();
        // Both maps start empty; buildAlbums fills albums through the bucket.
        Bucket bucket = new Bucket(new HashMap<String, Integer>(), albums);
        buildAlbums(bucket);
        return json(bucket.setCameraAlbumFirst(albums));
    }

    /**
     * One page; the answer's start is where the next page begins, -1 after the last.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        int start;
        int count;
        // A body that is not valid JSON, a missing start or count (trim on null), or text that is
        // not a number all throw, and all are answered as bad parameters.
        try {
            PageQueryRequestModel page = FastTransJson.fromToJson(requestData.getJson(), PageQueryRequestModel.class);
            // trim lets " 20 " parse as 20.
            start = Integer.parseInt(page.getStart().trim());
            count = Integer.parseInt(page.getCount().trim());
        } catch (RuntimeException e) {
            return badParameters();
        }
        // start 0 with count 20 passes; start -1 or count 0 is refused.
        if (start < 0 || count <= 0) {
            return badParameters();
        }
        // start and count go back to page as strings; a missing albumId is null, which page reads
        // as all albums.
        List<?> rows = page(String.valueOf(start), String.valueOf(count), requestData.getParameters().get("albumId"));
        // A null page becomes an empty list, so listPage always gets a list.
        return listPage(rows == null ? new ArrayList<>() : rows, start, count);
    }

    /**
     * The server has saved the file; this brings the media store in step and describes it.
     */
    @Override
    public ResponseData importFile(RequestData requestData) {
        String target = requestData.getParameters().get("target");
        // target must name an existing regular file; a directory or a missing path is bad
        // parameters.
        if (TextUtils.isEmpty(target) || !new File(target).isFile()) {
            return badParameters();
        }
        File file = new File(target);
        // Syncs the saved file into the media store by its absolute path, then clears the cache so
        // the new row is read next time.
        new SyncFile().syncToDevice(file.getAbsolutePath());
        refresh();
        return json(uploadInfo(file, requestData));
    }

    /**
     * Deletes the files and rows of the listed ids; answers the ids that were deleted.
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        // A null id list is bad parameters; an empty list skips the loop and answers an empty
        // list.
        List<String> ids = ids(requestData);
        if (ids == null) {
            return badParameters();
        }
        List<String> deleted = new ArrayList<>();
        for (String id : ids) {
            T bean = operaDb.qurery("_id", id);
            // Unknown ids are skipped rather than reported, so the answer can be shorter than the
            // request.
            if (bean == null) {
                continue;
            }
            // Whether an id is reported depends only on its row delete; the file delete's result
            // does not count.
            new File(getPath(bean)).delete();
            if (operaDb.delete(id)) {
                deleted.add(id);
            }
        }
        refresh();
        return json(deleted);
    }

    /**
     * A JSON list of ids to pack; answers {"guid": ...} for the pack route's ?guid=...
     */
    @Override
    public ResponseData preparePack(RequestData requestData) {
        List<String> ids = ids(requestData);
        // Unlike delete, an empty list is refused here, since there would be nothing to pack.
        if (ids == null || ids.isEmpty()) {
            return badParameters();
        }
        List<String> paths = new ArrayList<>();
        for (String id : ids) {
            T bean = operaDb.qurery("_id", id);
            // One unknown id fails the whole request, so a prepared pack never leaves out a file
            // that was asked for.
            if (bean == null) {
                return notFound();
            }
            paths.add(getPath(bean));
        }
        String guid = GenerateUniqueId.getGuid();
        // PackConfig holds the paths under the new guid until pack reads them by ?guid=..., so
        // preparePack must run before pack.
        PackConfig.getInstance().put(guid, paths);
        return json(Collections.singletonMap("guid", guid));
    }

    /**
     * Parameter guid: the prepared files as one zip.
     */
    @Override
    public ResponseData pack(RequestData requestData) {
        // The zip is built by FileModel, so every model packs prepared files the same way.
        return new FileModel().pack(requestData);
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        boolean result = false;
        // A failure is logged and answered as result false instead of reaching the server as an
        // exception.
        try {
            result = operaDb.erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase " + type + " ex:" + e.getMessage());
        }
        // The cache is cleared whether or not the erase worked.
        refresh();
        return erased(result, type);
    }

    /**
     * The number of rows and their total size: it changes whenever the files do.
     */
    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        // getCount gives two numbers, the row count at [0] and the total size at [1]; {12,
        // 34567890} answers count 12 and size 34567890.
        long[] counts = operaDb.getCount();
        StatisticalResult statisticalResult = new StatisticalResult();
        statisticalResult.setCount(counts[0]);
        statisticalResult.setSize(counts[1]);
        return json(statisticalResult);
    }

    /**
     * The file at path with its own type; 404 when there is none.
     */
    protected ResponseData stream(String path) {
        // A null or empty path, a missing path and a directory all answer 404.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return notFound();
        }
        // The mime type is found from the path; when none is found, it falls back to
        // application/octet-stream.
        String mime = FileClassification.getInstance().getMimeTypeFromUrl(path);
        ResponseData responseData = new ResponseData();
        try {
            // The open stream is handed to the response, which then holds it; on failure the
            // exception's message goes into the error answer.
            responseData.setInputStream(new FileInputStream(path));
        } catch (IOException e) {
            BuildErrorMessage.exceptionError(responseData, gson, e.getMessage());
            return responseData;
        }
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType(mime == null ? "application/octet-stream" : mime);
        return responseData;
    }

    /**
     * The picture as JPEG; 404 when there is none.
     */
    protected ResponseData image(Bitmap bitmap) {
        if (bitmap == null) {
            return notFound();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return bytes(out.toByteArray(), "image/jpeg");
    }
}
