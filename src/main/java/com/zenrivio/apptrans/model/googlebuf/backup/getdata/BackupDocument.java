/*
 * Exports file metadata of one DocumentType as a backup stream. getFileMetaData runs a file search
 * for that type through FileSearchModel. getDocument then converts each existing file into an
 * IMBDocument and puts the list into the IMBDevice field that matches the type. Null text fields
 * become empty strings because protobuf setters reject null.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDocument;
import com.zenrivio.apptrans.model.file.FileSearchModel;
import com.zenrivio.apptrans.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupDocument {


    /**
     * Serializes the existing files of the given {@link DocumentType} into an IMBDevice protobuf stream.
     */
    public InputStream getDocument(DocumentType documentType) {
        // Files whose isExist is false are skipped below, so the output can hold fewer entries
        // than the search returned.
        List<FileMetaData> heads = getFileMetaData(documentType);
        List<IMBDocument> documentList = new ArrayList<>();
        if (heads != null) {
            for (FileMetaData fileMetaData : heads) {
                if(!fileMetaData.isExist()){
                    continue;
                }
                IMBDocument.Builder builder = IMBDocument.newBuilder();
                builder.setDCreateTime(fileMetaData.getCreateTime())
                        .setDDownloadUrl(fileMetaData.getDownloadUrl() == null ? "" : fileMetaData.getDownloadUrl())
                        .setDFilePath(fileMetaData.getUrl() == null ? "" : fileMetaData.getUrl())
                        .setDFileSize(fileMetaData.getSize())
                        .setDName(fileMetaData.getFileName() == null ? "" : fileMetaData.getFileName())
                        .setDParentName(fileMetaData.getParentId() == null ? "" : fileMetaData.getParentId())
                        .setDFileType(fileMetaData.getMimeType() == null ? "" : fileMetaData.getMimeType());
                documentList.add(builder.build());

            }
        }
        IMBDevice iMBDevice = null;
        // The type chooses which repeated IMBDevice field carries the list: book, apk, document
        // (for document_not_book) or zipped.
        switch (documentType) {
            case book:
                iMBDevice = IMBDevice.newBuilder()
                        .addAllBook(documentList).build();
                break;
            case apk:
                iMBDevice = IMBDevice.newBuilder()
                        .addAllApk(documentList).build();
                break;
            case document_not_book:
                iMBDevice = IMBDevice.newBuilder()
                        .addAllDocument(documentList).build();
                break;
            case zip:
                iMBDevice = IMBDevice.newBuilder()
                        .addAllZipped(documentList).build();
                break;
        }
        return new ByteArrayInputStream(iMBDevice.toByteArray());
    }

    /**
     * Get file info
     */
    @SuppressWarnings("unchecked")
    private List<FileMetaData> getFileMetaData(DocumentType type) {
        FileSearchData fileSearchData = new FileSearchData();
        // The count is large enough to request every match in one page from offset 0, and the type
        // is passed as its toString text.
        fileSearchData.setCount("1000000");
        fileSearchData.setStart("0");
        fileSearchData.setType(type.toString());
        ResponseListData<FileMetaData> responseListData = new ResponseListData<>();
        FileSearchModel fileSearchModel;
        try {
            fileSearchModel = new FileSearchModel();
            // The loop stops at the first response that carries any files. When a response is
            // empty, it retries from the start offset that response reports, and it ends once that
            // offset is -1.
            do {
                fileSearchModel.buidResponseListData(fileSearchData, responseListData);
                if (responseListData.getDataList() != null && responseListData.getDataList().size() > 0) {
                    break;
                } else {
                    fileSearchData.setStart(String.valueOf(responseListData.getStart()));
                }
            } while (responseListData.getStart() != -1L);
        } catch (Exception e) {
            // Any search failure yields an empty list instead of an exception, so getDocument then
            // produces a device with an empty list for the type.
            responseListData.setStart(-1L);
            responseListData.setDataList(new ArrayList<FileMetaData>());
        }

        return responseListData.getDataList();
    }


}
