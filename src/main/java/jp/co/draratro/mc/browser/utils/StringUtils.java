/*
 * Two substring helpers. substringBefore("a?b?c", '?') gives "a", and no match returns str.
 * substringAfterLast("a/b/c", "/") gives "c", while a missing or trailing separator gives "". A
 * null str throws.
 */
package jp.co.draratro.mc.browser.utils;

public class StringUtils {

    public static final int INDEX_NOT_FOUND = -1;

    public static String substringBefore(String str, int separator) {
        if (str.isEmpty()) {
            return str;
        }
        int pos = str.indexOf(separator);
        if (pos == INDEX_NOT_FOUND) {
            return str;
        }
        return str.substring(0, pos);
    }

    public static String substringAfterLast(String str, String separator) {
        if (str.isEmpty()) {
            return str;
        }
        if (separator.isEmpty()) {
            return "";
        }
        final int pos = str.lastIndexOf(separator);
        if (pos == INDEX_NOT_FOUND || pos == str.length() - separator.length()) {
            return "";
        }
        return str.substring(pos + separator.length());
    }
}
