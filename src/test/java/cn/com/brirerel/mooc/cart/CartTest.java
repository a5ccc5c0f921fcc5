/*
 * Logs in as a stub-server user, opens the bought and the secret course lists from the Me tab, and
 * waits for the server's data to show up. Each test checks which course titles are listed, then
 * taps one and checks the course screen it starts.
 */
package cn.com.brirerel.mooc.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.UserTest;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.model.Course;

/** The bought and the secret courses of the Me tab, against the stub server. */
public class CartTest extends UserTest {

    /** Taps the course row and checks the course screen it starts. */
    private static void opens(Activity list, String name, String courseId) {
        // Taps the row whose text is exactly name, through its nearest clickable view or as a list
        // item click.
        tap(list, name);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CourseParticularsActivity.class.getName(), intent.getComponent().getClassName());
        // Every extra is checked by value, so the check holds whatever key the list uses for the
        // Course it passes.
        boolean found = false;
        for (String key : intent.getExtras().keySet()) {
            Object extra = intent.getExtras().get(key);
            found |= extra instanceof Course && courseId.equals(((Course) extra).courseId);
        }
        // On failure, the message shows all the extras the intent carried.
        assertTrue(intent.getExtras().toString(), found);
    }

    @Test
    public void boughtCoursesAreCountedAndOpen() throws Exception {
        logIn("13800000002", "test456");
        CourseCartActivity bought = open(CourseCartActivity.class, CourseCartActivity.newIntent(HJApplication.getAppContext()));
        // The list is filled from the server off the main thread, so the test loops the main
        // looper until the count text appears, then reads the texts.
        waitUntil(() -> texts(bought).contains("共2门"));
        String texts = texts(bought);
        assertTrue(texts, texts.contains("道路交通安全法规") && texts.contains("汽车维护与保养"));
        // The secret course belongs only to the secret list; the second test checks the reverse,
        // so each list is shown to hold only its own kind.
        assertFalse(texts, texts.contains("企业内训：应急处置"));
        opens(bought, "汽车维护与保养", "c102");
    }

    @Test
    public void secretCoursesAreListedAndOpen() throws Exception {
        logIn("13800000002", "test456");
        CourseSecretActivity secret = open(CourseSecretActivity.class, CourseSecretActivity.createIntent(HJApplication.getAppContext()));
        waitUntil(() -> texts(secret).contains("企业内训：应急处置"));
        assertFalse(texts(secret).contains("汽车维护与保养"));
        opens(secret, "企业内训：应急处置", "c104");
    }
}
