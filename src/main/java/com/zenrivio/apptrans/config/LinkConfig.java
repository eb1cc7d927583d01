/*
 * Picks localized web links from the device's default locale. Each of the three static methods
 * starts from a default link, reads Locale.getDefault().getLanguage(), and replaces the link only
 * for en, ja, fr, de, es or ar. Any other language returns the default. The methods share no
 * state, so they can be called in any order. The locale is read again on every call, so a locale
 * change shows up on the next call.
 */
package com.zenrivio.apptrans.config;

import java.util.Locale;

public class LinkConfig {
    public static String getLink(){
        // Default for every unlisted language; the en branch assigns this same value.
        String link = "www.vendor.example/apptrans/daa.htm";
        // Only the language part of the locale is compared, so different regions of one language
        // get the same link.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en")) {
            link = "www.vendor.example/apptrans/daa.htm";
        } else if (language.equals("ja")) {
            link = "www.vendor-jp.example/apptrans/daa.htm";
        } else if (language.equals("fr")) {
            link = "www.vendor.example/fr/apptrans/daa.htm";
        } else if (language.equals("de")) {
            link = "www.vendor.example/de/apptrans/daa.htm";
        } else if (language.equals("es")) {
            link = "www.vendor.example/es/apptrans/daa.htm";
        } else if (language.equals("ar")) {
            link = "www.vendor.example/ar/apptrans/daa.htm";
        } else if (language.equals("zh")) {
            // zh keeps the default link
        }
        return link;
    }

    /**
     * Same language rules as getLink, with its own default link; every variant keeps the same ref
     * query parameter.
     */
    public static String getAtAppLink() {
        String link = "https://www.vendor.example/apptrans/android-manager.htm?ref=ataapp";
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en")) {
            link = "https://www.vendor.example/apptrans/android-manager.htm?ref=ataapp";
        } else if (language.equals("ja")) {
            link = "https://www.vendor-jp.example/apptrans/android-manager.htm?ref=ataapp";
        } else if (language.equals("fr")) {
            link = "https://www.vendor.example/fr/apptrans/android-manager.htm?ref=ataapp";
        } else if (language.equals("de")) {
            link = "https://www.vendor.example/de/apptrans/android-manager.htm?ref=ataapp";
        } else if (language.equals("es")) {
            link = "https://www.vendor.example/es/apptrans/android-manager.htm?ref=ataapp";
        } else if (language.equals("ar")) {
            link = "https://www.vendor.example/ar/apptrans/android-manager.htm?ref=ataapp";
        } else if (language.equals("zh")) {
            // zh keeps the default link
        }

        return link;
    }

    /**
     * Same language rules as the other two methods, again with its own default link and the same
     * ref query parameter.
     */
    public static String getPrAppLink() {
        String link = "https://www.vendor.example/phonerescue/index.htm?ref=ataapp";
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en")) {
            link = "https://www.vendor.example/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("ja")) {
            link = "https://www.vendor-jp.example/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("fr")) {
            link = "https://www.vendor.example/fr/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("de")) {
            link = "https://www.vendor.example/de/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("es")) {
            link = "https://www.vendor.example/es/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("ar")) {
            link = "https://www.vendor.example/ar/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("zh")) {
            // zh keeps the default link
        }

        return link;
    }
}
