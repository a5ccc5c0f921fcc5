/*
 * Checks input format with regular expressions: a password must be 6 to 16 ASCII letters or
 * digits, and an ID card number must be 18 characters, namely a non-zero digit, then 16 digits,
 * then one letter or digit.
 */
package cn.com.brirerel.mooc.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Validator {
	
    public static boolean isValidPassword(String password) {
        String regex = "^[a-zA-Z0-9]{6,16}$";
        return Pattern.matches(regex, password);
    }
    
    public static boolean isValidIdCard(String idCardNum) {
        if(TextUtils.isEmpty(idCardNum)) {
            return false;
        }
        String regex = "[1-9]\\d{16}[a-zA-Z0-9]{1}";
        return Pattern.matches(regex, idCardNum);
    }

}
