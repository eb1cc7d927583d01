/*
 * Adds sixteen routes on RestoreModel to the shared route table. Each is keyed "/restore/<name>".
 * All but one name a method equal to the last path segment, for example "/restore/contact" names
 * "contact".
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RestoreFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		// Every entry in this file names the same class, so only the method string sets the routes
		// apart.
		ReflectClassMethod restoreMessage = new ReflectClassMethod();
		restoreMessage.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreMessage.setMethod("message");
		classPool.put("/restore/message", restoreMessage);
		ReflectClassMethod restoreContact = new ReflectClassMethod();
		restoreContact.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreContact.setMethod("contact");
		classPool.put("/restore/contact", restoreContact);
		ReflectClassMethod restorePhoto = new ReflectClassMethod();
		restorePhoto.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restorePhoto.setMethod("photo");
		classPool.put("/restore/photo", restorePhoto);
		ReflectClassMethod restoreVideo = new ReflectClassMethod();
		restoreVideo.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreVideo.setMethod("video");
		classPool.put("/restore/video", restoreVideo);
		ReflectClassMethod restoreAudio = new ReflectClassMethod();
		restoreAudio.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreAudio.setMethod("audio");
		classPool.put("/restore/audio", restoreAudio);
		// "/restore/app" and "/restore/apk" below differ by one letter and reach the separate
		// methods "app" and "apk".
		ReflectClassMethod restoreApp = new ReflectClassMethod();
		restoreApp.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreApp.setMethod("app");
		classPool.put("/restore/app", restoreApp);
		ReflectClassMethod restoreCalendar = new ReflectClassMethod();
		restoreCalendar.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreCalendar.setMethod("calendar");
		classPool.put("/restore/calendar", restoreCalendar);
		ReflectClassMethod restoreCalllog = new ReflectClassMethod();
		restoreCalllog.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreCalllog.setMethod("calllog");
		classPool.put("/restore/calllog", restoreCalllog);
		ReflectClassMethod restoreRingtone = new ReflectClassMethod();
		restoreRingtone.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreRingtone.setMethod("ringtone");
		classPool.put("/restore/ringtone", restoreRingtone);
		ReflectClassMethod restoreDocument = new ReflectClassMethod();
		restoreDocument.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreDocument.setMethod("document");
		classPool.put("/restore/document", restoreDocument);
		ReflectClassMethod restoreBook = new ReflectClassMethod();
		restoreBook.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreBook.setMethod("book");
		classPool.put("/restore/book", restoreBook);
		ReflectClassMethod restoreApk = new ReflectClassMethod();
		restoreApk.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreApk.setMethod("apk");
		classPool.put("/restore/apk", restoreApk);
		// "/restore/install", "/restore/zip" and "/restore/info" follow the same rule: the segment
		// after "/restore/" is the method name.
		ReflectClassMethod restoreInstall = new ReflectClassMethod();
		restoreInstall.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreInstall.setMethod("install");
		classPool.put("/restore/install", restoreInstall);
		ReflectClassMethod restoreZip = new ReflectClassMethod();
		restoreZip.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreZip.setMethod("zip");
		classPool.put("/restore/zip", restoreZip);
		ReflectClassMethod restoreInfo = new ReflectClassMethod();
		restoreInfo.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreInfo.setMethod("info");
		classPool.put("/restore/info", restoreInfo);
		// "/restore/file" is the exception to this file's pattern: it names the method "upload",
		// not "file". A request for "/restore/upload" returns null.
		ReflectClassMethod restoreFile = new ReflectClassMethod();
		restoreFile.setClassName("com.zenrivio.apptrans.model.googlebuf.restore.RestoreModel");
		restoreFile.setMethod("upload");
		// RestoreFilterMap runs after BackupFilterMap and before TestMessageFilterMap in
		// RequestMapping.Init. A "/restore/..." key put by TestMessageFilterMap would therefore
		// replace the entry here.
		classPool.put("/restore/file", restoreFile);
	}

}
