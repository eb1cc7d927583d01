/*
 * Reads file metadata from the external MediaStore Files collection through the application
 * context's ContentResolver. Classify and suffix queries first build a SQL selection string. They
 * then either fetch one page of FileMetaData sorted by date added, newest first, or count the
 * matching files that exist on disk and sum their sizes. Values placed inside quoted literals pass
 * through escapeQuotes, and offset and limit pass through toInteger before they join the sort
 * order text. Several interface methods are stubs that return null or false.
 */
package com.zenrivio.apptrans.db;

import com.zenrivio.apptrans.util.encryption.base.TextUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.model.file.BuildFileMeta;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileOperaDb implements IOperaDb<FileMetaData>, ISqliteDbDel {
    private final static String TAG=FileOperaDb.class.getName();

    @Override
    public List<FileMetaData> queryAll() {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        // No selection or paging: every row of the external Files collection is read in one pass.
        Cursor cursor=resolver.query(MediaStore.Files.getContentUri("external"),
                new String[] {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.DATE_ADDED }, null, null, null);


        // Stays null, not an empty list, when the cursor is null or has no rows.
        List<FileMetaData> fileMetaDatas = null;
            if (cursor != null&&cursor.moveToFirst()) {
                fileMetaDatas = new ArrayList<FileMetaData>();
                do {
                    try {
                        FileMetaData fileMetaData = new FileMetaData();

                        fileMetaData.setFileId(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                        fileMetaData.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                        String url = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        fileMetaData.setUrl(url);
                        fileMetaData.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                        fileMetaData.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)));
                        // Existence is checked on disk for each row, so entries whose path no
                        // longer resolves are kept but flagged.
                        fileMetaData.setExist(new File(url).exists());

                        fileMetaDatas.add(fileMetaData);
                    } catch (Exception e) {
                        // A row that fails to map is logged and skipped, and the loop continues
                        // with the next row.
                        LogMessagerUtil.logDebug(TAG, "qurey file ex:" + e.getMessage());
                    }
                }while (cursor.moveToNext());
            }
        if (cursor != null) {
            cursor.close();
        }

        return fileMetaDatas;

    }

    /**
     * Filters by an equality list on colName and/or a substring match on containName, then fetches
     * one page.
     */
    public List<FileMetaData> pageClassifyQurery(String offset, String limit, String colName, List<String> values,String containName,String containValue) {
        String where = getSelection(colName, values,containName,containValue);
        return getFileMetaData(offset,limit,where);
    }

    /**
     * Uses the same selection as pageClassifyQurery but returns a file count and byte total;
     * countFiles does not apply offset or limit.
     */
    public StatisticalResult pageClassifyStatistical(String offset, String limit, String colName, List<String> values,String containName,String containValue) {
       String where = getSelection(colName, values,containName,containValue);
       return countFiles(offset,limit,where);
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private static String toInteger(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Combines both filters. colName "mime_type" with values ["a","b"] and containName "_data"
     * with "x" give "( mime_type = 'a' or mime_type = 'b'  ) and ( _data like '%x%' )". With only
     * one part set, that part alone is returned, and with neither the result is null, which
     * selects every row.
     */
    private String getSelection(String colName, List<String> values,String containName,String containValue){
        String selection = null;
        String containSelection = null;
        if (!TextUtils.isEmpty(colName)) {
            StringBuilder sb=new StringBuilder();
            // values must be non-null and non-empty when colName is set: an empty loop leaves the
            // builder empty, and the substring below then gets a negative end index.
            for (String s: values) {
                sb.append(colName);
                sb.append(" = ");
                sb.append("'");
                sb.append(escapeQuotes(s));
                sb.append("'");
                sb.append(" or ");
            }
            // drop the trailing "or " of the last condition
            selection=sb.substring(0,sb.length() - 3);
        }
        if (!TextUtils.isEmpty(containValue) && !TextUtils.isEmpty(containName)) {
            containSelection = containName + " like " + "'%" + escapeQuotes(containValue) + "%'";
        }

        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(containSelection)) {
                selection = "( " + selection + " ) and ( " + containSelection + " )";
            }
        }else{
            selection = containSelection;
        }
        return selection;
    }

    /**
     * Counts files whose name column ends with any of the given suffixes: name "_data" with
     * ["mp3","flac"] gives "_data like '%mp3' or _data like '%flac'". An empty values list returns
     * null before any query.
     */
    public StatisticalResult pageCountSuffixQurery(String offset, String limit, String name, List<String> values) {
        if (values == null || values.size() == 0) return null;
        String selection = null;
        List<String> likeClauses = new ArrayList<String>();
        // name must be non-empty; otherwise likeClauses stays empty and get(0) below throws.
        if (!TextUtils.isEmpty(name)) {
             if (values != null) {
                 for (String s : values) {
                     likeClauses.add(name + " like " + "'%" + escapeQuotes(s) + "'");
                 }
             }
        }
        StringBuilder sb=new StringBuilder(likeClauses.get(0));
        for (int i = 1; i < likeClauses.size(); i++) {
            sb.append(" or ");
            sb.append(likeClauses.get(i));
        }
        selection = sb.toString();
        return countFiles(offset, limit, selection);
    }

    /**
     * Page-fetch twin of pageCountSuffixQurery, using the same suffix selection.
     */
    public List<FileMetaData> pageSuffixQurery(String offset, String limit, String name, List<String> values) {
        if (values == null || values.size() == 0) return null;
        String selection = null;
        List<String> likeClauses = new ArrayList<String>();
        if (!TextUtils.isEmpty(name)) {
            if (values != null) {
                for (String s : values) {
                    likeClauses.add(name + " like " + "'%" + escapeQuotes(s) + "'");
                }
            }
        }
        StringBuilder sb=new StringBuilder(likeClauses.get(0));
        for (int i=1;i<likeClauses.size();i++) {
            sb.append(" or ");
            sb.append(likeClauses.get(i));
        }
        selection = sb.toString();

        return getFileMetaData(offset,limit,selection);
    }

    /**
     * Returns null when nothing matches. Otherwise a page may hold fewer than limit entries,
     * because null results and folders from BuildFileMeta are dropped after paging.
     */
    private List<FileMetaData> getFileMetaData(String offset,String limit,String selection) {

        // Parsing happens outside any try, so a non-numeric offset or limit throws to the caller.
        // Limit "30" and offset "60" give "date_added desc limit 30 offset 60".
        String sortOrder=MediaStore.Files.FileColumns.DATE_ADDED+StringUtils.format(" desc limit %s offset %s", toInteger(limit), toInteger(offset));


        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;

        cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.DATE_ADDED}, selection, null, sortOrder);

        List<FileMetaData> fileMetaDatas = null;
        if (cursor != null&&cursor.moveToFirst()) {
            fileMetaDatas = new ArrayList<FileMetaData>();
            BuildFileMeta build=new BuildFileMeta();
            do {
                try {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

                    long addTime=cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                    FileMetaData fileMetaData = build.getFileMetaData(filePath, mime, addTime);
                    // Folders are filtered here rather than in the selection, after the page
                    // window has already been applied.
                    if ((fileMetaData!=null) && !fileMetaData.isFolder()) {
                        fileMetaDatas.add(fileMetaData);
                    }
                } catch (Exception e) {
                    LogMessagerUtil.logDebug(TAG, "qurey file ex:" + e.getMessage());
                }
            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return fileMetaDatas;
    }

    /**
     * Reads only the path column of every matching row and counts files that exist with non-zero
     * length, adding up their lengths. A result object is always returned, with zeros when nothing
     * matched.
     */
    private StatisticalResult countFiles(String offset,String limit,String selection) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        long count = 0;
        long size = 0;
        StatisticalResult result = new StatisticalResult();
        Cursor cursor=resolver.query(MediaStore.Files.getContentUri("external"),
                new String[] {
                        MediaStore.Files.FileColumns.DATA }, selection, null, null);
        if (cursor != null&&cursor.moveToFirst()) {
            do {
                try {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(filePath);
                    // Empty or missing files count toward neither total, so count can be lower
                    // than the number of matched rows.
                    if (file.exists() && file.length() > 0) {
                        count++;
                        size += file.length();
                    }
                } catch (Exception e) {
                    LogMessagerUtil.logDebug(TAG, "qurey file ex:" + e.getMessage());
                }
            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        result.setCount(count);
        result.setSize(size);
        return result;
    }

    public int getTableRowCount() {

        Context context = MainApplication.getContext();
        ContentResolver cr = context.getContentResolver();

        // Asks the provider for count(_id) as the single column; -1 is returned only when no
        // cursor comes back.
        Cursor c = cr.query(MediaStore.Files.getContentUri("external"), new String[]{"count(_id)"}, null, null, null);
        int count = -1;
        if (null != c) {
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
        }
        return count;
    }

    @Override
    public long[] getCount() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();

        Cursor c = null;
        long[] countLong = new long[2];
        try {
            // Index 0 is the row count and index 1 the summed size column. Query exceptions are
            // not caught and reach the caller.
            c = cr.query(MediaStore.Files.getContentUri("external"), new String[]{"count(" + MediaStore.Files.FileColumns._ID + ")", "sum(" + MediaStore.Files.FileColumns.SIZE + ")"}, null, null, null);
            // A null cursor returns fresh zeros, and the finally block still runs with c null.
            if (c == null) return new long[]{0, 0};
            if (c.moveToFirst()) {
                countLong[0] = c.getLong(0);
                countLong[1] = c.getLong(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return countLong;
    }

    @Override
    public FileMetaData qurery(String id,String conditions) {
        return null;
    }

    @Override
    public List<FileMetaData> pageQurery(String offset, String limit, String classify) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }



    @Override
    public boolean deleteMultipleConditions(String conditions) {
        return false;
    }

    @Override
    public boolean erase() {
            return false;
    }
}
