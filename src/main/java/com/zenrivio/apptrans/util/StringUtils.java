/*
 * Locale-fixed formatting and a name-to-letters helper. getFirstSpell walks the text one char at a
 * time, maps non-ASCII chars through a Latin transliterator and keeps letters and digits in upper
 * case.
 */
package com.zenrivio.apptrans.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

public class StringUtils {

    /**
     * String.format with a fixed locale, so digits and separators do not follow the device
     * language.
     */
    public static String format(String format, Object... args) {
        // Locale.US gives "1.50" for %.2f of 1.5, even on a device whose language writes "1,50".
        return String.format(Locale.US, format, args);
    }

    /**
     * The upper-case spelling used to sort and index names: letters and digits are kept, a
     * non-Latin character (e.g. a Chinese one) gives the first letter of its Latin spelling on
     * Android 10 and later, everything else is dropped. "张三 Li" gives "ZSLI".
     */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder spell = new StringBuilder();
        for (char c : text.toCharArray()) {
            // c >= 128 means any non-ASCII char. "Any-Latin; Latin-ASCII" spells it in Latin and
            // strips accents, e.g. 'é' gives "e"; only the first letter of the result is kept.
            if (c >= 128 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String latin = Latin.toLatin.transliterate(String.valueOf(c));
                if (latin.length() > 0) {
                    c = latin.charAt(0);
                }
            }
            // Below Android 10 a non-ASCII letter is kept as it is, since
            // Character.isLetterOrDigit accepts any script.
            if (Character.isLetterOrDigit(c)) {
                spell.append(Character.toUpperCase(c));
            }
        }
        return spell.toString();
    }

    /**
     * Loaded on first use only, as android.icu.text.Transliterator exists from Android 10.
     */
    private static class Latin {
        static final Transliterator toLatin = Transliterator.getInstance("Any-Latin; Latin-ASCII");
    }
}
