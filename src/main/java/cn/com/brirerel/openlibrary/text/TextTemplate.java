/*
 * format copies the template into a SpannableStringBuilder and scans it left to right for {key}
 * pairs, replacing each key that put gave a value for. Replacing in place keeps the spans outside
 * each placeholder. Keys that were never put, and anything after a '{' with no closing brace, are
 * left as they are.
 */
package cn.com.brirerel.openlibrary.text;

import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills {key} placeholders of a text, keeping the spans of the text around them:
 * {@code TextTemplate.from("欢迎登录{system}").put("system", name).format()}.
 * A placeholder without a value stays as it is.
 */
public class TextTemplate {
    private final CharSequence template;
    private final Map<String, CharSequence> values = new LinkedHashMap<>();

    private TextTemplate(CharSequence template) {
        this.template = template;
    }

    public static TextTemplate from(CharSequence template) {
        return new TextTemplate(template);
    }

    public TextTemplate put(String key, CharSequence value) {
        // A null value still counts as set, so its placeholder is removed rather than kept.
        values.put(key, value == null ? "" : value);
        return this;
    }

    public CharSequence format() {
        SpannableStringBuilder result = new SpannableStringBuilder(template);
        int start = 0;
        while (start < result.length()) {
            int open = indexOf(result, '{', start);
            if (open < 0) {
                break;
            }
            // A '{' with no later '}' ends the scan, and the rest of the text stays as it is.
            int close = indexOf(result, '}', open + 1);
            if (close < 0) {
                break;
            }
            // The key is everything between the first '{' and the next '}', so "{a{b}" looks up
            // "a{b".
            String key = result.subSequence(open + 1, close).toString();
            CharSequence value = values.get(key);
            if (value == null) {
                start = close + 1;
            } else {
                result.replace(open, close + 1, value);
                // Scanning resumes after the inserted text, so braces inside a value are never
                // filled. E.g. "欢迎登录{system}" with value "Foo": open is 4, close is 11, then start
                // becomes 7, which is the end.
                start = open + value.length();
            }
        }
        return result;
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
