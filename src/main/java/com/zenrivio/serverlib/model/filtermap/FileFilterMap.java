/*
 * Adds ten file-manager routes on FileModel to the shared route table. Nine of them name a method,
 * and the path usually differs from that method name.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FileFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		// "/file" sets only the class name. With no setMethod call, this entry keeps whatever
		// method value a new ReflectClassMethod starts with.
		ReflectClassMethod file = new ReflectClassMethod();
		file.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		classPool.put("/file", file);
		ReflectClassMethod fileupload = new ReflectClassMethod();
		fileupload.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		fileupload.setMethod("upload");
		classPool.put("/fileupload", fileupload);
		ReflectClassMethod filelist = new ReflectClassMethod();
		filelist.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		filelist.setMethod("list");
		classPool.put("/filelist", filelist);
		ReflectClassMethod deletefile = new ReflectClassMethod();
		deletefile.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		deletefile.setMethod("delete");
		classPool.put("/deletefile", deletefile);
		ReflectClassMethod createfolder = new ReflectClassMethod();
		createfolder.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		createfolder.setMethod("createfolder");
		classPool.put("/createfolder", createfolder);
		// "/prefilepack" names "preparepack" and "/filepack" names "pack". They are two
		// independent keys, and nothing here links or orders them.
		ReflectClassMethod prefilepack = new ReflectClassMethod();
		prefilepack.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		prefilepack.setMethod("preparepack");
		classPool.put("/prefilepack", prefilepack);
		ReflectClassMethod filepack = new ReflectClassMethod();
		filepack.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		filepack.setMethod("pack");
		classPool.put("/filepack", filepack);
		// "/managerfilesearch" reaches the method "search", and "/renamefile" and "/movefile"
		// below name "rename" and "move".
		ReflectClassMethod managerfilesearch = new ReflectClassMethod();
		managerfilesearch.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		managerfilesearch.setMethod("search");
		classPool.put("/managerfilesearch", managerfilesearch);
		ReflectClassMethod renamefile = new ReflectClassMethod();
		renamefile.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		renamefile.setMethod("rename");
		classPool.put("/renamefile", renamefile);
		ReflectClassMethod movefile = new ReflectClassMethod();
		movefile.setClassName("com.zenrivio.apptrans.model.file.FileModel");
		movefile.setMethod("move");
		classPool.put("/movefile", movefile);
	}
}
