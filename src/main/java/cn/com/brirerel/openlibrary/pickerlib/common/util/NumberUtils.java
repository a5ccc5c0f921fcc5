package cn.com.brirerel.openlibrary.pickerlib.common.util;

import java.util.Locale;

/**
 * Number labels of the pickers.
 */
public class NumberUtils {

    /** The number with at least two digits: 3 gives "03", 12 gives "12". */
    public static String format(int number) {
        return String.format(Locale.US, "%02d", number);
    }
}
