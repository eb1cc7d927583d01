/*
 * Paths go out through urlEncode and come back through getUri or urlDecode; urlRequest reads a
 * link's query and getAddress builds the full link.
 */
package com.zenrivio.apptrans.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Urls of the phone's files. A file is served at its own path, so a url is the percent-encoded
 * path (the '/' kept) plus a query: "/sdcard/My Music/a#1.mp3" is served as
 * "/sdcard/My%20Music/a%231.mp3?filetype=audio", and getUri turns that back into the path.
 */
public class UrlUtil {
    private static final String UTF_8 = "UTF-8";

    /**
     * Encodes every character of the path but letters, digits, "-_.*" and '/'. A space becomes
     * %20 and '+' %2B, so either decoder (URLDecoder or the server's) gives the path back.
     */
    public static String urlEncode(String path) {
        try {
            // URLEncoder does form encoding, writing a space as '+' and a literal '+' as %2B, so
            // swapping '+' for %20 afterwards touches only spaces. "%2F" can only come from '/',
            // because a literal '%' is encoded as %25.
            return URLEncoder.encode(path, UTF_8).replace("+", "%20").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch never runs.
            return path;
        }
    }

    public static String urlDecode(String text) {
        try {
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on a broken %
            // sequence such as "%2".
            return URLDecoder.decode(text, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The file path of a url built by urlEncode: the query is dropped and the rest decoded.
     */
    public static String getUri(String url) {
        int query = url.indexOf('?');
        return urlDecode(query < 0 ? url : url.substring(0, query));
    }

    /**
     * "http://" (or "https://") + host ("ip:port") + path, the path starting with '/'.
     */
    public static String getAddress(String host, String path, boolean https) {
        return (https ? "https://" : "http://") + host + path;
    }

    /**
     * The query parameters of a link, values decoded; a link with no query gives an empty map.
     */
    public static Map<String, String> urlRequest(String link) {
        Map<String, String> params = new HashMap<>();
        int query = link.indexOf('?');
        if (query < 0) {
            return params;
        }
        for (String pair : link.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, a repeated name keeps its last
            // value, and names are not decoded: "?filetype=audio&n=a%20b" gives filetype=audio and
            // n=a b.
            if (eq > 0) {
                params.put(pair.substring(0, eq), urlDecode(pair.substring(eq + 1)));
            }
        }
        return params;
    }
}
