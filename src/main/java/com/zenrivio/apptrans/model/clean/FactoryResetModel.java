package com.zenrivio.apptrans.model.clean;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.CalendarBean;
import com.zenrivio.apptrans.bean.CallLogBean;
import com.zenrivio.apptrans.db.CalendarOperaDb;
import com.zenrivio.apptrans.db.CallLogOperaDb;
import com.zenrivio.apptrans.db.SmsOperDb;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.FactoryResetMessage;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.message.MessagePermissionProcess;
import com.zenrivio.apptrans.permission.AppPermission;
import com.zenrivio.apptrans.util.AdbCmd;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.activity.PermissionActivity;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the device-reset requests; each action wipes one kind of user data through the system
 * providers or the file system, and nothing here asks for confirmation.
 */
public class FactoryResetModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {

        // The "method" parameter selects the action. A missing value is null, and a switch on a
        // null String throws NullPointerException.
        String method = requestData.getParameters().get("method");
        ResponseData responseData = null;
        switch (method) {
            case "reset":
                responseData = reset(requestData);
                break;

            case "resetMessage":
                responseData = resetMessage(requestData);
                break;
            case "resetcalllog":
                responseData = resetCallLog(requestData);
                break;
            case "resetcalendar":
                responseData = resetCalendar(requestData);
                break;
            case "resetcontact":
                responseData = resetContact(requestData);
                break;
            case "resetstorage":
                responseData = resetStorage(requestData);
                break;
            case "newreset":
                responseData = newreset(requestData);
                break;
        }

        // An unknown method matches no case, so null is returned.
        return responseData;
    }
    /**
     * 重置message
     *
     * @param requestData 请求参数
     * @return 回复内容
     */
    private ResponseData resetMessage(RequestData requestData) {

        // Every action first goes through openPermission, which blocks this thread until it
        // returns.
        openPermission();
        deleteAllMessage();

        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset message success\"}");
        return responseData;
    }

    /**
     * 重置通话记录
     */
    private ResponseData resetCallLog(RequestData requestData) {

        openPermission();
        deleteAllCallLog();

        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset calllog success\"}");
        return responseData;
    }

    /**
     * 重置日历
     */
    private ResponseData resetCalendar(RequestData requestData) {
        openPermission();
        deleteAllCalendar();

        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset calendar success\"}");
        return responseData;
    }


    /**
     * 重置联系人
     */
    private ResponseData resetContact(RequestData requestData) {

        openPermission();
        deleteAllContact();
        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset contact success\"}");
        return responseData;
    }


    /**
     * 重置 格式化安卓存储
     */
    private ResponseData resetStorage(RequestData requestData) {

        openPermission();
        formatStorage();

        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset storage success\"}");
        return responseData;
    }

    /**
     * 新的重置入口
     */
    private ResponseData newreset(RequestData requestData) {
        //所有权限的开启
        openPermission();
        //删除存储
        formatStorage();
        //所有的联系人删除
        deleteAllContact();
        //日历删除
        deleteAllCalendar();
        //通话记录删除
        deleteAllCallLog();
        //删除所有短信
        deleteAllMessage();

        // The reply reports success even when single deletions failed, because each step only logs
        // its own exceptions.
        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset success\"}");
        return responseData;
    }

    /**
     * 开启所有的权限
     */
    private void openPermission() {
        // This map is filled but never read; only permissionsRequire is checked and sent.
        Map<String, String> permissions = new HashMap<>();
        permissions.put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.put("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.put("CAMERA", Manifest.permission.CAMERA);
        permissions.put("READ_CONTACTS", Manifest.permission.READ_CONTACTS);
        permissions.put("WRITE_CONTACTS", Manifest.permission.WRITE_CONTACTS);
        permissions.put("READ_CALL_LOG", Manifest.permission.READ_CALL_LOG);
        permissions.put("WRITE_CALL_LOG", Manifest.permission.WRITE_CALL_LOG);
        permissions.put("READ_SMS", Manifest.permission.READ_SMS);
        permissions.put("READ_CALENDAR", Manifest.permission.READ_CALENDAR);
        permissions.put("WRITE_CALENDAR", Manifest.permission.WRITE_CALENDAR);

        Gson gson = new Gson();
        String[] permissionsRequire = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR};


        try {
            Context context = MainApplication.getContext();
            AppPermission appPermission = new AppPermission(context);
            //没有拥有对应的权限
            if (!appPermission.isAllPermissionGranted(permissionsRequire)) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an
                // Activity, starts the activity.
                Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, PermissionActivity.class);
                intent.putExtra("permissionKind", "permissions");
                // The permission list goes to the activity as a JSON array of permission strings.
                intent.putExtra("permissionRequire", gson.toJson(permissionsRequire));
                PermissionActivity.askingPermissions = true;
                context.startActivity(intent);
            }
            // Waits until every permission is granted or the user has answered the request.
            while (PermissionActivity.askingPermissions && !appPermission.isAllPermissionGranted(permissionsRequire)) {
                Thread.sleep(5000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除所有短信
     * 默认短信应用必须是本应用
     */
    private void deleteAllMessage() {
        //循环检查本应用是否已成为默认短信应用
        boolean isDefaultMessageApp = MessagePermissionProcess.getInstance().waitForDefaultSMSApp();
        Boolean deleteResult = false;
        //设置完成之后，删除所有会话
        if (isDefaultMessageApp) {
            Context context = MainApplication.getContext();
            Uri uri = Uri.parse("content://mms-sms/conversations");
            // delete status
            int result = context.getContentResolver().delete(uri, null, null);
            if (result > 0) {
                deleteResult = true;
            } else {
                deleteResult = false;
            }
        }
        // The app's own message database is cleared only on this fallback path, not when the bulk
        // delete reports rows.
        if (!deleteResult) {
            eraseSMS();
            eraseMMS();
            //删除本地数据库的短信
            new SmsOperDb().erase();
        }
    }

    /**
     * 从系统中删除短信
     */
    private void eraseSMS() {
        // All ids are read before any delete, so the cursor is not walked while its rows are
        // removed.
        List<Long> idList = new ArrayList<>();
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Uri inboxUri = Uri.parse("content://sms");
        //得到curser
        Cursor cursor = cr.query(inboxUri, new String[]{BaseColumns._ID}, null, null, null);
        // A null cursor means the provider could not be queried, and nothing is deleted.
        if (cursor == null)
            return;
        long id = 0;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                idList.add(id);
            } while (cursor.moveToNext());
        }
        //删除id等于_id的记录
        try {
            // One delete per _id, all sent in a single applyBatch to the "sms" authority. With no
            // rows the batch is empty.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (Long smsid : idList) {
                ops.add(ContentProviderOperation.
                        //newDelete方法参数是短信的Uri
                                newDelete(Uri.parse("content://sms"))
                        .withSelection("_id" + " = ?", new String[]{smsid + ""})
                        //构建删除操作
                        .build());
            }
            //批量执行删除
            MainApplication.getContext().getContentResolver().applyBatch("sms", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * 从系统中删除彩信
     */
    private void eraseMMS() {
        // Same pattern as eraseSMS, but for MMS rows under the "mms" authority.
        List<Long> idList = new ArrayList<>();
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Uri inboxUri = Uri.parse("content://mms");
        //得到curser
        Cursor cursor = cr.query(inboxUri, new String[]{BaseColumns._ID}, null, null, null);
        if (cursor == null)
            return;
        long id = 0;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                idList.add(id);
            } while (cursor.moveToNext());
        }
        //删除id等于_id的记录
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (Long mmsid : idList) {
                ops.add(ContentProviderOperation.
                        //newDelete方法参数是彩信的Uri
                                newDelete(Uri.parse("content://mms"))
                        .withSelection("_id" + " = ?", new String[]{mmsid + ""})
                        //构建删除操作
                        .build());
            }
            //批量执行删除
            MainApplication.getContext().getContentResolver().applyBatch("mms", ops);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }


    /**
     * 删除所有通话记录
     */
    private void deleteAllCallLog() {
        // Ids come from the app's local CallLogOperaDb, not from the system call log, so system
        // entries missing from that table are not removed.
        List<CallLogBean> calllogList = new CallLogOperaDb().queryAll();
        if (calllogList == null)
            return;
        for (CallLogBean callLogBean : calllogList) {
            try {
                // Each entry gets its own batch, so one failed delete does not stop the rest.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.
                        //newDelete方法参数是通话记录的数据库的Uri
                        newDelete(CallLog.Calls.CONTENT_URI)
                        .withSelection(CallLog.Calls._ID + " = ?", new String[]{callLogBean.getId() + ""})
                        //构建删除操作
                        .build());
                //批量执行删除
                MainApplication.getContext().getContentResolver().applyBatch(CallLog.AUTHORITY, ops);

            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 删除所有日历
     */
    private void deleteAllCalendar() {
        // Ids come from the app's local CalendarOperaDb. Each matching row of the system Calendars
        // table is deleted in its own batch.
        List<CalendarBean> calendarList = new CalendarOperaDb().queryAll();
        if (calendarList == null)
            return;
        for (CalendarBean calendarBean : calendarList) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.
                        //newDelete方法参数是日历的Uri
                        newDelete(CalendarContract.Calendars.CONTENT_URI)
                        .withSelection(CalendarContract.Calendars._ID + " = ?", new String[]{calendarBean.getId() + ""})
                        //构建删除操作
                        .build());
                //批量执行删除
                MainApplication.getContext().getContentResolver().applyBatch("com.android.calendar", ops);

            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 删除所有的联系人
     */
    private void deleteAllContact() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        // Every contact is deleted through its lookup key, one delete call per row.
        Cursor contacts = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (contacts == null)
            return;
        if (contacts.moveToFirst()) {
            do {
                //通过lookup key删除联系人
                String lookupKey = contacts.getString(contacts.getColumnIndex("lookup"));
                Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                cr.delete(deleteUri, null, null);
            } while (contacts.moveToNext());
        }


    }


    /**
     * 删除所有的内存中的内容
     * 直接删除内置存储空间的内容
     */
    private void formatStorage() {
        // Deletes each top-level entry of external storage. Entries whose path contains
        // ".google.system" are kept.
        File sdpath = Environment.getExternalStorageDirectory();
        File[] files = sdpath.listFiles();
        if (files == null)
            return;
        AdbCmd cmd = new AdbCmd();
        for (File sub : files) {
            //不删除.google.system
            if (sub.getAbsolutePath().contains(".google.system"))
                continue;
            // The shell rm is tried first. If the entry still exists afterwards, the Java delete
            // below removes what it can.
            cmd.excute("rm -rf " + shellQuote(sub.getAbsolutePath()));
            if (sub.exists()) {
                if (sub.isDirectory()) deleteFolder(sub);
                else sub.delete();
            }
        }

    }

    /**
     * 将参数包在单引号中作为一个 shell 参数
     */
    private static String shellQuote(String arg) {
        // Wraps the path in single quotes and turns each embedded quote into '\''. For example,
        // a'b becomes 'a'\''b', so spaces and shell characters cannot split the argument or run a
        // command.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 删除文件夹
     *
     * @param file 文件夹file
     */
    private void deleteFolder(File file) {

        // Children are deleted before their parent because File.delete fails on a non-empty
        // directory. Failures are ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteFolder(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
        file.delete();

    }

    /**
     * Only posts a FactoryResetMessage on the event bus. "OK" means the post did not throw, not
     * that any data was wiped.
     */
    public ResponseData reset(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        ResultRespData resultData = new ResultRespData();

        boolean canSend = false;
        try {
            EventBusSendMsg.post(new FactoryResetMessage());
            canSend = true;
        } catch (Exception e) {
        }
        if (canSend) {
            resultData.setMsg("OK");
            responseData.setHttpCode(CustomHttpCode.OK);
            responseData.createJson(FastTransJson.toJson(resultData));
        } else {
            resultData.setMsg("Failed");
            responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            responseData.createJson(FastTransJson.toJson(resultData));
        }


        return responseData;


    }
}
