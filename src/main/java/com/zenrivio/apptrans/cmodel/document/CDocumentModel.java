/*
 * Counts one document kind by asking FileSearchModel for a single page that starts at 0 and has
 * Integer.MAX_VALUE as its size. Both numbers travel as strings in FileSearchData. docType is
 * passed through as given, with no check here.
 */
package com.zenrivio.apptrans.cmodel.document;

import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.model.file.FileSearchModel;
import com.zenrivio.protocol.request.file.FileSearchData;

/**
 * One kind of document (word, excel, ppt, txt, pdf, epub or zip, as FileSearchModel names them).
 */
public class CDocumentModel {
    private final String docType;

    public CDocumentModel(String docType) {
        this.docType = docType;
    }

    /**
     * The count and size of the kind's files, in one page that spans the whole media store.
     */
    public StatisticalResult statistical() {
        FileSearchData fileSearchData = new FileSearchData();
        fileSearchData.setType(docType);
        fileSearchData.setStart("0");
        fileSearchData.setCount(String.valueOf(Integer.MAX_VALUE));
        return new FileSearchModel().countSync(fileSearchData);
    }
}
