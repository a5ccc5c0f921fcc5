/*
 * Sorts courses by start time, latest first: each start time string is turned into a long by
 * DateUtil and the larger value is ordered earlier.
 */
package cn.com.brirerel.mooc.curriculum;

import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.util.DateUtil;

import java.util.Comparator;

//时间排序
public class CourseTimeComparator implements Comparator {

    public int compareStartTime(Course s1, Course s2) {
        long num1 = DateUtil.parseDateTime(s1.startTime);
        long num2 = DateUtil.parseDateTime(s2.startTime);
        // Returns -1 when s1 has the larger value, so with values 200 and 100 the 200 course comes
        // first; equal values give 0.
        return num1 == num2 ? 0 : num1 > num2 ? -1 : 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // 从大到小
        return compareStartTime((Course) o1, (Course) o2);
    }

}
