/*
 * Tests the collections and footprints screens of a signed-in user against the stub server.
 * Collected courses are listed newest first over two pages, and the selected ones are removed on
 * the server. Courses opened on the device join the server's visits at the head of the footprints
 * list.
 */
package cn.com.brirerel.mooc.main_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.model.Course;
import server.ServerData;

public class CollectionAndTrackTest extends SignedInTest {

    @Test
    public void collectionsPageAndTheSelectedOnesAreRemovedOnTheServer() throws Exception {
        ServerData.addCourses(server, "c103", "收藏课", 11);
        // Twelve collections: the eleven added courses c103-1 to c103-11, then c101, which is
        // collected last.
        ServerData.collect(server, PHONE, "c103-1", "c103-2", "c103-3", "c103-4", "c103-5", "c103-6",
                "c103-7", "c103-8", "c103-9", "c103-10", "c103-11", "c101");
        signIn();
        CourseCollectionActivity screen = Robolectric.buildActivity(CourseCollectionActivity.class,
                CourseCollectionActivity.newIntent(HJApplication.getAppContext())).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_course_collection);
        // the latest collected first, both pages
        waitUntil(() -> courseNames(list).size() == 12);
        // c101, collected last, heads the list; c103-1, collected first, ends it.
        assertEquals("道路交通安全法规", courseNames(list).get(0));
        assertEquals("收藏课 1", courseNames(list).get(11));

        View edit = screen.findViewById(R.id.tv_confirm);
        View remove = screen.findViewById(R.id.ib_course_collection_cancel);
        // Edit mode is switched on, then the first and last rows are selected, which are c101 and
        // c103-1.
        edit.performClick();
        idle();
        clickRow(list, 0);
        clickRow(list, 11);
        idle();
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Ten remain, from 收藏课 11 down to 收藏课 2, and the server no longer holds either removed
        // course.
        waitUntil(() -> courseNames(list).size() == 10);
        assertEquals("收藏课 11", courseNames(list).get(0));
        assertEquals("收藏课 2", courseNames(list).get(9));
        assertFalse(ServerData.collections(server, PHONE).contains("c101"));
        assertFalse(ServerData.collections(server, PHONE).contains("c103-1"));
        assertEquals(10, ServerData.collections(server, PHONE).size());
    }

    @Test
    public void footprintsListTheOpenedCoursesNewestFirstAndPage() throws Exception {
        ServerData.addCourses(server, "c103", "足迹课", 20);
        // Twenty visits are recorded on the server, c103-1 first.
        for (int n = 1; n <= 20; n++) {
            ServerData.visit(server, PHONE, "c103-" + n);
        }
        signIn();
        // Opening a course's detail screen records a visit. c101 is opened twice, with a second of
        // idle time after each opening.
        for (String id : new String[] {"c102", "c101", "c103", "c101"}) {
            Course course = new Course();
            course.courseId = id;
            Robolectric.buildActivity(CourseParticularsActivity.class,
                    CourseParticularsActivity.createIntent(HJApplication.getAppContext(), course, null, 99)).setup();
            idleFor(1000);
        }
        CourseTrackActivity screen = Robolectric.buildActivity(CourseTrackActivity.class,
                CourseTrackActivity.newIntent(HJApplication.getAppContext())).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_course_collection);
        // 23 rows: the 20 server visits plus c102, c101 and c103 once each. The latest visit
        // leads, so c101 comes first, then c103 and c102; 足迹课 1, visited first, comes last.
        waitUntil(() -> courseNames(list).size() == 23);
        assertEquals(Arrays.asList("道路交通安全法规", "安全驾驶技巧", "汽车维护与保养"), courseNames(list).subList(0, 3));
        assertEquals("足迹课 1", courseNames(list).get(22));
    }
}
