/*
 * Two fields place everything: the folder under external storage gives root(), and the package
 * name serves both PackageManager and the provider paths. Listing walks root()/Media recursively,
 * and meta turns each file into FileMetaData. backup() picks the newest msgstore file in
 * root()/Databases; whatsappisbackup reports it and exportFile streams it, each by its own scan.
 * The storage permission and login checks only see whether the messenger's provider answers and
 * whether a file opens through it. Methods not in the switch go to branch, which reaches
 * exportFile.
 */
package com.zenrivio.apptrans.model.whatsapp;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.db.ContactOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.model.file.BuildFileMeta;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messenger (another app on the phone) for the desktop's backup and restore. Its media and its
 * backup databases lie in its folder on the phone's storage (Media, Databases); its private folder
 * (/data/data/&lt;package&gt;) is reached only through its content provider. Files are listed,
 * copied and written as bytes: no database is decoded. Uploads (/newwhatsappmedialist with a
 * path, /googlebackupinsert) arrive already saved where LaunchHttpService put them.
 */
public class WhatsAppModel extends BaseModel {
    /**
     * Provider authority; the login check appends a private-folder path to it.
     */
    private static final String PROVIDER = "content://com.shc.AppFileProvider.whatsapp";
    /**
     * Both fields are fixed at construction; a subclass supplies its own pair through the
     * protected constructor.
     */
    private final String packageName;
    private final String folder;
    private final Gson gson = new Gson();

    public WhatsAppModel() {
        this("com.fwhatsapp", "WhatsApp");
    }

    protected WhatsAppModel(String packageName, String folder) {
        this.packageName = packageName;
        this.folder = folder;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        Map<String, String> parameters = requestData.getParameters();
        switch (parameters.get("method")) {
            case Operation.whatsapptype:
                return whatsapptype();
            case Operation.whatsappisbackup:
                return whatsappisbackup();
            case Operation.whatsappmedialist:
                return json(mediaList());
            case Operation.newwhatsappmedialist:
                return newwhatsappmedialist(parameters);
            case Operation.whatsappcontact:
                return whatsappcontact();
            case Operation.checkwhatsappstoragepermmsion:
                // result(key, value) wraps one entry, e.g. {"permission":true}.
                return result("permission", storagePermission());
            case Operation.checkwhatsapprestore:
                // Restore is possible only when the package is installed and its provider answers.
                return result("restore", packageInfo() != null && storagePermission());
            case Operation.checkwhatsapplogin:
                return result("login", login());
            case Operation.buildwhatsappcontacts:
                return buildwhatsappcontacts(requestData);
            case Operation.buildwhatsappmediadata:
                return buildwhatsappmediadata();
            case Operation.googlebackupinsert:
                // The upload is already on disk; this reports the metadata of the file at target.
                return saved(parameters.get("target"));
            default:
                // load (/whatsappbackup)
                return branch(requestData);
        }
    }

    private File root() {
        // For example, folder "WhatsApp" gives <external storage>/WhatsApp.
        return new File(Environment.getExternalStorageDirectory(), folder);
    }

    private PackageInfo packageInfo() {
        // Any failure, including NameNotFoundException, returns null, which every caller reads as
        // not installed.
        try {
            return MainApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    private ResponseData whatsapptype() {
        PackageInfo info = packageInfo();
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("packageName", packageName);
        type.put("installed", info != null);
        type.put("versionName", info == null ? null : info.versionName);
        return json(type);
    }

    /**
     * The newest backup database the messenger keeps in its Databases folder, null when none.
     */
    private File backup() {
        File newest = null;
        // listFiles gives null when Databases is missing or unreadable, so no backup is found.
        File[] files = new File(root(), "Databases").listFiles();
        if (files != null) {
            for (File file : files) {
                // Only a strictly later lastModified replaces the pick, so on a tie the first file
                // listed stays; e.g. msgstore.db.crypt14 modified at 200 beats msgstore-old
                // modified at 100.
                if (file.isFile() && file.getName().startsWith("msgstore")
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    private ResponseData whatsappisbackup() {
        File backup = backup();
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("backup", backup != null);
        state.put("file", backup == null ? null : meta(backup));
        return json(state);
    }

    /**
     * /whatsappbackup: the newest backup database, as bytes.
     */
    @Override
    public ResponseData exportFile(RequestData requestData) {
        // The folder is scanned again at download time, so a newer backup written after
        // whatsappisbackup is the one sent.
        File backup = backup();
        ResponseData responseData = new ResponseData();
        if (backup == null) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }
        try {
            // This method does not close the stream; it is passed on in the response.
            // FileNotFoundException is an IOException and lands in the catch.
            responseData.setInputStream(new FileInputStream(backup));
        } catch (IOException e) {
            BuildErrorMessage.exceptionError(responseData, gson, e.getMessage());
            return responseData;
        }
        // Type and MIME are set only on success; the error paths keep what BuildErrorMessage
        // wrote.
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        return responseData;
    }

    private List<File> mediaFiles() {
        List<File> files = new ArrayList<>();
        addFiles(new File(root(), "Media"), files);
        return files;
    }

    /**
     * Depth first; directories add only their contents, and a null listFiles (missing or not a
     * directory) adds nothing.
     */
    private void addFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    addFiles(child, files);
                } else {
                    files.add(child);
                }
            }
        }
    }

    private List<FileMetaData> mediaList() {
        List<FileMetaData> list = new ArrayList<>();
        for (File file : mediaFiles()) {
            list.add(meta(file));
        }
        return list;
    }

    /**
     * Lists the media; with an uploaded file it is the restore of one file to the "path" the
     * desktop names (saved by the server before this runs).
     */
    private ResponseData newwhatsappmedialist(Map<String, String> parameters) {
        // Without a "file" parameter this is a plain listing, like whatsappmedialist.
        if (!parameters.containsKey("file")) {
            return json(mediaList());
        }
        // A file for the private folder was written through the messenger's provider: no target.
        if (parameters.containsKey("target")) {
            return saved(parameters.get("target"));
        }
        // OK with no metadata, since there is no local path to describe.
        return result("OK");
    }

    private ResponseData saved(String target) {
        // target must name an existing regular file; otherwise the reply is bad parameters.
        if (target == null || !new File(target).isFile()) {
            return badParameters();
        }
        return json(meta(new File(target)));
    }

    /**
     * The phone's contacts that have a number: those the messenger can reach.
     */
    private ResponseData whatsappcontact() {
        List<ContactBean> contacts = new ArrayList<>();
        for (ContactBean contact : new ContactOperaDb().queryAll()) {
            // Contacts whose phone data is null or empty are left out.
            if (contact.getPhoneData() != null && !contact.getPhoneData().isEmpty()) {
                contacts.add(contact);
            }
        }
        return json(contacts);
    }

    /**
     * Adds the desktop's contacts (a ContactBean list) to the phone; one of the same name counts
     * as there already.
     */
    private ResponseData buildwhatsappcontacts(RequestData requestData) {
        List<ContactBean> contacts;
        try {
            // A malformed body gives null, and so does a JSON null; both lead to bad parameters.
            contacts = FastTransJson.fromToListJson(requestData.getJson(), ContactBean.class);
        } catch (JsonSyntaxException e) {
            contacts = null;
        }
        if (contacts == null) {
            return badParameters();
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        int count = 0;
        for (ContactBean contact : contacts) {
            // count is the number of inserts that returned true, not the number of contacts sent.
            if (contactOperaDb.insert(contact, null, true)) {
                count++;
            }
        }
        return result("count", count);
    }

    /**
     * Has the media scanner index the messenger's media, e.g. after a restore.
     */
    private ResponseData buildwhatsappmediadata() {
        List<File> files = mediaFiles();
        SyncFile syncFile = new SyncFile();
        for (File file : files) {
            // Each file is synced on its own; the count reports every file listed, not how many
            // syncs succeeded.
            syncFile.syncToDevice(file.getAbsolutePath());
        }
        return result("count", files.size());
    }

    /**
     * Whether the messenger's provider answers, i.e. its private folder can be reached.
     */
    private boolean storagePermission() {
        // A null client means no provider with that authority is reachable from this app.
        ContentProviderClient client = resolver().acquireContentProviderClient(Uri.parse(PROVIDER));
        if (client == null) {
            return false;
        }
        // Only reachability matters, so the client is released at once.
        client.release();
        return true;
    }

    /**
     * Signed in: the messenger keeps its chat database in its private folder.
     */
    private boolean login() {
        // e.g. PROVIDER + "/data/data/" + packageName + "/databases/msgstore.db".
        Uri uri = Uri.parse(PROVIDER + "/data/data/" + packageName + "/databases/msgstore.db");
        // try-with-resources closes the descriptor. A missing file (FileNotFoundException) or
        // refused access gives false.
        try (AssetFileDescriptor descriptor = resolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor != null;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    private ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    private FileMetaData meta(File file) {
        return new BuildFileMeta().getFileMetaData(file.getAbsolutePath(),
                FileClassification.getInstance().getMimeTypeFromUrl(file.getName()), file.lastModified() / 1000);
    }

    /**
     * A single-entry JSON object, e.g. result("count", 3) gives {"count":3}; it sits beside the
     * base class's one-argument result.
     */
    private ResponseData result(String key, Object value) {
        return json(Collections.singletonMap(key, value));
    }
}
