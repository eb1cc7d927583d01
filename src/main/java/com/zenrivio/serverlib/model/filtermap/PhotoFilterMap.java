/*
 * Adds eleven photo and album routes on PhotoModel to the shared route table. Several of its
 * method names ("list", "delete", "upload", "preview", "preparepack", "pack") are also used by
 * other maps. The class name set on each entry is what sets these apart.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class PhotoFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		// "/photoalbumlist" names "albumList" and "/photolist" names "list", so albums and photos
		// are listed by different methods.
		ReflectClassMethod photoalbumlist = new ReflectClassMethod();
		photoalbumlist.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		photoalbumlist.setMethod("albumList");
		classPool.put("/photoalbumlist", photoalbumlist);
		ReflectClassMethod photolist = new ReflectClassMethod();
		photolist.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		photolist.setMethod("list");
		classPool.put("/photolist", photolist);
		// "/deletephoto" names "delete" while "/deletealbum" below names "deleteFolder". Keep the
		// two separate when changing either.
		ReflectClassMethod deletephoto = new ReflectClassMethod();
		deletephoto.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		deletephoto.setMethod("delete");
		classPool.put("/deletephoto", deletephoto);
		ReflectClassMethod photoupload = new ReflectClassMethod();
		photoupload.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		photoupload.setMethod("upload");
		classPool.put("/photoupload", photoupload);
		ReflectClassMethod photopreview = new ReflectClassMethod();
		photopreview.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		photopreview.setMethod("preview");
		classPool.put("/photopreview", photopreview);
		// These are the same method strings FileFilterMap uses for "/prefilepack" and "/filepack",
		// but on PhotoModel instead of FileModel.
		ReflectClassMethod prephotopack = new ReflectClassMethod();
		prephotopack.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		prephotopack.setMethod("preparepack");
		classPool.put("/prephotopack", prephotopack);
		ReflectClassMethod photopack = new ReflectClassMethod();
		photopack.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		photopack.setMethod("pack");
		classPool.put("/photopack", photopack);
		// "/createalbum" names the method "createfolder", not one named after albums.
		ReflectClassMethod createalbum = new ReflectClassMethod();
		createalbum.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		createalbum.setMethod("createfolder");
		classPool.put("/createalbum", createalbum);
		ReflectClassMethod erasephoto = new ReflectClassMethod();
		erasephoto.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		erasephoto.setMethod("erase");
		classPool.put("/erasephoto", erasephoto);
		ReflectClassMethod deletealbum = new ReflectClassMethod();
		deletealbum.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		deletealbum.setMethod("deleteFolder");
		classPool.put("/deletealbum", deletealbum);
		// "/photoeigenvalue" names the PhotoModel method "eigenvalue".
		ReflectClassMethod photoeigenvalue = new ReflectClassMethod();
		photoeigenvalue.setClassName("com.zenrivio.apptrans.model.media.photo.PhotoModel");
		photoeigenvalue.setMethod("eigenvalue");
		classPool.put("/photoeigenvalue", photoeigenvalue);
	}
}
