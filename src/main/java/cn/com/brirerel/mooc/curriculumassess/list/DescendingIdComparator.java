package cn.com.brirerel.mooc.curriculumassess.list;

import cn.com.brirerel.mooc.model.AssessInfo;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments are cast to AssessInfo, so sorting a list holding anything else
 * throws ClassCastException.
 */
public class DescendingIdComparator implements Comparator {
    // Newest time first; unparsable times compare as equal to each other and sort after parsable ones
    public int compareCourses(AssessInfo assessInfo1, AssessInfo assessInfo2) {
        int val = 0;
        try {
            // A null time also raises NumberFormatException, so it too is treated as unparsable.
            long time1 = Long.parseLong(assessInfo1.createTime);
            long time2 = Long.parseLong(assessInfo2.createTime);

            if (time1 == time2) {
                val = 0;
            } else if (time1 > time2) {
                val = -1;
            } else {
                val = 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            boolean ok1 = isParsable(assessInfo1.createTime);
            boolean ok2 = isParsable(assessInfo2.createTime);
            val = ok1 == ok2 ? 0 : (ok1 ? -1 : 1);
        }

        return val;
    }

    private static boolean isParsable(String time) {
        try {
            Long.parseLong(time);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareCourses((AssessInfo) lhs, (AssessInfo) rhs);
    }

}
