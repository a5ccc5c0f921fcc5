/*
 * Checks how CourseFilter splits courses between the to-study, finished and overdue tabs from
 * their passed and total class hours and their end time. It also checks how an item whose pass
 * score is not a number is treated. Finally it checks how getCourseClassNum adds up class hours
 * from locally stored materials and study times when the course's own passed count is 0.
 */
package cn.com.brirerel.mooc.filter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;

/** The rules that sort my courses into the to-study, finished and overdue tabs. */
public class CourseFilterTest extends AppTest {

    private static final String FUTURE = "2099-12-31 23:59:59";
    private static final String PAST = "2020-01-01 00:00:00";

    /**
     * Class hours are passed as strings, as the Course fields hold them; the id doubles as the
     * name that names() reports.
     */
    private static Course course(String id, String passed, String total, String end) {
        Course course = new Course();
        course.courseId = id;
        course.courseName = id;
        course.passClassNum = passed;
        course.totalClassNum = total;
        course.endTime = end;
        return course;
    }

    private static String names(List<Course> courses) {
        List<String> names = new ArrayList<>();
        for (Course course : courses) {
            names.add(course.courseName);
        }
        return String.join(" ", names);
    }

    @Test
    public void coursesGoToOneTabByTheirClassHoursAndEndTime() {
        Context context = HJApplication.getAppContext();
        List<Course> all = Arrays.asList(
                course("active", "1", "4", FUTURE),
                // More hours passed than the course has counts as the whole course.
                course("done", "5", "4", FUTURE),
                // A finished course stays finished after its end.
                course("doneLate", "4.5", "4.5", PAST),
                course("late", "1", "4", PAST),
                // A course without class hours is never finished.
                course("empty", "0", "0", FUTURE));

        // Traced: active (1 of 4, ends later) and empty (0 of 0) are to study; done (5 of 4) and
        // doneLate (4.5 of 4.5, already ended) are finished; late (1 of 4, already ended) is
        // overdue. No course falls in two tabs.
        assertEquals("active empty", names(CourseFilter.filterUnfinishedActiveCourses(context, all)));
        assertEquals("done doneLate", names(CourseFilter.filterFinishedCourses(context, all)));
        assertEquals("late", names(CourseFilter.filterExpiredUnfinishedCourses(context, all)));
    }

    @Test
    public void anItemWhosePassScoreIsNoNumberIsSortedAsNotFinished() {
        KnowledgePoint exam = new KnowledgePoint();
        // The parser keeps a JSON null pass score as "null".
        exam.durationText = "null";
        exam.score = 90;
        // A score of 90 with a pass score that does not parse leaves the item out of the finished
        // list.
        assertEquals(0, CourseFilter.filterFinishedItems(Arrays.asList(exam)).size());
    }

    @Test
    public void withoutTheServersCountAMaterialCountsOnceStudiedLongerThanItsLeastTimeOrMarkedFinished() {
        Context context = HJApplication.getAppContext();
        // A token is saved first; the materials and study times below are stored while it is set.
        AppUtils.saveToken(context, "token");
        // Two media materials of course c, each worth 2 class hours with a least time of "10".
        for (String id : new String[] {"video", "book"}) {
            Material material = new Material();
            material.courseId = "c";
            material.materialId = id;
            material.materialType = MaterialTypes.MaterialType.MEDIA;
            material.classNum = "2";
            material.leastTime = "10";
            CourseDbUtils.saveMaterial(context, material);
        }
        // The course reports 0 passed of 3, so any count has to come from the stored materials.
        Course course = course("c", "0", "3", FUTURE);

        CourseDbUtils.saveRecordTime(context, "video", "2", 600);
        // One record of 600 for the video leaves the count at 0; after a further record of 5, the
        // video's 2 hours count.
        assertEquals(0, CourseFilter.getCourseClassNum(context, course), 0);
        CourseDbUtils.saveRecordTime(context, "video", "2", 5);
        assertEquals(2, CourseFilter.getCourseClassNum(context, course), 0);

        // A material the server marks finished counts whatever its time; the sum stops at the course's hours.
        CourseDbUtils.updateMaterialStatus("book", "1");
        // The finished book adds its 2 hours: 2 + 2 = 4, held at the course's 3. That makes the
        // course finished although its own passed count is still 0.
        assertEquals(3, CourseFilter.getCourseClassNum(context, course), 0);
        assertEquals("c", names(CourseFilter.filterFinishedCourses(context, Arrays.asList(course))));
    }
}
