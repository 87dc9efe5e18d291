// Stand-in for the host app's StringUtil (the host app is absent).
package com.selmero.reader.util;

public class StringUtil {

    public static boolean isEmptyNull(String text) {
        return text == null || text.trim().isEmpty() || "null".equalsIgnoreCase(text.trim());
    }

    /** The name cut to maxLength characters, with an ellipsis when cut. */
    public static String userName(int maxLength, String name) {
        if (name == null) {
            return "";
        }
        if (name.length() <= maxLength) {
            return name;
        }
        return name.substring(0, maxLength) + "…";
    }
}
