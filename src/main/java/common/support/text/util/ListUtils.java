/*
 * Helper with one static method that wraps a string in a StringBuilder.
 */
package common.support.text.util;

public class ListUtils {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
