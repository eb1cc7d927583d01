/*
 * An InputFilter that strips chosen characters from typed or pasted text; the two factories give
 * the newline variant and the dot variant.
 */
package com.zenrivio.apptrans.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the given characters from what is typed or pasted into a name field.
 */
public class CharFilter implements InputFilter {
    private final String dropped;

    private CharFilter(String dropped) {
        this.dropped = dropped;
    }

    public static CharFilter newlineCharFilter() {
        return new CharFilter("\r\n");
    }

    public static CharFilter newPointCharFilter() {
        return new CharFilter(".");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            // Each character of dropped is tested on its own, so the newline filter also removes a
            // lone \r or a lone \n. Pasting "a.b" with the dot filter gives "ab".
            if (dropped.indexOf(source.charAt(i)) < 0) {
                kept.append(source.charAt(i));
            }
        }
        // null keeps the input as it is
        return kept.length() == end - start ? null : kept;
    }
}
