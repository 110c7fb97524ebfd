/*
 * Stand-in for the maker's common library (org.melrevia.common), which can't be had: only the
 * member this project calls.
 */
package org.melrevia.common.util;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Joins the pieces in order.
     */
    public static String concat(String[] pieces) {
        StringBuilder builder = new StringBuilder();
        for (String piece : pieces) {
            builder.append(piece);
        }
        return builder.toString();
    }
}
