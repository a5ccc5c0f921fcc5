package cn.com.brirerel.mooc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting.
 */
public class NumberUtils {

    /** value rounded half up to the given number of decimals, e.g. (0.755, 2) gives "0.76", (12.0, 1) "12.0". */
    public static String formatDecimal(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
