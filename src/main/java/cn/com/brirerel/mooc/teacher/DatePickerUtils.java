/*
 * Builds the year and month labels for a two-column year/month picker and shows that picker; it
 * also shows a one-column option picker. The date range comes from optional begin and end times,
 * given as strings of milliseconds. buildYearList and buildMonthList produce labels such as
 * "2020年" and "03月". showDatePicker feeds these labels to a LinkagePicker through a data provider,
 * and finds the starting selection with indexOfYear and indexOfMonth. It then turns the picked
 * labels back into local-time milliseconds, with the trailing "至今" year reported as 0.
 */
package cn.com.brirerel.mooc.teacher;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import cn.com.brirerel.mooc.DatePickListener;
import cn.com.brirerel.mooc.ResultListener;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.pickerlib.common.util.NumberUtils;
import cn.com.brirerel.openlibrary.pickerlib.view.picker.LinkagePicker;
import cn.com.brirerel.openlibrary.pickerlib.view.picker.SinglePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerUtils {

    /**
     * Empty text or a value of 0 gives defaultYear. Any other value is read as epoch milliseconds
     * and turned into a local calendar year; Date.getYear counts from 1900, hence the +1900.
     */
    public static int parseYear(String time, int defaultYear) {
        int year = defaultYear;
        if (!TextUtils.isEmpty(time)) {
            long beginTimeMillis = Long.parseLong(time);
            if (beginTimeMillis != 0) {
                Date now = new Date();
                try {
                    now.setTime(beginTimeMillis);
                    year = now.getYear() + 1900;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return year;
    }

    public static int indexOfYear(List<String> years, long targetTimeMillis) {
        // A time of 0 selects the last entry, which is "至今" when the list has one, or else the
        // latest year.
        if (targetTimeMillis == 0) {
            return years.size() - 1;
        }

        int index = 0;
        Date date = new Date();
        date.setTime(targetTimeMillis);
        int targetYear = date.getYear() + 1900;
        // Looks for the label "<year>年"; if no label matches, index 0 is returned.
        for (int i = 0; i < years.size(); i++) {
            if (years.get(i).equalsIgnoreCase(targetYear + "年")) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Years run from the year of beginTime (1920 if absent) up to the year of endTime (the current
     * year if absent), both ends included. For example, with beginTime in 2019, no endTime and a
     * current year of 2024, the list is "2019年" to "2024年" followed by "至今".
     */
    public static List<String> buildYearList(String beginTime, String endTime) {
        List<String> list = new ArrayList<String>();
        int startYear = parseYear(beginTime, 1920);
        Calendar calendar = Calendar.getInstance();
        int end = calendar.get(Calendar.YEAR);
        int endYear = parseYear(endTime, end);
        for (int year = startYear; year <= endYear; year++) {
            list.add(year + "年");
        }
        // "至今" is added only when the range reaches the current year and a beginTime was given. A
        // list built with a null beginTime therefore never offers it.
        if (end == endYear && !TextUtils.isEmpty(beginTime)) {
            list.add("至今");
        }
        return list;
    }

    /**
     * Month numbers are zero-based, like Calendar.MONTH, and labelled as NumberUtils.format(month
     * + 1) + "月". beginMonth falls back to January and endMonth to the current month. Example:
     * beginTime in March 2022, no endTime, in May 2024. The years are 2022, 2023, 2024 and "至今".
     * Index 0 gives 03 to 12, index 1 gives all twelve months, index 2 gives 01 to 05, and index 3
     * gives one blank item.
     */
    public static List<String> buildMonthList(List<String> years, int mCurrentIndex1,
        String beginTime, String endTime) {
        List<String> currentList = new ArrayList<String>();

        int maxLength = years.size();
        int beginMonth = parseMonth(beginTime, 0);

        int c = Calendar.getInstance().get(Calendar.MONTH);
        int endMonth = parseMonth(endTime, c);
        // The first year starts at beginMonth. If it is also the only year, it stops at endMonth.
        // Otherwise it stops at endMonth only when that year is the current year, and at December
        // in any other case.
        if (mCurrentIndex1 == 0) {
            if (mCurrentIndex1 == maxLength - 1) {
                for (int month = beginMonth; month <= endMonth; month++) {
                    currentList.add(NumberUtils.format(month + 1) + "月");
                }
            } else {
                for (int month = beginMonth; month <= (years.get(mCurrentIndex1).equalsIgnoreCase(Calendar.getInstance().get(Calendar.YEAR) + "年") ? endMonth : 11); month++) {
                    currentList.add(NumberUtils.format(month + 1) + "月");
                }
            }
        } else {
            // Years in the middle get all twelve months, except the current year, which stops at
            // endMonth.
            if (mCurrentIndex1 < (maxLength - 1)) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                if (!years.get(mCurrentIndex1)
                    .equalsIgnoreCase(year + "年")) {
                    for (int i = 0; i < 12; i++) {
                        currentList.add(NumberUtils.format(i + 1) + "月");
                    }
                } else {
                    for (int i = 0; i <= endMonth; i++) {
                        currentList.add(NumberUtils.format(i + 1) + "月");
                    }
                }
            } else if (mCurrentIndex1 == (maxLength - 1)) {
                if (years.get(mCurrentIndex1)
                    .equalsIgnoreCase("至今")) {
                    // A blank placeholder, so the month column still holds one item when "至今" is
                    // selected.
                    currentList.add("      ");
                } else {
                    // A final real year runs from January to endMonth.
                    for (int j = 0; j <= endMonth; j++) {
                        currentList.add(NumberUtils.format(j + 1) + "月");
                    }
                }
            }
        }
        return currentList;
    }

    /**
     * targetTimeMillis sets the initial selection. The listener receives local-time millis for the
     * first day of the chosen month, or 0 for "至今".
     */
    public static void showDatePicker(Activity activity, long targetTimeMillis,
        final String beginTime, final String endTime, final DatePickListener listener) {

        // The year list is built once and used both by the provider and for the starting
        // selection. The month list is rebuilt through provideSecondData each time the year column
        // changes.
        final List<String> yearList = buildYearList(beginTime, endTime);

        final LinkagePicker.DataProvider datePickerSource = new LinkagePicker.DataProvider() {
            @Override public List<String> provideFirstData() {
                return yearList;
            }

            @Override public List<String> provideSecondData(int firstIndex) {
                return buildMonthList(yearList, firstIndex, beginTime, endTime);
            }

            @Override public List<String> provideThirdData(int firstIndex, int secondIndex) {
                return null;
            }

            // A null third column together with isOnlyTwo returning true makes this a two-column
            // picker.
            @Override public boolean isOnlyTwo() {
                return true;
            }
        };
        LinkagePicker picker = new LinkagePicker<String>(activity, datePickerSource);
        picker.setCycleDisable(true);
        picker.setLabel("", "");

        int yearIndex = indexOfYear(yearList, targetTimeMillis);
        // The month index is looked up in the month list of the starting year, so it points into
        // the same list the picker shows first.
        int monthIndex = indexOfMonth(buildMonthList(yearList, yearIndex, beginTime, endTime), targetTimeMillis);
        picker.setSelectedIndexes(yearIndex, monthIndex);
        picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
            @Override public void onPicked(String year, String month, String day) {
                if (listener != null) {
                    if ("至今".equalsIgnoreCase(year)) {
                        listener.onDatePicked(0);
                    } else {
                        // Removes the "年" and "月" suffixes to get numbers; a month label like "03"
                        // parses to 3.
                        int yearInt = Integer.parseInt(year.substring(0, year.lastIndexOf("年")));
                        int monthInt = Integer.parseInt(month.substring(0, month.lastIndexOf("月")));
                        // Builds local midnight on the first day of the month. For example,
                        // "2021年" and "03月" give new Date(121, 2, 1), which is 1 March 2021 at
                        // 00:00 local time.
                        Date date = new Date(yearInt - 1900, monthInt - 1, 1);

                        String logInfo = date.getTime() + "";
                        Logger.error("交通云教育_", logInfo);
                        Logger.error("交通云教育_", DateUtil.formatDateTime(Long.parseLong(logInfo)));

                        listener.onDatePicked(date.getTime());
                    }
                }
            }
        });
        picker.show();
    }

    /**
     * Preselects the first entry equal to value, ignoring case, or else entry 0. The picked string
     * is passed to listener.onResult.
     */
    public static void showOptionPicker(Activity activity, String[] data, String value, final ResultListener listener) {
        try {
            SinglePicker<String> picker = new SinglePicker<String>(activity, Arrays.asList(data));
            picker.setLineSpaceMultiplier(0f);
            picker.setLineColor(Color.LTGRAY, 40);
            int index = 0;
            if (!TextUtils.isEmpty(value)) {
                for (int i = 0; i < data.length; i++) {
                    if (value.equalsIgnoreCase(data[i])) {
                        index = i;
                        break;
                    }
                }
            }
            picker.setSelectedIndex((index < data.length) ? index : 0);
            picker.setCycleDisable(true);
            picker.setTextSize(12);

            picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
                @Override public void onItemPicked(int index, String item) {
                    if (listener != null) {
                        listener.onResult(item);
                    }
                }
            });
            picker.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like parseYear but returns the zero-based month (0 = January), the same scale as the
     * Calendar.MONTH default used by buildMonthList.
     */
    public static int parseMonth(String time, int defaultMonth) {
        int month = defaultMonth;
        if (!TextUtils.isEmpty(time)) {
            long beginTimeMillis = Long.parseLong(time);
            if (beginTimeMillis != 0) {
                Date now = new Date();
                try {
                    now.setTime(beginTimeMillis);
                    month = now.getMonth();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return month;
    }

    public static int indexOfMonth(List<String> months, long targetTimeMillis) {
        // A time of 0 (the "至今" case) selects the first entry.
        if (targetTimeMillis == 0) {
            return 0;
        }

        int index = 0;
        Date date = new Date();
        date.setTime(targetTimeMillis);
        // Date.getMonth is zero-based, so 1 is added to build the same "MM月" label that
        // buildMonthList creates with NumberUtils.format; if no label matches, index 0 is
        // returned.
        int targetMonth = date.getMonth() + 1;
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).equalsIgnoreCase(NumberUtils.format(targetMonth) + "月")) {
                index = i;
                break;
            }
        }
        return index;
    }
}
