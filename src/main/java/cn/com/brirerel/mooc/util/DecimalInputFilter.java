/*
 * Input filter that, once the field's text has digits after a decimal point, shortens new input by
 * that many characters from its end; returning null accepts input unchanged.
 */
package cn.com.brirerel.mooc.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        if (!"".equals(source.toString())) // 首先判断不为空的哈。
        {
            String[] ss = dest.toString().split("\\."); // 先分割一下字符串。分割成一个数组。
            if (ss.length > 1) // 如果数组的长度大于一了。说明就是有小数点了是吧。
            {
                int dic = ss[1].length(); // 计算小数点之后的长度。

                if (dic > 0) // 小数点后已有数字，截掉多出的输入
                {
                    // Example: text "3.1", pasting "567": dic is 1, so "56" is kept; typing a
                    // single character gives an empty result.
                    return source.subSequence(start, Math.max(start, end - dic));
                }
            }
        }
        return null;
    }

}
