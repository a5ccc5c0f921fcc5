/*
 * Checks the value rules behind the teacher editors. AppUtils.formatYears normalises a work-year
 * string, and DecimalInputFilter limits what an EditText accepts as keys are typed.
 * DatePickerUtils turns a start and an end time, each given as a millisecond string or null, into
 * the picker's year labels and each year's month labels. It also maps a time or a code back to a
 * picker index. Robolectric supplies the Android views the filter runs on.
 */
package cn.com.brirerel.mooc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DecimalInputFilter;

/** The rules the teacher editors rest on: work years and the month picker's values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeacherRulesTest {

    @Test
    public void workYearsTakeOneDecimalAndShowWithoutPaddingZeros() {
        // Surrounding spaces, the leading zero and the trailing zero are all dropped, and a whole
        // number gets no ".0".
        assertEquals("8.5", AppUtils.formatYears(" 08.50 "));
        assertEquals("10", AppUtils.formatYears("10"));
        // Text with no digits is not given a default; formatYears lets the NumberFormatException
        // through.
        assertThrows(NumberFormatException.class, () -> AppUtils.formatYears("十二"));

        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        // The filter takes "1", "2", "." and "5", then turns "7" away because one decimal place is
        // already filled, which leaves "12.5".
        for (String key : new String[]{"1", "2", ".", "5", "7"}) {
            input.append(key);
        }
        assertEquals("12.5", input.getText().toString());
        // A value with two decimals, as the server may send it, takes no further digit.
        input.setText("8.50");
        input.append("1");
        assertEquals("8.50", input.getText().toString());
    }

    @Test
    public void theMonthPickerOffersTheMonthsBetweenItsBounds() {
        Calendar now = Calendar.getInstance();
        // The deprecated Date constructor counts years from 1900 and months from 0, so this is
        // local midnight on 1 March 2015 as a millisecond string.
        String march2015 = String.valueOf(new Date(2015 - 1900, 2, 1).getTime());
        List<String> years = DatePickerUtils.buildYearList(march2015, null);
        // The years run from the start year to the current year, followed by one extra "至今" entry,
        // so only the first and the last two entries are checked.
        assertEquals(Arrays.asList("2015年", now.get(Calendar.YEAR) + "年", "至今"),
                Arrays.asList(years.get(0), years.get(years.size() - 2), years.get(years.size() - 1)));
        List<String> first = DatePickerUtils.buildMonthList(years, 0, march2015, null);
        // The start year begins at its start month, so March to December gives 10 labels, and
        // "12月" sits at index 9.
        assertEquals(Arrays.asList("03月", "12月", 10), Arrays.asList(first.get(0), first.get(9), first.size()));
        assertEquals(12, DatePickerUtils.buildMonthList(years, 1, march2015, null).size());
        // Calendar.MONTH counts from 0, so in May (4) the current year lists 5 months.
        assertEquals(now.get(Calendar.MONTH) + 1, DatePickerUtils.buildMonthList(years, years.size() - 2, march2015, null).size());
        // The "至今" entry gets a single blank label in place of months.
        assertEquals(Arrays.asList("      "), DatePickerUtils.buildMonthList(years, years.size() - 1, march2015, null));
        // A code of 0 selects the "至今" entry, which is the last index.
        assertEquals(years.size() - 1, DatePickerUtils.indexOfYear(years, 0));

        String june2019 = String.valueOf(new Date(2019 - 1900, 5, 1).getTime());
        // With no start and an end in June 2019, the list starts at 1920, stops at the end year
        // and has no "至今".
        List<String> untilEnd = DatePickerUtils.buildYearList(null, june2019);
        assertEquals(Arrays.asList("1920年", "2019年"), Arrays.asList(untilEnd.get(0), untilEnd.get(untilEnd.size() - 1)));
        assertFalse(untilEnd.contains("至今"));
        List<String> lastMonths = DatePickerUtils.buildMonthList(untilEnd, untilEnd.size() - 1, null, june2019);
        assertEquals(Arrays.asList("01月", "06月"), Arrays.asList(lastMonths.get(0), lastMonths.get(lastMonths.size() - 1)));
        // The end time falls on "06月", which is at index 5 of the zero-based list.
        assertEquals(5, DatePickerUtils.indexOfMonth(lastMonths, Long.parseLong(june2019)));
    }
}
