/*
 * Reads, inserts and deletes Android call log entries through the application context's
 * ContentResolver. The query methods map rows with CallLogBean.cursorToCalllogBean, sort the
 * newest call first and always close their cursor. They return null when READ_CALL_LOG is missing
 * but let a SecurityException from the provider escape. insertMerge adds de-duplication: it fills
 * the map held by the CallLogCacheManager singleton once with number-plus-date keys and skips
 * inserting any entry whose key is already there. The single-row writes check READ_CALL_LOG and
 * throw SecurityException when it is missing.
 */
package com.zenrivio.apptrans.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import androidx.core.app.ActivityCompat;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.CallLogBean;
import com.zenrivio.apptrans.cache.dbcache.CallLogCacheManager;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogOperaDb implements IOperaDb<CallLogBean>, IExOperaDb<CalllogInsertRequestData> {
    private static final String TAG=CallLogOperaDb.class.getName();
    @Override
    public List<CallLogBean> queryAll() {
        // Starts as an empty list, so a non-security failure before mapping finishes still returns
        // an empty list rather than null.
        List<CallLogBean> dataList=new ArrayList<>();
        // Passed into cursorToCalllogBean and cleared once mapping is done.
        HashMap<String, String> contactMap=new HashMap<String, String>();
        Context context= MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        int permission= ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (permission != PackageManager.PERMISSION_GRANTED){
            // Unlike the delete and insert paths, a missing permission here yields null instead of
            // an exception.
            return null;
        }
        try {
                 String[] projection = new String[]{CallLog.Calls._ID,
                        CallLog.Calls.DATE,
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE,
                        CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.DURATION,
                        CallLog.Calls.GEOCODED_LOCATION};
                 cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " desc");
                 dataList=CallLogBean.cursorToCalllogBean(cursor,contactMap);
            } catch (SecurityException ex) {
                // Rethrown so permission problems reach the caller instead of being logged like
                // other failures.
                throw ex;
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Qurey callogs:" + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            contactMap.clear();
        return dataList;
    }

    /**
     * name is not used. Unlike queryAll, this returns null, not an empty list, when the query
     * fails.
     */
    @Override
    public List<CallLogBean> pageQurery(String offset,String limit,String name) {
        HashMap<String, String> contactMap= new HashMap<String, String>();
        Context context= MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        List<CallLogBean> dataList=null;
        Cursor cursor = null;
        int permission= ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (permission != PackageManager.PERMISSION_GRANTED){
            return null;
        }
            try {
                String[] projection = new String[]{CallLog.Calls._ID,
                        CallLog.Calls.DATE,
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE,
                        CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.DURATION,
                        CallLog.Calls.GEOCODED_LOCATION};
                // Paging is appended to the date sort order: limit "50" and offset "100" give
                // "date desc limit 50 offset 100". Bad numbers throw inside the try and end as a
                // logged null.
                String sortOrder=CallLog.Calls.DATE+StringUtils.format(" desc limit %s offset %s", toInteger(limit), toInteger(offset));

                cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, sortOrder);
                dataList=CallLogBean.cursorToCalllogBean(cursor,contactMap);
            } catch (SecurityException ex) {
                throw ex;
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Qurey callogs:" + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        contactMap.clear();
        return dataList;
    }

    @Override
    public boolean delete(String id) {
        Context context= MainApplication.getContext();
        int permission= ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (permission != PackageManager.PERMISSION_GRANTED){
            throw  new SecurityException();
        }
        ContentResolver cr=context.getContentResolver();
        int deleted=0;
        try {
            // id+"" turns a null id into the text "null". Any provider exception is swallowed and
            // deleted stays 0, so false is returned.
            deleted = cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{id+""});
        } catch (Exception e) {

        }
        if (deleted > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean erase() {
        // A null selection deletes every call log row. Exceptions are not caught here, so true
        // only means the delete call returned.
        MainApplication.getContext().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        return true;
    }

    @Override
    public CallLogBean qurery(String key, String value) {
        return null;
    }

    private static String toInteger(String value) {
        // Round trip through Long that keeps only the number, so " 7 " becomes "7"; non-numeric or
        // null input throws.
        return String.valueOf(Long.parseLong(value.trim()));
    }

    @Override
    public boolean insert(CalllogInsertRequestData callogInsertRequestData) {
        Context context= MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        // Only number, duration, date and type are written.
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, callogInsertRequestData.getNumber());
        v.put(CallLog.Calls.DURATION, callogInsertRequestData.getDuration());
        v.put(CallLog.Calls.DATE, callogInsertRequestData.getDate());
        v.put(CallLog.Calls.TYPE, callogInsertRequestData.getType());
        int permission= ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
        if (permission != PackageManager.PERMISSION_GRANTED){
            throw  new SecurityException();
        }
        boolean inserted = false;
        try {
            // Success means the provider returned a row URI; an exception is logged at debug level
            // and leaves false.
            inserted = resolver.insert(CallLog.Calls.CONTENT_URI, v) != null;

        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, ex.getMessage());
        }
            v.clear();
        return inserted;
    }

    @Override
    public boolean update(CalllogInsertRequestData callogInsertRequestData) {
        return false;
    }

    /**
     * Returns true when the entry already exists (merge on and key found) or a new row was
     * inserted. With isMerge false it always attempts the insert.
     */
    public boolean insertMerge(CalllogInsertRequestData calllogInsertRequestData , boolean isMerge) {
        long insertId = -1;

        if (isMerge) {
            // The cache is filled only while empty, so one full call log scan serves later merges.
            // If the log has no rows the map stays empty and the scan repeats on the next call.
            if (CallLogCacheManager.getInstance().getCallLogMap().size() == 0) {
                Cursor callLogs = null;
                try {
                    Context context = MainApplication.getContext();
                    ContentResolver resolver = context.getContentResolver();
                    Map<String,Long> callLogIds = new HashMap<>();
                    // 查询所有通话记录（id、号码、时间），以号码+时间为键缓存
                    String[] projection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE};
                    callLogs = resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, null);

                    if (callLogs != null && callLogs.moveToFirst()) {
                        do {
                            String number = callLogs.getString(callLogs.getColumnIndex(CallLog.Calls.NUMBER));
                            long _id = callLogs.getLong(callLogs.getColumnIndex(CallLog.Calls._ID));
                            long date = callLogs.getLong(callLogs.getColumnIndex(CallLog.Calls.DATE));
                            // The key is the number text followed by the date in milliseconds with
                            // no separator: "5550100" and 1700000000000 give
                            // "55501001700000000000".
                            String key = number+date;
                            callLogIds.put(key, _id);
                        } while (callLogs.moveToNext());
                        CallLogCacheManager.getInstance().setCallLogMap(callLogIds);
                    }
                } catch (Exception e) {
                    // Scan failures are only printed; the lookup below then runs against whatever
                    // the cache holds.
                    e.printStackTrace();
                } finally {
                    if (callLogs != null) {
                        callLogs.close();
                    }
                }
            }

            // A result of -1 means no matching entry, which falls through to the insert below.
            insertId = CallLogCacheManager.getInstance().getCallLogMap(calllogInsertRequestData.getNumber() + calllogInsertRequestData.getDate());
        }

        if (insertId == -1) {

            Context context = MainApplication.getContext();
            ContentResolver resolver = context.getContentResolver();
            ContentValues v = new ContentValues();
            v.put(CallLog.Calls.NUMBER, calllogInsertRequestData.getNumber());
            v.put(CallLog.Calls.DURATION, calllogInsertRequestData.getDuration());
            v.put(CallLog.Calls.DATE, calllogInsertRequestData.getDate());
            v.put(CallLog.Calls.TYPE, calllogInsertRequestData.getType());
            int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException();
            }

            Uri uri = null;
            try {
                uri = resolver.insert(CallLog.Calls.CONTENT_URI, v);

            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, ex.getMessage());
            }
            // The new row id is parsed from the returned URI. A null URI keeps -1 and makes the
            // method return false.
            insertId = (uri == null ? -1 : ContentUris.parseId(uri));
            v.clear();
        }
        return insertId != -1;
    }
}
