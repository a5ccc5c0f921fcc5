/*
 * Drives the message list, help and feedback screens through Robolectric against the stub server.
 * A test logs in first where the screen needs a user. Each test opens a screen, waits until the
 * server's answer shows in the views, taps through to the next screen with follow, and checks the
 * shown text. The feedback test also checks the data that was saved, read from the
 * FeedbackActivity log tag and, through reflection, from the activity's uploaded thumbnail field.
 */
package cn.com.brirerel.mooc.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.UserTest;

/** Messages, help and feedback, against the stub server. */
@Config(qualifiers = "w360dp-h2000dp")
public class MessagesTest extends UserTest {

    /** How many shown rows of the list carry the unread dot. */
    private static int unread(RecyclerView list) {
        // Counts the views that shownViews picks from the list whose id is the unread dot, so each
        // shown unread row counts once.
        return shownViews(list, view -> view.getId() == R.id.redpoint_read).size();
    }

    @Test
    public void openingAMessageMarksItReadOnTheServer() throws Exception {
        logIn("13800000001", "abc123");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createIntent(HJApplication.getAppContext())).setup();
        MessageActivity messages = controller.get();
        RecyclerView list = messages.findViewById(R.id.rv_message);
        waitUntil(() -> texts(messages).contains("课程审核通过"));
        String message = "系统维护通知 | 2024-06-03 10:00:00 | 本周六22:00至24:00系统维护，期间暂停服务。";
        assertTrue(texts(messages).contains(message));
        // Two of the listed messages start unread, and opening one of them should leave one.
        assertEquals(2, unread(list));

        tap(list, "系统维护通知");
        MessageDetailActivity detail = follow(messages, MessageDetailActivity.class);
        assertTrue(texts(detail).contains(message));
        // Gives the detail screen's mark-read request time to reach the server before the detail
        // screen closes and the list loads again.
        Thread.sleep(300);
        detail.finish();
        // Pausing and resuming the list screen makes it fetch the messages again, so the dot count
        // follows the server's state.
        controller.pause().resume();
        waitUntil(() -> unread(list) == 1);
        assertTrue(texts(messages).contains("新课程上线"));
    }

    @Test
    public void helpShowsCategoriesThenTheirQuestionsAndAnswers() throws Exception {
        HelpNewActivity help = open(HelpNewActivity.class, HelpNewActivity.createIntent(HJApplication.getAppContext()));
        waitUntil(() -> texts(help).contains("课程与考试"));
        // The categories show in this order, joined by the " | " separator that texts puts between
        // views.
        assertTrue(texts(help), texts(help).contains("账号与登录 | 课程与考试"));
        tap(help, "课程与考试");
        HelpDetailActivity answers = follow(help, HelpDetailActivity.class);
        idle();
        assertTrue(texts(answers).contains("如何购买课程？ | 在课程详情页点击购买，所需积分从账户积分中扣除；免费课程可直接加入。 | 考试次数用完了怎么办？"));
        // Only the chosen category's questions are listed, so a question outside it must not
        // appear.
        assertFalse(texts(answers).contains("忘记密码怎么办？"));
    }

    @Test
    public void feedbackOfAtMost200CharactersIsSavedWithItsPhoto() throws Exception {
        logIn("13800000002", "test456");
        installCropper();
        FeedbackActivity feedback = open(FeedbackActivity.class, FeedbackActivity.createIntent(HJApplication.getAppContext()));
        EditText text = feedback.findViewById(R.id.et_feedback);
        View submit = feedback.findViewById(R.id.tv_submit);
        // Text that is only spaces keeps submit disabled.
        text.setText("   ");
        idle();
        assertFalse(submit.isEnabled());

        feedback.findViewById(R.id.tv_type_examine).performClick();
        StringBuilder words = new StringBuilder();
        // Builds at least 210 characters from a repeated sentence, so the field's 200-character
        // limit has to cut it, and the counter then reads 200/200.
        while (words.length() < 210) {
            words.append("考试页面倒计时显示不正确。");
        }
        text.setText(words);
        idle();
        assertEquals(200, text.length());
        assertTrue(texts(feedback), texts(feedback).contains("200/200"));
        feedback.findViewById(R.id.iv_feedback).performClick();
        tap(feedback, "选择照片");
        pickFromGallery(feedback);
        crop(feedback, 800, 600);
        // Reads the activity's private uploadedThumbUrl; it turns non-null once the cropped photo
        // has been uploaded, and only then is submit checked.
        Field thumb = FeedbackActivity.class.getDeclaredField("uploadedThumbUrl");
        thumb.setAccessible(true);
        waitUntil(() -> get(thumb, feedback) != null);

        assertTrue(submit.isEnabled());
        submit.performClick();
        waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.str_op_success), toast());

        // Clearing the log first makes the first FeedbackActivity entry the saved list that the
        // reopened screen logs.
        ShadowLog.clear();
        open(FeedbackActivity.class, FeedbackActivity.createIntent(feedback));
        waitUntil(() -> !ShadowLog.getLogsForTag("FeedbackActivity").isEmpty());
        String saved = ShadowLog.getLogsForTag("FeedbackActivity").get(0).msg;
        // The saved suggestion has type 2 for the exam category chosen above, the cut
        // 200-character text, and the thumbnail URL, which points at the stub server.
        assertTrue(saved, saved.startsWith("[SuggestionBean{type=2, suggestion='" + text.getText() + "', picture='" + get(thumb, feedback) + "'"));
        assertTrue(saved, saved.contains("picture='" + server.url()));
    }

    /**
     * Reads a field by reflection and turns the checked IllegalAccessException into an assertion
     * failure, so it can be used inside waitUntil lambdas.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
