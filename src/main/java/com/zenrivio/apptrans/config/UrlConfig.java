/*
 * Collects fixed web endpoint URLs as public static string constants that other code reads
 * directly; nothing here builds or changes them.
 */
package com.zenrivio.apptrans.config;

public class UrlConfig {
    /**
     * The only plain-HTTP entry; it ends with a question mark, so callers can append a query
     * string directly.
     */
    public static final String host = "http://transfer.vendor.example/?";
    public static final String createShareUrl = "https://www.vendor.example/apptrans/api/share";
    public static final String shareCreateUrl = "https://cdn.vendor.example/api/share/create";
    public static final String connectUrl = "https://transfer.vendor.example/api/wifi";
    public static final String searchUrl = "https://video.search.example/api/search";
    public static final String searchDetailUrl = "https://video.search.example/api/download";
    /**
     * schoolMarketInfo and schoolMarketingUrl hold the same URL, and the status and top endpoints
     * extend it with one more path segment.
     */
    public static final String schoolMarketInfo = "https://www.vendor.example/apptrans/api/promotion001";
    public static final String schoolMarketingUrl = "https://www.vendor.example/apptrans/api/promotion001";
    public static final String schoolShareFileUrl = "https://www.vendor.example/apptrans/api/file";
    public static final String schoolMarketStatusUrl = "https://www.vendor.example/apptrans/api/promotion001/status";
    public static final String schoolMarketregisterUrl = "https://account.vendor.example/auth/register";
    public static final String schoolMarketTokenUrl = "https://www.vendor.example/apptrans/api/auth/login";
    public static final String rankingListUrl = "https://www.vendor.example/apptrans/api/promotion001/top";
}
