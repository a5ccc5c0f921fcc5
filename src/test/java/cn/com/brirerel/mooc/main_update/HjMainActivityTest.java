/*
 * Tests the main screen of a signed-in user against the stub server. It covers tab switching, the
 * back press, links that open the app, the home sections and what tapping them opens, pull to
 * refresh, switching platforms, the category tab, question search, and the Me tab's rows and
 * logout. openMain waits until the home list shows a course before a test goes on. Started screens
 * are read back from Robolectric's record of started activities through openedCourse and
 * openedTag. The private helpers tap and pull imitate a finger tap and a finished pull gesture.
 */
package cn.com.brirerel.mooc.main_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.curriculum.QuickActivity;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.cart.CourseCartActivity;
import cn.com.brirerel.mooc.cart.CourseSecretActivity;
import cn.com.brirerel.mooc.course.CacheManagerActivity;
import cn.com.brirerel.mooc.curriculum.CurriculumManagerActivity;
import cn.com.brirerel.mooc.curriculumassess.CurriculumAssessManager;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam_update.HjExamActivity;
import cn.com.brirerel.mooc.main.AccountMessageActivity;
import cn.com.brirerel.mooc.main.ChooseCourseActivity;
import cn.com.brirerel.mooc.message.FeedbackActivity;
import cn.com.brirerel.mooc.message.HelpNewActivity;
import cn.com.brirerel.mooc.message.MessageActivity;
import cn.com.brirerel.mooc.model.Attachment;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.password.Account;
import cn.com.brirerel.mooc.password.PasswordDao;
import cn.com.brirerel.mooc.pattern.app.SetPatternActivity;
import cn.com.brirerel.mooc.search.SearchHistory;
import cn.com.brirerel.mooc.share.LabsCenterActivity;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.mooc.start.PasswordModiActivity;
import cn.com.brirerel.mooc.study.StudyActivity;
import cn.com.brirerel.mooc.study.StudyRecordActivity;
import cn.com.brirerel.mooc.studyplan.StudyPlanListActivity;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.teacher.TeacherInfoActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.viewholder.BannerHolder;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import server.ServerData;

public class HjMainActivityTest extends SignedInTest {

    /**
     * Builds the main screen from its own intent and returns once the home list has at least one
     * course row, so the home data has arrived.
     */
    private static HjMainActivity openMain() throws InterruptedException {
        HjMainActivity main = Robolectric.buildActivity(HjMainActivity.class,
                HjMainActivity.newIntent(HJApplication.getAppContext())).setup().get();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        waitUntil(() -> courseNames(home).size() > 0);
        return main;
    }

    @Test
    public void tabsSwitchPagesBackAsksOnceMoreAndTheButtonOpensQuickCreate() throws Exception {
        signIn();
        HjMainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Tabs are selected last to first so each selection is a real change of page, ending on
        // the home tab.
        for (int tab : new int[] {3, 2, 1, 0}) {
            tabs.getTabAt(tab).select();
            idle();
            assertEquals(tab, pager.getCurrentItem());
        }

        // the home page's blank fifth shortcut ("更多") asks the main screen for the course tab
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // Scans the home items for the first one with code 24 whose attachment has no name.
        List<Payload> rows = ((HomeListAdapter) home.getAdapter()).getItems();
        int more = 0;
        while (rows.get(more).code != 24 || ((Attachment) rows.get(more).data).name != null) {
            more++;
        }
        clickRow(home, more);
        // Clicking that item switches the pager to page 1, the course tab.
        assertEquals(1, pager.getCurrentItem());

        // A single back press only shows the press-again toast; the screen keeps running.
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.str_twiceclick_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.fab_course_add).performClick();
        // The floating button starts the quick create screen for a result.
        Intent quick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QuickActivity.class.getName(), quick.getComponent().getClassName());
    }

    @Test
    public void aLessonLinkOpensThatCourse() throws Exception {
        signIn();
        // An http view link naming tid c103 is sent straight to the main screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lessons.example/talk/LessonList.jspx?tid=c103"))
                .setClass(HJApplication.getAppContext(), HjMainActivity.class);
        HjMainActivity main = Robolectric.buildActivity(HjMainActivity.class, link).setup().get();
        // The start may come after setup returns, so the test waits for it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseParticularsActivity.class.getName(), opened.getComponent().getClassName());
        // The started course screen carries the full course, here 安全驾驶技巧, not only the id.
        assertEquals("安全驾驶技巧", ((Course) opened.getSerializableExtra("MOOC_BUNDLE_BEAN")).courseName);
    }

    @Test
    public void aFriendCircleLinkOpensTheQuestionTabAndItsFirstSearch() throws Exception {
        signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lessons.example/talk/LessonList.jspx?method=openFriendCircle"))
                .setClass(HJApplication.getAppContext(), HjMainActivity.class);
        HjMainActivity main = Robolectric.buildActivity(HjMainActivity.class, link).setup().get();
        // The openFriendCircle link puts the pager on page 2 at once, and the question results
        // then fill in.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView results = main.findViewById(R.id.rv_course_more);
        waitUntil(() -> !questions(results).isEmpty());
    }

    @Test
    public void homeShowsTheServersSectionsAndOpensWhatIsTapped() throws Exception {
        signIn();
        HjMainActivity main = openMain();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // Waits for the last section title before reading the whole home text.
        waitUntil(() -> textsIn(home).contains("热门课程"));
        String shown = textsIn(home);
        // study plan, newest, most bought, then the category groups with their courses
        assertTrue(shown, shown.matches(".*2024年度驾驶人继续教育.*最新课程.*安全驾驶技巧 \\| 汽车维护与保养 \\| 道路交通安全法规"
                + ".*热门课程.*道路交通安全法规.*汽车维护与保养.*安全驾驶技巧.*法律法规 \\| 更多 \\| 道路交通安全法规.*"));
        // The banner is the sixth home row, at position 5; it has two pages once its data arrives.
        BannerHolder banner = (BannerHolder) home.findViewHolderForAdapterPosition(5);
        waitUntil(() -> banner.bannerPager.getAdapter().getCount() == 2);

        // Page 0 of the banner opens a course; page 1 opens the course list for tag t20.
        tap(banner.bannerPager);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("道路交通安全法规", openedCourse(main));
        banner.bannerPager.getViewPager().setCurrentItem(1);
        tap(banner.bannerPager);
        assertEquals("t20", openedTag(main));

        // Tapping a course row opens that course's detail screen.
        clickRow(home, rowOf(home, "汽车维护与保养"));
        assertEquals("汽车维护与保养", openedCourse(main));

        main.findViewById(R.id.et_main_search_input).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseMoreActivity.class.getName(), search.getComponent().getClassName());
        // The search box on the home page opens the course list screen in search mode.
        assertEquals("CATAGORY_TYPE_SEARCH", search.getStringExtra("catagory"));

        main.findViewById(R.id.iv_home_message).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingTheHomePageReplacesItsSections() throws Exception {
        signIn();
        HjMainActivity main = openMain();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // The names shown before any pull, kept to compare against after it.
        List<String> before = courseNames(home);

        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // A pull with no change on the server gives the same courses in the same order.
        assertEquals(before, courseNames(home));

        // One new course is put on the server before another pull.
        ServerData.addCourses(server, "c103", "夜间驾驶", 1);
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // one more in the newest, the most bought and its category's sections
        assertEquals(before.size() + 2, courseNames(home).size());
        // The new course heads the newest section.
        assertTrue(textsIn(home).contains("最新课程 | 更多 | 夜间驾驶 1 | 安全驾驶技巧 |"));
    }

    @Test
    public void choosingAnotherPlatformReloadsTheTabs() throws Exception {
        signIn();
        HjMainActivity main = openMain();
        main.findViewById(R.id.rl_sub_system).performClick();
        // The platform row starts the platform choice screen for a result.
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseCourseActivity.class.getName(), choose.intent.getComponent().getClassName());

        // the user once signed in on the other platform, so the choice screen signs in there again
        Account saved = new Account();
        // A saved password for the other platform and the cached phone number let the choice
        // screen sign in without asking.
        saved.sysId = ROAD_PLATFORM;
        saved.telephone = PHONE;
        saved.password = AppUtils.encodePassword(PASSWORD);
        PasswordDao.savePassword(saved);
        CacheManager.getInstance(main).put("telephone", PHONE);
        ChooseCourseActivity platforms = Robolectric.buildActivity(ChooseCourseActivity.class, choose.intent).setup().get();
        RecyclerView list = platforms.findViewById(R.id.rv_course_list);
        waitUntil(() -> list.getAdapter() != null && textsIn(list).contains("道路运输学院"));
        // Row 1 of the platform list is chosen; the choice screen finishes once the sign-in there
        // is done.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_content).performClick();
        waitUntil(platforms::isFinishing);
        // Passing its result code back makes the main screen reload for the new platform.
        shadowOf(main).receiveResult(choose.intent, shadowOf(platforms).getResultCode(), null);
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // The home list now shows the other platform's courses and none of the first one's. The
        // category tab shows that platform's tags, and the pager is back on the home tab.
        waitUntil(() -> courseNames(home).contains("危险货物运输管理"));
        assertFalse(courseNames(home).contains("道路交通安全法规"));
        RecyclerView categories = main.findViewById(R.id.rv_category);
        waitUntil(() -> textsIn(categories).equals("危险货物 | 危货分类 | "));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void categoryTabListsTheServersTagsAndOpensTheirCourses() throws Exception {
        signIn();
        HjMainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        RecyclerView categories = main.findViewById(R.id.rv_category);
        // In the list's text, each top tag is followed by its child tags.
        String tags = "法律法规 | 道路交通法 | 车辆技术 | 维护保养 | 安全驾驶 | 职业素养 | ";
        tabs.getTabAt(1).select();
        waitUntil(() -> textsIn(categories).equals(tags));
        // After the first visit, TagDao.getLocalChildTags returns four tags.
        assertEquals(4, TagDao.getLocalChildTags().size());
        // each visit asks the server again, and the stored tags are replaced, not added to
        tabs.getTabAt(0).select();
        // Leaving the tab and coming back asks the server again; the idle time lets that reply
        // land before the text is checked.
        tabs.getTabAt(1).select();
        idleFor(500);
        waitUntil(() -> textsIn(categories).equals(tags));

        // Clicking a top tag's row opens the list for t20, and the first item of its child grid
        // opens t21.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_tag).performClick();
        assertEquals("t20", openedTag(main));
        GridView children = categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tag_gridview);
        children.performItemClick(children.getChildAt(0), 0, 0);
        assertEquals("t21", openedTag(main));
    }

    @Test
    public void questionSearchFiltersPagesKeepsHistoryAndOpensTheQuestion() throws Exception {
        // Eleven more questions are added, making 18 in the unfiltered results.
        ServerData.addQuestions(server, "c101", "翻页题", 11);
        signIn();
        HjMainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView results = main.findViewById(R.id.rv_course_more);
        waitUntil(() -> questions(results).size() == 18);

        EditText keyword = main.findViewById(R.id.et_toolbar_edit);
        keyword.setText("翻页题");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This keyword gives all eleven added questions, in order.
        waitUntil(() -> questions(results).size() == 11 && questions(results).get(10).startsWith("翻页题 11"));

        keyword.setText("交通事故");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> questions(results).size() == 2);
        // Of the two 交通事故 questions, the judge filter keeps one.
        main.findViewById(R.id.rl_tiku_search_judge).performClick();
        waitUntil(() -> questions(results).size() == 1);
        assertEquals("发生交通事故造成人身伤亡时，驾驶人可以先离开现场再报警。", questions(results).get(0));

        // Both keywords are stored, newest first.
        assertEquals(Arrays.asList("交通事故", "翻页题"), keywords(SearchHistory.getTikuSearches(main)));
        // Tapping the box shows the stored history.
        keyword.performClick();
        idle();
        RecyclerView history = main.findViewById(R.id.rv_search_history);
        assertEquals("交通事故 | 翻页题 | ", textsIn(history));
        // Clear all empties both the shown list and the stored searches.
        main.findViewById(R.id.tv_search_clear_all).performClick();
        idle();
        assertEquals("", textsIn(history));
        assertTrue(SearchHistory.getTikuSearches(main).isEmpty());

        // Clicking result row 1 starts the exam screen with examine_type 6.
        clickRow(results, 1);
        Intent practice = shadowOf(main).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(6, practice.getIntExtra("examine_type", 0));
    }

    @Test
    public void meTabShowsTheAccountItsRowsOpenTheirScreensAndLogsOut() throws Exception {
        signIn();
        HjMainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        TextView name = main.findViewById(R.id.tv_account);
        waitUntil(() -> name.getText().toString().equals("张明"));
        // The name and the points come from the stub server's profile of this user.
        assertEquals("积分：120", ((TextView) main.findViewById(R.id.tv_user_score)).getText().toString());

        // Pairs each row's view id with the screen it should start.
        Object[][] rows = {
                {R.id.civ_account_img, AccountMessageActivity.class}, {R.id.iv_account, TeacherInfoActivity.class},
                {R.id.rl_study_plan, StudyPlanListActivity.class}, {R.id.rl_my_examine, HjExamActivity.class},
                {R.id.rl_curriculum, CurriculumManagerActivity.class}, {R.id.rl_curri_assess, CurriculumAssessManager.class},
                {R.id.rl_bought_course, CourseCartActivity.class}, {R.id.rl_download_cache, CacheManagerActivity.class},
                {R.id.rl_study_record, StudyRecordActivity.class}, {R.id.rl_my_collection, CourseCollectionActivity.class},
                {R.id.rl_my_track, CourseTrackActivity.class}, {R.id.rl_my_sceret, CourseSecretActivity.class},
                {R.id.rl_labs, LabsCenterActivity.class}, {R.id.rl_message, MessageActivity.class},
                {R.id.rl_feedback, FeedbackActivity.class}, {R.id.rl_help_doc, HelpNewActivity.class},
                {R.id.rl_password_modi, PasswordModiActivity.class}, {R.id.rl_pattern_set, SetPatternActivity.class},
                {R.id.rl_app_share, WebMoocActivity.class}, {R.id.rl_setting, SettingsActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            // When a click starts nothing, "nothing" is compared instead, so the failure names the
            // row rather than throwing on a null intent.
            assertEquals(((Class<?>) row[1]).getName(), opened == null ? "nothing" : opened.getComponent().getClassName());
        }
        Class<?>[] grid = {StudyPlanListActivity.class, StudyActivity.class, CourseCollectionActivity.class,
                StudyRecordActivity.class, CourseSecretActivity.class, CurriculumManagerActivity.class, CurriculumAssessManager.class};
        GridView courseGrid = main.findViewById(R.id.gv_user_course);
        // The grid fills from data that arrives later, so the test waits for all seven entries.
        waitUntil(() -> courseGrid.getAdapter().getCount() == grid.length);
        for (int i = 0; i < grid.length; i++) {
            // A null view is enough here because the click is given its position.
            courseGrid.performItemClick(null, i, i);
            assertEquals(grid[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The token is kept so the test can later check that the server ended that session.
        String token = AppUtils.getUserToken();
        main.findViewById(R.id.rl_login_out).performClick();
        // Logout empties the stored token, shows a toast, ends the session on the server and opens
        // the password login screen.
        waitUntil(() -> AppUtils.getUserToken().isEmpty());
        idle();
        assertEquals(main.getString(R.string.str_logout_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ServerData.isSignedIn(server, token));
        assertEquals(PasswordLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The sysId of the other platform, saved with the password before that platform is chosen.
     */
    private static final String ROAD_PLATFORM = "5b5e399b-33a4-4e26-9363-73f814fe418e";

    /** A finger's tap: down and up at the view's middle. */
    private static void tap(View view) {
        // Sends down and up at the view's centre, the up 50 ms after the down, then runs what the
        // tap posted on the main loop.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A pull on the page: the spinner shows and the layout's listener is told, as SwipeRefreshLayout does on release. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is private in SwipeRefreshLayout, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first so a test can wait for the app to turn it off when the
        // refresh finishes.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String openedCourse(Activity from) {
        // Takes the next started screen off the queue, so each call checks a different start.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(CourseParticularsActivity.class.getName(), opened.getComponent().getClassName());
        return ((Course) opened.getSerializableExtra("MOOC_BUNDLE_BEAN")).courseName;
    }

    private static String openedTag(Activity from) {
        // Asserts the tag list mode and returns the tag id carried in TAG_BEAN.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(CourseMoreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("CATAGORY_TAGID", opened.getStringExtra("catagory"));
        return ((TagBean) opened.getSerializableExtra("TAG_BEAN")).tagId;
    }

    private static int rowOf(RecyclerView list, String courseName) {
        // Returns the first adapter position holding a Course of that name, counting every row
        // type, and fails if none matches.
        List<Payload> items = ((HomeListAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).data instanceof Course && ((Course) items.get(i).data).courseName.equals(courseName)) {
                return i;
            }
        }
        throw new AssertionError(courseName + " is not listed");
    }

    /** The first lines of the questions a result list shows. */
    private static List<String> questions(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (Payload payload : ((HomeListAdapter) list.getAdapter()).getItems()) {
            if (payload.data instanceof ChoiceQuestion) {
                // Only ChoiceQuestion rows count; any other payload is skipped.
                texts.add(((ChoiceQuestion) payload.data).getQuestion().split("\n")[0]);
            }
        }
        return texts;
    }

    private static List<String> keywords(List<SearchBean> searches) {
        // Keeps the order of the stored searches.
        List<String> keywords = new ArrayList<>();
        for (SearchBean search : searches) {
            keywords.add(search.keyword);
        }
        return keywords;
    }
}
