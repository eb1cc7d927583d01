/*
 * Pages through the file table behind FileOperaDb to answer file searches and count/size
 * statistics for a requested kind. search, searchSync and countSync each register the request's
 * session id, then loop: they call buidResponseListData or pageCount for one page and write the
 * returned next start back into the request, until that start becomes -1. The sessions map is
 * state shared by all of them. stopSearch, or any new call, clears it, so a running loop stops at
 * its next check. The total row count is cached in count on first use and bounds every next-page
 * calculation.
 */
package com.zenrivio.apptrans.model.file;

import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.cmodel.file.SearchResult;
import com.zenrivio.apptrans.db.FileOperaDb;
import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSearchModel {

    private static final String TAG = FileSearchModel.class.getName();

    /**
     * -1 means the row count has not been read yet. Once read, it is kept for this object's
     * lifetime and never refreshed, so rows added later do not extend paging.
     */
    private int count = -1;
    /**
     * Session ids of running searches. Only the key matters and the value is always 1. The loops
     * and keyWordFilter check membership before each step.
     */
    private Map<String, Integer> sessions = new HashMap<>();
    private FileOperaDb fileOperaDb;

    public FileSearchModel() {
        fileOperaDb = new FileOperaDb();
    }

    /**
     * Clearing every session makes any running loop exit at its next membership check, and makes
     * keyWordFilter return early with the matches it has so far.
     */
    public void stopSearch() {
        sessions.clear();
    }

    /**
     * Streams results to accept one page at a time. The caller's FileSearchData is mutated: its
     * start advances to each next page's offset and is left at "-1" when done. The same
     * SearchResult and ProgressData objects are reused for every callback, so a consumer that
     * keeps them sees later pages' values.
     */
    public void search(FileSearchData fileSearchData, IConsumer<SearchResult> accept) {
        // Clearing first ends any other search in progress. Because the map is then empty, the
        // check below always passes and this session becomes the only one.
        sessions.clear();
        String memberId = fileSearchData.getSessionId();
        if (!sessions.containsKey(fileSearchData.getSessionId())) {
            sessions.put(memberId, 1);
        }
        ResponseListData listData = new ResponseListData();
        try {
            ProgressData progressData = new ProgressData();
            // Read here so the content length is known before the first page is fetched.
            if (count == -1) {
                count = fileOperaDb.getTableRowCount();
            }
            progressData.setContentLength(count);
            SearchResult searchResult = new SearchResult();
            do {
                // Exits when stopSearch, or another search call, has removed this session.
                if (!sessions.containsKey(memberId)) {
                    break;
                }
                listData = buidResponseListData(fileSearchData, listData);
                // Feeding the next start back is what advances the query. Without it the same page
                // would be fetched again on every pass.
                fileSearchData.setStart(String.valueOf(listData.getStart()));
                if (accept != null) {
                    searchResult.setDatas(listData.getDataList());
                    // The current size is the next start offset, so on the last page it reads -1
                    // rather than the total.
                    progressData.setCurrentSize(listData.getStart());
                    searchResult.setProgressData(progressData);
                    accept.accept(searchResult);
                }
            } while (listData.getStart() != -1);
        } catch (Exception ex) {
            // Any failure, including a non-numeric start or count, ends the search after logging.
            // Pages already passed to accept stay delivered.
            LogMessagerUtil.logERROR(TAG, "search file ex:" + ex.getMessage());
            listData.setStart(-1);
            listData.setDataList(new ArrayList());
        }
    }

    /**
     * Collects every page into one SearchResult instead of calling back. Like search, it mutates
     * the request's start and is cut short by clearing sessions, in which case it returns whatever
     * was gathered so far.
     */
    public SearchResult searchSync(FileSearchData fileSearchData) {
        SearchResult searchResult = new SearchResult();
        sessions.clear();
        String memberId = fileSearchData.getSessionId();
        if (!sessions.containsKey(fileSearchData.getSessionId())) {
            sessions.put(memberId, 1);
        }
        ResponseListData listData = new ResponseListData();
        try {
            ProgressData progressData = new ProgressData();
            // The content length is read fresh here, while paging in buidResponseListData still
            // uses the cached count field.
            progressData.setContentLength(fileOperaDb.getTableRowCount());
            progressData.setMemberId(fileSearchData.getSessionId());
            searchResult.setDatas(new ArrayList());
            do {
                if (!sessions.containsKey(memberId)) {
                    break;
                }
                listData = buidResponseListData(fileSearchData, listData);
                fileSearchData.setStart(String.valueOf(listData.getStart()));
                // A null page list makes addAll throw, which ends collection through the catch and
                // keeps the pages gathered so far.
                searchResult.getDatas().addAll(listData.getDataList());
                progressData.setCurrentSize(listData.getStart());
                searchResult.setProgressData(progressData);
            } while (listData.getStart() != -1);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "search file ex:" + ex.getMessage());
            listData.setStart(-1);
            listData.setDataList(new ArrayList());
        }
        return searchResult;
    }

    /**
     * Sums count and size over the pages returned by pageCount. A FilePageQuery is used only to
     * carry the next start from one pass to the next. The request's start is mutated the same way
     * as in search.
     */
    public StatisticalResult countSync(FileSearchData fileSearchData) {
        StatisticalResult statisticalResult = new StatisticalResult();
        sessions.clear();
        String memberId = fileSearchData.getSessionId();
        if (!sessions.containsKey(fileSearchData.getSessionId())) {
            sessions.put(memberId, 1);
        }
        try {
            ProgressData progressData = new ProgressData();
            progressData.setContentLength(fileOperaDb.getTableRowCount());
            progressData.setMemberId(fileSearchData.getSessionId());
            FilePageQuery filePageQuery = new FilePageQuery();
            do {
                if (!sessions.containsKey(memberId)) {
                    break;
                }
                StatisticalResult result = pageCount(fileSearchData, filePageQuery);
                // A null page adds nothing. This happens for an empty type, or for apk when the
                // database returns no list.
                if (null != result) {
                    statisticalResult.setCount(statisticalResult.getCount() + result.getCount());
                    statisticalResult.setSize(statisticalResult.getSize() + result.getSize());
                }
                // When pageCount has set -1, this writes "-1" into the request and the loop
                // condition below ends counting.
                fileSearchData.setStart(String.valueOf(filePageQuery.getStart()));
            } while (filePageQuery.getStart() != -1);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "search file ex:" + ex.getMessage());
        }
        return statisticalResult;
    }

    /**
     * Runs one page query for the request's type and returns it in the given listData, together
     * with the next page's start. Suffix kinds match the file path against a fixed extension list.
     * The all kind and the default branch pass the keyword to the database, and the default branch
     * also restricts by MIME types from FileClassification. An empty type ends paging at once and
     * leaves the data list untouched.
     */
    public ResponseListData buidResponseListData(FileSearchData fileSearchData,
                                                 ResponseListData listData) {
        if (this.count == -1) {
            this.count = fileOperaDb.getTableRowCount();
        }
        String keyword = fileSearchData.getKeyword(), fileKind = fileSearchData.getType();
        List<FileMetaData> fileMetaDataList;
        if (TextUtils.isEmpty(fileKind)) {
            listData.setStart(-1);
            return listData;
        }
        switch (fileKind) {
            case SearchKind.recording:
                List<String> audios = Arrays.asList(".m4a");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, audios);
                break;
            case SearchKind.all:
                fileMetaDataList =
                        fileOperaDb.pageClassifyQurery(fileSearchData.getStart(), fileSearchData.getCount(), null, null, MediaStore.Files.FileColumns.DATA, keyword);
                break;
            case SearchKind.book:
                List<String> books = Arrays.asList(".epub",".pdf",".zyepub");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, books);
                break;
            case SearchKind.epub:
                List<String> epubs = Arrays.asList(".epub",".zyepub");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, epubs);
                break;
            case SearchKind.document_not_book:
                List<String> documents_not_book = Arrays.asList(".txt",".doc",".docx",".ppt",".pptx",".xlsx",".xls");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, documents_not_book);
                break;
            case SearchKind.document:
                List<String> documents = Arrays.asList(".epub",".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, documents);
                break;
            case SearchKind.clientdocument:
                List<String> clientdocuments = Arrays.asList(".epub",".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls",
                        ".html", ".htm", ".log");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, clientdocuments);
                break;
            case SearchKind.txt:
                List<String> txt = Arrays.asList(".txt");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, txt);
                break;
            case SearchKind.pdf:
                List<String> pdf = Arrays.asList(".pdf");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, pdf);
                break;
            case SearchKind.word:
                List<String> word = Arrays.asList(".doc", ".docx");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, word);
                break;
            case SearchKind.ppt:
                List<String> ppt = Arrays.asList(".ppt", ".pptx");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, ppt);
                break;
            case SearchKind.excel:
                List<String> excel = Arrays.asList(".xlsx", ".xls");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, excel);
                break;
            case SearchKind.apk:
                List<String> apk = Arrays.asList(".apk");
                fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(),
                        fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, apk);
                // Only the apk kind gets extra per-file processing, through ApkQuery, applied to
                // the same list that is returned.
                ApkQuery apkQuery = new ApkQuery();
                apkQuery.analyseDiskApk(fileMetaDataList);
                break;
            default:
                // Kinds with no case here, such as image, audio, video, zip or contact, take their
                // MIME types from FileClassification.
                List<String> mimeTypes = FileClassification.getInstance().getSearchMimeTypes(fileSearchData.getType());
                fileMetaDataList =
                        fileOperaDb.pageClassifyQurery(fileSearchData.getStart(),
                                fileSearchData.getCount(), MediaStore.Files.FileColumns.MIME_TYPE, mimeTypes, MediaStore.Files.FileColumns.DATA, keyword);
        }
        // Parsed after the query has run. A non-numeric value throws NumberFormatException to the
        // caller.
        long start = Long.parseLong(fileSearchData.getStart());
        long countLong = Long.parseLong(fileSearchData.getCount());
        /**
         * 返回为空或已到库中总个数时, 下一页的起始值设为-1.
         */
        if (fileMetaDataList == null) {
            listData.setStart(-1);
        } else {
            // Paging continues only if both this page and a full next step stay below the cached
            // total. Example: with count 100, start 40, page size 20 and 20 rows returned, 60<100
            // and 60<100, so the next start is 60. With start 80, 80+20 is not below 100, so the
            // next start is -1.
            if ((start + fileMetaDataList.size()) < this.count) {
                if ((start + countLong) < this.count) {
                    listData.setStart(start + countLong);
                } else {
                    listData.setStart(-1);
                }
            } else {
                listData.setStart(-1);
            }
        }
        // Filtering happens after the next start is set, so paging advances by database rows even
        // when the filter drops most of them. A page can come back empty while more pages remain.
        if (!TextUtils.isEmpty(keyword) && fileMetaDataList != null) {
            fileMetaDataList = keyWordFilter(fileMetaDataList, keyword.toLowerCase(), fileSearchData.getSessionId());
        }
        listData.setDataList(fileMetaDataList);
        return listData;
    }

    /**
     * Counting counterpart of buidResponseListData. It returns this page's count and total size,
     * or null, and sets the next start on filePageQuery. It has no recording or document_not_book
     * cases, so those kinds fall through to the MIME-type default.
     */
    public StatisticalResult pageCount(FileSearchData fileSearchData, FilePageQuery filePageQuery) {
        if (this.count == -1) {
            this.count = fileOperaDb.getTableRowCount();
        }
        String keyword = fileSearchData.getKeyword(), fileKind = fileSearchData.getType();
        StatisticalResult statisticalResult = null;
        if (TextUtils.isEmpty(fileKind)) {
            filePageQuery.setStart(-1);
            return null;
        }
        switch (fileKind) {
            case SearchKind.all:
                statisticalResult =
                        fileOperaDb.pageClassifyStatistical(fileSearchData.getStart(), fileSearchData.getCount(), null, null, MediaStore.Files.FileColumns.DATA, keyword);
                break;
            case SearchKind.book:
                List<String> books = Arrays.asList(".epub",".pdf",".zyepub");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, books);
                break;
            case SearchKind.epub:
                List<String> epubs = Arrays.asList(".epub",".zyepub");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, epubs);
                break;
            case SearchKind.document:
                List<String> documents = Arrays.asList(".epub",".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, documents);
                break;
            case SearchKind.clientdocument:
                List<String> clientdocuments = Arrays.asList(".epub",".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt", ".pptx", ".xlsx", ".xls",
                        ".html",".htm",".log");
                statisticalResult = fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, clientdocuments);
                break;
            case SearchKind.txt:
                List<String> txt = Arrays.asList(".txt");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, txt);
                break;
            case SearchKind.pdf:
                List<String> pdf = Arrays.asList(".pdf");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, pdf);
                break;
            case SearchKind.word:
                List<String> word = Arrays.asList(".doc", ".docx");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, word);
                break;
            case SearchKind.ppt:
                List<String> ppt = Arrays.asList(".ppt", ".pptx");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, ppt);
                break;
            case SearchKind.excel:
                List<String> excel = Arrays.asList(".xlsx", ".xls");
                statisticalResult =
                        fileOperaDb.pageCountSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, excel);
                break;
            case SearchKind.apk:
                List<String> apk = Arrays.asList(".apk");
                // For apk, the totals are summed here from the fetched list rather than by a
                // database count.
                List<FileMetaData> fileMetaDataList = fileOperaDb.pageSuffixQurery(fileSearchData.getStart(), fileSearchData.getCount(), MediaStore.Files.FileColumns.DATA, apk);
                if (null != fileMetaDataList) {
                    ApkQuery apkQuery = new ApkQuery();
                    apkQuery.analyseDiskApk(fileMetaDataList);
                    statisticalResult = new StatisticalResult();
                    long size = 0;
                    for (FileMetaData meta : fileMetaDataList) {
                        size += meta.getSize();
                    }
                    statisticalResult.setCount(fileMetaDataList.size());
                    statisticalResult.setSize(size);
                }
                break;
            default:
                List<String> mimeTypes = FileClassification.getInstance().getSearchMimeTypes(fileSearchData.getType());
                statisticalResult =
                        fileOperaDb.pageClassifyStatistical(fileSearchData.getStart(),
                                fileSearchData.getCount(), MediaStore.Files.FileColumns.MIME_TYPE, mimeTypes, MediaStore.Files.FileColumns.DATA, keyword);
        }
        long start = Long.parseLong(fileSearchData.getStart());
        long countLong = Long.parseLong(fileSearchData.getCount());
        /**
         * 返回为空或已到库中总个数时, 下一页的起始值设为-1.
         */
        if (statisticalResult == null || statisticalResult.getCount() == 0) {
            // A page with zero matches also ends counting, even if the table has rows beyond this
            // offset.
            filePageQuery.setStart(-1);
        } else {
            // Same bound as in buidResponseListData. For example, with count 100, start 90 and 10
            // matches, 100 is not below 100, so counting stops.
            if ((start + statisticalResult.getCount()) < this.count) {
                if ((start + countLong) < this.count) {
                    filePageQuery.setStart(start + countLong);
                } else {
                    filePageQuery.setStart(-1);
                }
            } else {
                filePageQuery.setStart(-1);
            }
        }
        return statisticalResult;
    }

    /**
     * Keeps entries whose fileId names an existing regular file whose name contains keyWord. The
     * caller lowercases keyWord and the name is lowercased here, so matching ignores case. Null
     * entries, missing paths and directories are dropped. If the session is removed mid-loop, or
     * anything throws, the matches found so far are returned.
     */
    private List<FileMetaData> keyWordFilter(List<FileMetaData> fileMetaDataList,
                                             String keyWord, String memberId) {
        List<FileMetaData> fileMetaDataListFilter = new ArrayList<>();
        String fileId;
        File file;
        FileMetaData meta;
        try {
            for (int i = 0; i < fileMetaDataList.size(); i++) {
                if (!sessions.containsKey(memberId)) {
                    break;
                }
                meta = fileMetaDataList.get(i);
                if (meta != null) {
                    fileId = meta.getFileId();
                    // fileId is treated directly as a filesystem path.
                    file = new File(fileId);
                    if (file.isFile()) {
                        if (file.getName().toLowerCase().contains(keyWord)) {
                            fileMetaDataListFilter.add(meta);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "key word filter ex:" + e.getMessage());
        }
        return fileMetaDataListFilter;
    }

}
