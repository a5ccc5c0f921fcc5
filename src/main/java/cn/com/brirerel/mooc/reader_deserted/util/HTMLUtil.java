package cn.com.brirerel.mooc.reader_deserted.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits of the book's HTML documents before the reader shows them.
 */
public class HTMLUtil {

    private static final Pattern HEAD_TAG = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML_TAG = Pattern.compile("<html(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    /**
     * The document with payload placed first in its head; without a head, right after the html
     * tag; without either, before everything.
     */
    public static String htmlByInjectingIntoHead(String html, String payload) {
        Matcher head = HEAD_TAG.matcher(html);
        if (head.find()) {
            return html.substring(0, head.end()) + payload + html.substring(head.end());
        }
        Matcher root = HTML_TAG.matcher(html);
        if (root.find()) {
            return html.substring(0, root.end()) + "<head>" + payload + "</head>" + html.substring(root.end());
        }
        return payload + html;
    }
}
