/*
 * Hands the date the user picked to its listener as one millisecond time value.
 */
package cn.com.brirerel.mooc;

/**
 * 日期选择监听器
 */
public interface DatePickListener {
    public void onDatePicked(long timeMillis);
}
