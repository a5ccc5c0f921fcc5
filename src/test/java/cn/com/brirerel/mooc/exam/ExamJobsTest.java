/*
 * Drives the exam screens end to end against the test server: the list, the detail, the exam
 * itself, the ranking and the record of attempts. Each test logs in with ExamScreenTest.logIn and
 * may change the server's state through call(), acting as another device of the same user. It then
 * clicks through the screens and builds each newly started screen with open or follow. Screens
 * load asynchronously, so the tests poll the visible texts with waitUntil before asserting. The
 * base class starts a new server before each test, so papers issued in one test do not count in
 * another.
 */
package cn.com.brirerel.mooc.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam_update.HjExamActivity;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

/** The exam jobs as user 李华: exam e101 (official and mock), e102 (mock only), e103 (ended). */
public class ExamJobsTest extends ExamScreenTest {

    private static HjExamActivity openList() throws Exception {
        // setup() runs the screen through create, start and resume; the list counts as ready once
        // the mock exam's title shows.
        HjExamActivity list = Robolectric.buildActivity(HjExamActivity.class, HjExamActivity.newIntent(HJApplication.getAppContext())).setup().get();
        waitUntil(() -> texts(list).contains("保养知识模拟测验"));
        return list;
    }

    /** The detail of the exam in this row of the list's 全部 tab. */
    private static ActivityController<ExamineDetailActivity> openExam(int row) throws Exception {
        HjExamActivity list = openList();
        ((RecyclerView) list.findViewById(R.id.rv_all_examine)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // open asserts that the click started ExamineDetailActivity and builds it from that
        // intent; waiting for 満分 lets the detail finish loading.
        ActivityController<ExamineDetailActivity> detail = open(list, ExamineDetailActivity.class);
        waitUntil(() -> texts(detail.get()).contains("满分"));
        return detail;
    }

    /** Hands in an official paper of e101 from another device, four questions right: 80 points. */
    private static void handInEightyPoints() throws Exception {
        // Each paper issued this way uses one official attempt: three such calls leave 0 in a
        // later test, and one hand-in drops the count from 3 to 2.
        call("getPaper", "{exam_id:e101,paper_type:'1'}");
        assertEquals("80", call("uploadAnswer", "{exam_id:e101,paper_id:'',paper_type:'1',answerList:["
                + "{question_id:x1011,answer:B},{question_id:x1012,answer:C},{question_id:x1013,answer:'A,B,C'},"
                + "{question_id:x1014,answer:A}]}").getString("score"));
    }

    @Test
    public void theExamListSortsItsTabsAndOpensAnExam() throws Exception {
        logIn("13800000002", "test456");
        // Handed in before the list loads, so e101 shows as passed with 80.
        handInEightyPoints();
        ActivityController<HjExamActivity> screen = Robolectric.buildActivity(HjExamActivity.class,
                HjExamActivity.newIntent(HJApplication.getAppContext())).setup();
        waitUntil(() -> texts(screen.get()).contains("保养知识模拟测验"));
        // Made again by the system, as on a turn, the screen builds its tabs with the exams again.
        screen.recreate();
        HjExamActivity list = screen.get();
        waitUntil(() -> texts(list).contains("保养知识模拟测验"));
        // The server sends e101, e103, e102: passed exams come first, ended ones last.
        String all = texts(list);
        // The passed e101 (结业考试) leads, the mock-only e102 follows and the ended e103 (期中考试) comes
        // last.
        assertTrue(all, all.indexOf("结业考试") < all.indexOf("模拟测验") && all.indexOf("模拟测验") < all.indexOf("期中考试"));
        ViewPager pager = list.findViewById(R.id.viewPager);
        // Holds a title and a row text per tab; tab 0, the all tab, is not checked in the loop, so
        // its entry stays empty.
        String[][] shown = {{}, {"未考试", "保养知识模拟测验 | "}, {"已通过", "道路交通安全法规结业考试 | 已通过 | 80分"},
                {"已过期", "保养知识期中考试 | 未通过 | 已过期"}};
        for (int tab = 1; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            idleFor(500);
            // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>,
            // which finds this tab's fragment.
            View view = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
            assertEquals(shown[tab][0], pager.getAdapter().getPageTitle(tab));
            assertTrue(texts(view), texts(view).contains(shown[tab][1]));
            // The fragment's first child is its list, and each of tabs 1 to 3 holds exactly one
            // exam.
            assertEquals(1, ((RecyclerView) ((ViewGroup) view).getChildAt(0)).getAdapter().getItemCount());
        }
        pager.setCurrentItem(0);
        idleFor(500);
        ((RecyclerView) list.findViewById(R.id.rv_all_examine)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("保养知识模拟测验", ((TextView) follow(list, ExamineDetailActivity.class).findViewById(R.id.tv_toolbar_title)).getText());
    }

    @Test
    public void theExamDetailShowsTheExamAndRefreshesTheResult() throws Exception {
        logIn("13800000002", "test456");
        // Row 0 is e101, not yet passed here, with both a mock and an official paper and three
        // attempts.
        ActivityController<ExamineDetailActivity> detail = openExam(0);
        String shown = texts(detail.get());
        for (String text : new String[]{"未考试", "题目数量 | 5", "30分钟", "满分100分，60分及格", "剩余次数 | 3次",
                "2024-01-01 00:00:00", "2030-12-31 23:59:59", "模拟考试 | 正式考试"}) {
            assertTrue(shown, shown.contains(text));
        }
        handInEightyPoints();
        // Calls the pull-to-refresh handler directly; the reload then shows the other device's 80
        // and one attempt fewer.
        detail.get().refreshListener.onRefresh();
        waitUntil(() -> texts(detail.get()).contains("我的成绩 | 80"));
        assertTrue(texts(detail.get()).contains("剩余次数 | 2次"));

        // Row 2 is the ended e103: its mock button is hidden and its official button only toasts,
        // starting no screen.
        ExamineDetailActivity ended = openExam(2).get();
        assertEquals(View.INVISIBLE, ended.findViewById(R.id.btn_emulated_exam).getVisibility());
        ended.findViewById(R.id.btn_official_exam).performClick();
        assertEquals("考试已经结束，不能参加", lastToast());
        assertNull(shadowOf(ended).getNextStartedActivity());
    }

    @Test
    public void anOfficialExamIsAnsweredSubmittedAndScoredByTheServer() throws Exception {
        logIn("13800000002", "test456");
        ActivityController<ExamineDetailActivity> detail = openExam(0);
        detail.get().findViewById(R.id.btn_official_exam).performClick();
        // The confirm dialog names the three attempts left before any paper is taken.
        assertTrue(dialogText(), dialogText().contains("正式考试还可参加3次，开始后计时不停止，确定开始吗？"));
        answerDialog(true);
        ExamActivity exam = open(detail.get(), ExamActivity.class).get();
        waitUntil(() -> texts(exam).contains("实习期"));
        TextView countdown = exam.findViewById(R.id.tv_countdown);
        // HH:MM:SS strings compare in time order, so this waits until the 30-minute clock is
        // showing.
        waitUntil(() -> countdown.getText().toString().compareTo("00:29:00") > 0);
        // Row 0 of a page holds the stem, so row 1 is A. The picks B, C, A-B-C and A follow
        // handInEightyPoints, plus A for the fifth question, so the server again scores 80. Row 4
        // is tapped twice, toggling D on and off.
        choose(exam, 0, 2);
        choose(exam, 1, 3);
        choose(exam, 2, 1, 2, 3, 4, 4);
        choose(exam, 3, 1);
        choose(exam, 4, 1);
        exam.findViewById(R.id.ll_exam_bottom).performClick();
        // The bottom bar opens the answer card, which has one cell per question.
        assertEquals(5, ((GridView) exam.findViewById(R.id.gv_question_list)).getAdapter().getCount());
        // Swiping past the last question asks to hand in; declined, the time goes on.
        exam.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        // A drag followed by a scroll at index 4, the last of the five pages, raises the hand-in
        // dialog.
        exam.onPageScrolled(4, 0, 0);
        assertEquals("要结束本次考试并交卷吗？", dialogText());
        answerDialog(false);
        // The clock keeps running after the no answer; two idle seconds change the shown time.
        waitUntil(() -> countdown.getText().toString().startsWith("00:2"));
        String before = countdown.getText().toString();
        idleFor(2000);
        assertNotEquals(before, countdown.getText().toString());
        exam.findViewById(R.id.tv_submit).performClick();
        answerDialog(true);
        waitUntil(exam::isFinishing);
        assertEquals("交卷成功", lastToast());
        // Pausing and resuming the detail makes it load the result again, now 80 with two attempts
        // left.
        detail.pause().resume();
        waitUntil(() -> texts(detail.get()).contains("我的成绩 | 80"));
        assertTrue(texts(detail.get()).contains("剩余次数 | 2次"));
    }

    @Test
    public void aMockExamIsContinuedAndHandedInWhenTheTimeIsUp() throws Exception {
        logIn("13800000002", "test456");
        // Row 1 is e102, which has only a mock paper, so the official button is hidden.
        ActivityController<ExamineDetailActivity> detail = openExam(1);
        assertEquals(View.INVISIBLE, detail.get().findViewById(R.id.btn_official_exam).getVisibility());
        detail.get().findViewById(R.id.btn_emulated_exam).performClick();
        ActivityController<ExamActivity> first = open(detail.get(), ExamActivity.class);
        waitUntil(() -> texts(first.get()).contains("冷却液"));
        // Made again by the system, the exam shows its questions again.
        idleFor(500);
        first.recreate();
        waitUntil(() -> texts(first.get()).contains("冷却液"));
        choose(first.get(), 0, 2);
        // Back finishes the exam without handing it in, so the paper and its answer remain to be
        // continued.
        first.get().findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        // Four minutes later; the start time moves back, as the server's clock is not the test's.
        CacheManager cache = CacheManager.getInstance(HJApplication.getAppContext());
        String started = cache.getString("paper_start_time__0_e102");
        // 240,000 ms is four minutes, so the stored paper now counts as started that much earlier.
        cache.put("paper_start_time__0_e102", DateUtil.formatDateTime(DateUtil.parseDateTime(started) - 240_000));

        detail.get().findViewById(R.id.btn_emulated_exam).performClick();
        assertEquals("有一份未交的试卷，要继续作答吗？", dialogText());
        answerDialog(true);
        ExamActivity exam = open(detail.get(), ExamActivity.class).get();
        waitUntil(() -> texts(exam).contains("冷却液"));
        // The row 2 tapped before is B, restored as mask 2.
        assertEquals(2, ExamState.questionList.get(0).userAnswer);
        TextView left = exam.findViewById(R.id.tv_countdown);
        // With four minutes gone, the countdown must read between 00:04:00 and 00:06:00.
        waitUntil(() -> left.getText().toString().compareTo("00:04:00") > 0);
        assertTrue(left.getText().toString().compareTo("00:06:00") <= 0);
        // Six more minutes run the clock out; the hand-in dialog then appears with its no button
        // gone.
        idleFor(360_000);
        assertEquals("要结束本次考试并交卷吗？", dialogText());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.alert_no).getVisibility());
        answerDialog(true);
        waitUntil(exam::isFinishing);
        assertEquals("交卷成功", lastToast());
        JSONObject attempt = call("getExamLog", "{exam_id:e102}").getJSONArray("examLoglist").getJSONObject(0);
        // The server's log of this attempt records exam_type 0 and score 50.
        assertEquals("0/50", attempt.getString("exam_type") + "/" + attempt.getString("exam_score"));
    }

    @Test
    public void noOfficialPaperIsIssuedWhenTheAttemptsAreUsedUp() throws Exception {
        logIn("13800000002", "test456");
        for (int i = 0; i < 3; i++) {
            // Three papers issued from outside use up all three official attempts.
            call("getPaper", "{exam_id:e101,paper_type:'1'}");
        }
        ActivityController<ExamineDetailActivity> detail = openExam(0);
        assertTrue(texts(detail.get()).contains("剩余次数 | 0次"));
        detail.get().findViewById(R.id.btn_official_exam).performClick();
        // The detail still lets the exam start, and the exam screen then closes itself with a
        // toast.
        answerDialog(true);
        ExamActivity exam = open(detail.get(), ExamActivity.class).get();
        waitUntil(exam::isFinishing);
        assertEquals("考试次数已用完", lastToast());
    }

    @Test
    public void theRankingAndTheAttemptsOfAnExamAreShown() throws Exception {
        logIn("13800000001", "abc123");
        // The other user hands in one right answer out of four, for 20 points against this user's
        // 80.
        call("getPaper", "{exam_id:e101,paper_type:'1'}");
        call("uploadAnswer", "{exam_id:e101,paper_id:'',paper_type:'1',answerList:[{question_id:x1011,answer:B}]}");
        logIn("13800000002", "test456");
        handInEightyPoints();
        // A mock paper handed in with no answers adds a mock attempt to this user's records.
        call("getPaper", "{exam_id:e101,paper_type:'0'}");
        call("uploadAnswer", "{exam_id:e101,paper_id:'',paper_type:'0',answerList:[]}");
        ExamineDetailActivity detail = openExam(0).get();

        detail.findViewById(R.id.ll_examine_rank).performClick();
        ExamRankActivity rank = follow(detail, ExamRankActivity.class);
        waitUntil(() -> texts(rank).contains("张明"));
        String ranking = texts(rank);
        assertTrue(ranking, ranking.indexOf("李华") < ranking.indexOf("张明") && ranking.contains("80分") && ranking.contains("20分"));

        detail.findViewById(R.id.ll_examine_record).performClick();
        ExamRecordActivity records = follow(detail, ExamRecordActivity.class);
        waitUntil(() -> texts(records).contains("模拟考试"));
        String attempts = texts(records);
        // The mock attempt, handed in last, is listed before the official one.
        assertTrue(attempts, attempts.indexOf("模拟考试") < attempts.indexOf("正式考试") && attempts.contains("80"));
    }
}
