/*
 * Walks the launch path under Robolectric, using inherited helpers that show a screen, follow it
 * to the activity it started, idle and gather its texts. A first run goes from the splash to the
 * guide, then to the start screen, then to password login. A second splash launch in the same test
 * skips the guide and reaches the start screen.
 */
package cn.com.brirerel.mooc.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.main.GuideActivity;

/** The program's start, as the launcher runs it; the README's start command runs this class. */
public class AppStartTest extends AppTest {

    @Test
    public void firstRunGoesFromSplashThroughTheGuideToTheLoginScreen() {
        // The application context must already exist before any activity is built.
        assertNotNull(HJApplication.getAppContext());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        GuideActivity guide = follow(splash, GuideActivity.class);
        show(guide);
        // A click on the guide's layout is what moves the first run on to the start screen.
        guide.findViewById(cn.com.brirerel.mooc.R.id.ll_guide).performClick();
        StartActivity start = follow(guide, StartActivity.class);
        show(start);
        // The start screen goes on to password login with no further tap from the test.
        PasswordLoginActivity login = follow(start, PasswordLoginActivity.class);
        show(login);
        // A login screen with no text at all would mean its layout did not load.
        assertTrue(texts(login).length() > 0);
    }

    @Test
    public void theGuideIsShownOnlyOnTheFirstRun() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This first launch takes the guide path, so the launch below is no longer a first run.
        follow(first, GuideActivity.class);

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash gets 2600 ms of idle time before its next screen is checked.
        idleFor(2600);
        show(follow(second, StartActivity.class));
    }
}
