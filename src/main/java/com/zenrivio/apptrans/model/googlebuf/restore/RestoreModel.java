/*
 * Handles restore requests. It reads the "method" parameter, picks a restorer for that kind of
 * data, and wraps the JSON string from that restorer's putData in a ResponseData. Before contacts,
 * call logs, calendars and messages are restored, openPermission may open PermissionActivity. It
 * then blocks the request thread until every listed permission is granted or
 * PermissionActivity.askingPermissions is cleared. Only request does any work; every other IModel
 * operation returns null. Several kinds (apk, document, zip, book) share one restorer.
 */
package com.zenrivio.apptrans.model.googlebuf.restore;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.common.IModel;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreApp;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreAudio;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreCalendar;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreCallLog;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreContact;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreDocument;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreFile;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreInfo;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreInstall;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreMessage;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestorePhoto;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreRingtone;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreVideo;
import com.zenrivio.apptrans.permission.AppPermission;
import com.zenrivio.apptrans.view.activity.PermissionActivity;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields; each request builds a new restorer instance, so no per-request state carries over
 * between calls.
 */
public class RestoreModel implements IModel {

	@Override
	public ResponseData request(RequestData requestData) {
		ResponseData responseData = new ResponseData();
		// Left unchanged when the method matches no case, so an unknown kind still gets a
		// ResponseData built from this value.
		String data = "";
		String method = requestData.getParameters().get("method");
		// Matching is exact and case-sensitive, so "Photo" matches no case and falls through to
		// the default value.
		switch (method) {
			// apk, document, zip and book all go to RestoreDocument, whose insertData returns an
			// empty list, so these kinds answer with the JSON of an empty list.
			case "apk":
				data = new RestoreDocument().putData(requestData);
				break;
			case "app":
				// RestoreApp also returns an empty list, so app restores report no per-item
				// results.
				data = new RestoreApp().putData(requestData);
				break;
			case "document":
				data = new RestoreDocument().putData(requestData);
				break;
			case "zip":
				data = new RestoreDocument().putData(requestData);
				break;
			case "book":
				data = new RestoreDocument().putData(requestData);
				break;
			case "photo":
				data = new RestorePhoto().putData(requestData);
				break;
			case "video":
				data = new RestoreVideo().putData(requestData);
				break;
			case "audio":
				data = new RestoreAudio().putData(requestData);
				break;
			case "ringtone":
				data = new RestoreRingtone().putData(requestData);
				break;
			case "contact":
				// Must come before putData, because openPermission blocks until its wait ends; the
				// insert runs after that whether or not the permissions were granted.
				openPermission();
				data = new RestoreContact().putData(requestData);
				break;
			case "calllog":
				openPermission();
				data = new RestoreCallLog().putData(requestData);
				break;
			case "calendar":
				openPermission();
				data = new RestoreCalendar().putData(requestData);
				break;
			case "message":
				openPermission();
				data = new RestoreMessage().putData(requestData);
				break;
			case "info":
				data = new RestoreInfo().putData(requestData);
				break;
			case "install":
				data = new RestoreInstall().putData(requestData);
				break;
			case "upload":
				// Uploads use RestoreFile, so they also go through IRestore.putData and answer
				// with a JSON list of InsertResult.
				data = new RestoreFile().putData(requestData);
				break;
		}
		// Every case yields a string, so the response always carries this JSON text even when the
		// restorer produced no results.
		responseData.createJson(data);
		return responseData;
	}


	/**
	 * Asks the user for the whole permission set when any of it is missing, then waits by polling.
	 * It returns on the first of three things: all permissions are granted, askingPermissions is
	 * cleared, or an exception is thrown.
	 */
	private void openPermission() {
		String READ_EXTERNAL_STORAGE = "READ_EXTERNAL_STORAGE";
		String WRITE_EXTERNAL_STORAGE = "WRITE_EXTERNAL_STORAGE";
		String CAMERA = "CAMERA";
		String READ_CONTACTS = "READ_CONTACTS";
		String WRITE_CONTACTS = "WRITE_CONTACTS";
		String READ_CALL_LOG = "READ_CALL_LOG";
		String WRITE_CALL_LOG = "WRITE_CALL_LOG";
		String READ_SMS = "READ_SMS";
		String READ_CALENDAR = "READ_CALENDAR";
		String WRITE_CALENDAR = "WRITE_CALENDAR";

		String ANDROID_PREX = "android.permission.";

		Map<String, String> checkPermission = new HashMap<>();
		checkPermission.put(READ_EXTERNAL_STORAGE, ANDROID_PREX + READ_EXTERNAL_STORAGE);
		checkPermission.put(WRITE_EXTERNAL_STORAGE, ANDROID_PREX + WRITE_EXTERNAL_STORAGE);
		checkPermission.put(CAMERA, ANDROID_PREX + CAMERA);
		checkPermission.put(READ_CONTACTS, ANDROID_PREX + READ_CONTACTS);
		checkPermission.put(WRITE_CONTACTS, ANDROID_PREX + WRITE_CONTACTS);
		checkPermission.put(READ_CALL_LOG, ANDROID_PREX + READ_CALL_LOG);
		checkPermission.put(WRITE_CALL_LOG, ANDROID_PREX + WRITE_CALL_LOG);
		checkPermission.put(READ_SMS, ANDROID_PREX + READ_SMS);
		checkPermission.put(READ_CALENDAR, ANDROID_PREX + READ_CALENDAR);
		checkPermission.put(WRITE_CALENDAR, ANDROID_PREX + WRITE_CALENDAR);
		Gson gson = new Gson();
		// The full list of ten is checked together, so one denied permission (for example the
		// camera) keeps the check false even for a contacts-only restore.
		String reqAllPermissions[] = {
				ANDROID_PREX + READ_EXTERNAL_STORAGE,
				ANDROID_PREX + WRITE_EXTERNAL_STORAGE,
				ANDROID_PREX + CAMERA,
				ANDROID_PREX + READ_CONTACTS,
				ANDROID_PREX + WRITE_CONTACTS,
				ANDROID_PREX + READ_CALL_LOG,
				ANDROID_PREX + WRITE_CALL_LOG,
				ANDROID_PREX + READ_SMS,
				ANDROID_PREX + READ_CALENDAR,
				ANDROID_PREX + WRITE_CALENDAR,
		};
		try {
			Context context = MainApplication.getContext();
			AppPermission appPermission = new AppPermission(context);
			// The permission screen is launched only when something is missing; if everything is
			// already granted, the loop below exits on its first check.
			if (!appPermission.isAllPermissionGranted(reqAllPermissions)) {
				Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
				// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
				// not an activity, such as an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, PermissionActivity.class);
				intent.putExtra("permissionKind", "permissions");
				// The required permissions go as a JSON array string under "permissionRequire",
				// with the kind "permissions".
				intent.putExtra("permissionRequire",gson.toJson(reqAllPermissions));
				// Set before startActivity so the wait loop below already sees true, even if the
				// activity has not started yet.
				PermissionActivity.askingPermissions = true;
				context.startActivity(intent);
			}
			// Rechecks every 5 seconds. If the user grants everything 12 seconds after launch, the
			// checks at 5 and 10 seconds still fail and the loop exits at about 15 seconds. If
			// askingPermissions is never cleared and a permission stays denied, the thread keeps
			// sleeping.
			while (PermissionActivity.askingPermissions && !appPermission.isAllPermissionGranted(reqAllPermissions)){
				Thread.sleep(5 * 1000);
			}
		} catch (Exception e) {
			// Any failure, including an InterruptedException from the sleep, is only printed;
			// request then goes on to the insert anyway.
			e.printStackTrace();
		}
	}
	/**
	 * The remaining IModel operations have no behaviour in this model; each returns null rather
	 * than a ResponseData.
	 */
	@Override
	public ResponseData albumList() {
		return null;
	}

	@Override
	public ResponseData list(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData delete(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData createFolder(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData deleteFolder(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData pack(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData preparePack(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData eigenvalue(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> consumer) {
		return null;
	}

	@Override
	public ResponseData erase(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData play(RequestData requestData){
		return null;
	}

	@Override
	public ResponseData previewFile(RequestData requestData){
		return null;
	}

	@Override
	public ResponseData importFile(RequestData requestData){
		return null;
	}

	@Override
	public ResponseData exportFile(RequestData requestData){
		return null;
	}

}
