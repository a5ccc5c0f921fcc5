/*
 * Tests the course list screen opened for a category, a tag, a keyword search or an automatic
 * search, against the stub server. open() builds the screen and lets a second pass, since the
 * first page is requested after that delay. shows() waits for the exact list of names and, on
 * timeout, reports the difference. Sorting, the points filter, the two levels of tags, the search
 * history and paging are each driven through the screen's own views.
 */
package cn.com.brirerel.mooc.main_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import server.ServerData;

public class CourseMoreActivityTest extends SignedInTest {

    private CourseMoreActivity screen;
    private RecyclerView list;

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(CourseMoreActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.rv_course_more);
        // the first page is asked for a second after the screen opens
        idleFor(1000);
    }

    /** Waits until the list shows exactly these courses. */
    private void shows(String... names) throws InterruptedException {
        // A timeout in waitUntil does not say what was shown, so it is turned into an assertEquals
        // that prints both lists.
        List<String> expected = Arrays.asList(names);
        try {
            waitUntil(() -> courseNames(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, courseNames(list));
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void pick(GridView grid, int position) {
        // The clicked child's position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void hotCoursesSortAnotherWayAndFilterByPoints() throws Exception {
        // Three more courses are added for this test, making six with the three the stub server
        // starts with.
        ServerData.addCourses(server, "c102", "维修", 3);
        signIn();
        open(CourseMoreActivity.createCourseIntent(HJApplication.getAppContext(), "CATAGORY_GENERAL", "SORT_HOT"));
        // Hot sort lists the three original courses before the added ones.
        shows("道路交通安全法规", "汽车维护与保养", "安全驾驶技巧", "维修 1", "维修 2", "维修 3");
        assertEquals("共6门", text(R.id.tv_course_number));

        click(R.id.rl_sort_general);
        // Points low to high, points high to low and newest each give their own order of the same
        // six courses.
        click(R.id.rl_sort_general_impl_score_low2high);
        shows("道路交通安全法规", "维修 1", "维修 2", "维修 3", "汽车维护与保养", "安全驾驶技巧");
        click(R.id.rl_sort_general);
        click(R.id.rl_sort_general_impl_score_high2low);
        shows("安全驾驶技巧", "汽车维护与保养", "维修 3", "维修 2", "维修 1", "道路交通安全法规");
        click(R.id.rl_sort_general);
        click(R.id.rl_sort_genernal_impl_newest_high);
        shows("维修 3", "维修 2", "维修 1", "安全驾驶技巧", "汽车维护与保养", "道路交通安全法规");

        click(R.id.rl_sort_score);
        // Grid item 1 is the 50积分以下 filter, leaving the three added courses and 汽车维护与保养; grid item
        // 0 leaves only 道路交通安全法规.
        pick(screen.findViewById(R.id.gv_score), 1);
        click(R.id.tv_sort_score_select);
        shows("维修 3", "维修 2", "维修 1", "汽车维护与保养");
        assertEquals("50积分以下", text(R.id.tv_sort_score));
        assertEquals("共4门", text(R.id.tv_course_number));
        click(R.id.rl_sort_score);
        pick(screen.findViewById(R.id.gv_score), 0);
        click(R.id.tv_sort_score_select);
        shows("道路交通安全法规");
    }

    @Test
    public void aTagsCoursesNarrowByTheTwoLevelsOfTags() throws Exception {
        signIn();
        TagBean law = new TagBean();
        law.tagId = "t10";
        law.tagName = "法律法规";
        // Opened on tag t10, the list shows only that tag's course and the category header shows
        // the tag's name.
        open(CourseMoreActivity.createSearchIntent(HJApplication.getAppContext(), "CATAGORY_TAGID", "SORT_DEFAULT", law, "法律法规"));
        shows("道路交通安全法规");
        assertEquals("法律法规", text(R.id.tv_sort_category));

        click(R.id.rl_sort_category);
        RecyclerView first = screen.findViewById(R.id.rv_category);
        waitUntil(() -> textsIn(first).equals("全部 | 法律法规 | 车辆技术 | 安全驾驶 | 职业素养 | "));
        // Row 2 of the first level is 车辆技术; its second level lists 全部 and 维护保养.
        first.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_category_background).performClick();
        idle();
        GridView second = screen.findViewById(R.id.gv_category);
        assertEquals("全部 | 维护保养 | ", textsIn(second));
        // Picking 维护保养 narrows the list to its one course and puts its name in the header.
        pick(second, 1);
        shows("汽车维护与保养");
        assertEquals("维护保养", text(R.id.tv_sort_category));

        click(R.id.rl_sort_category);
        // Row 0, 全部, brings back all three courses.
        first.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_category_background).performClick();
        shows("道路交通安全法规", "汽车维护与保养", "安全驾驶技巧");
    }

    @Test
    public void keywordSearchKeepsAHistoryToPickDeleteAndClear() throws Exception {
        signIn();
        open(CourseMoreActivity.createSearchIntent(HJApplication.getAppContext(), "CATAGORY_TYPE_SEARCH", "SORT_DEFAULT", null, null));
        EditText keyword = screen.findViewById(R.id.et_toolbar_edit);
        // A search screen opens with the keyword box focused.
        assertTrue(keyword.hasFocus());
        for (String[] search : new String[][] {{"驾驶", "安全驾驶技巧"}, {"汽车", "汽车维护与保养"}}) {
            keyword.setText(search[0]);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            shows(search[1]);
        }
        // the keyword is looked for in teacher names too
        keyword.setText("张明");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 张明 appears in no course title, yet two courses are listed, matched by their teacher.
        shows("道路交通安全法规", "汽车维护与保养");

        click(R.id.et_toolbar_edit);
        RecyclerView history = screen.findViewById(R.id.rv_search_history);
        // The history lists keywords newest first.
        assertEquals("张明 | 汽车 | 驾驶 | ", textsIn(history));
        // The cross on row 1 deletes 汽车.
        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_search_x).performClick();
        idle();
        assertEquals("张明 | 驾驶 | ", textsIn(history));
        // Tapping a history row runs that search again and puts its keyword in the box; the
        // keyword also moves to the top of the history.
        history.findViewHolderForAdapterPosition(1).itemView.performClick();
        shows("安全驾驶技巧");
        assertEquals("驾驶", keyword.getText().toString());

        click(R.id.et_toolbar_edit);
        assertEquals("驾驶 | 张明 | ", textsIn(history));
        click(R.id.tv_search_clear_all);
        assertEquals("", textsIn(history));

        // Row 0 of the last results opens the detail screen for course c103.
        clickRow(list, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CourseParticularsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c103", ((Course) opened.getSerializableExtra("MOOC_BUNDLE_BEAN")).courseId);
    }

    @Test
    public void theListPagesByTenAndTellsTheTotal() throws Exception {
        // The 13 added courses plus the three original ones make 16, more than a page of ten.
        ServerData.addCourses(server, "c103", "夜车", 13);
        signIn();
        open(CourseMoreActivity.createCourseIntent(HJApplication.getAppContext(), "CATAGORY_GENERAL", "SORT_DEFAULT"));
        // the screen is tall enough to show every row, so the next page is asked for at once
        waitUntil(() -> courseNames(list).size() == 16);
        // The last added course ends the list, and the count shows all 16.
        assertEquals("夜车 13", courseNames(list).get(15));
        assertEquals("共16门", text(R.id.tv_course_number));
    }

    @Test
    public void searchOnOpenFocusesTheBoxAndListsEveryCourse() throws Exception {
        signIn();
        // as the course tab's openSearch() starts it
        open(CourseMoreActivity.createCourseIntent(HJApplication.getAppContext(), "CATAGORY_TYPE_SEARCH_AUTO", "SORT_DEFAULT"));
        // Opened in the automatic search mode, the box is focused and the history panel is shown
        // while the full list loads.
        assertTrue(screen.findViewById(R.id.et_toolbar_edit).hasFocus());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_search_history).getVisibility());
        shows("道路交通安全法规", "汽车维护与保养", "安全驾驶技巧");
    }
}
