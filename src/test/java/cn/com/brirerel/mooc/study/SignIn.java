package cn.com.brirerel.mooc.study;

import android.text.TextUtils;

import java.util.List;

import org.junit.Before;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.UserApi;

/** Signs a user in through the app's own calls, as the login screen does, on the default platform. */
public abstract class SignIn extends AppTest {

    protected static final String PLATFORM = "aee236bd-a50e-4aed-bca2-31f81cd0ee79";

    /** Each test starts from the server's own data, whatever the tests before it changed. */
    @Before
    public void startFromTheServersData() throws Exception {
        stopServer();
        startServer();
    }

    /** A callback that keeps the answer; any other outcome fails the test. */
    public static class Answer implements ResultCallback {
        public Object result;
        public boolean done;

        @Override
        public void onStart() {
            throw new AssertionError("no network or an empty answer");
        }

        @Override
        public void onProgress(int progress) {
            throw new AssertionError("refused with code " + progress);
        }

        @Override
        public void onError(Exception ex) {
            throw new AssertionError(ex);
        }

        @Override
        public void onResponse(Object obj) {
        }

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            done = true;
        }

        public Object await() throws InterruptedException {
            waitUntil(() -> done);
            return result;
        }
    }

    protected static void logIn(String phone, String password) throws InterruptedException {
        AppUtils.saveToken(HJApplication.getAppContext(), "");
        UserApi.loginInUser(HJApplication.getAppContext(), phone, password, "1", PLATFORM, "0", "1", new Answer());
        waitUntil(() -> !TextUtils.isEmpty(AppUtils.getUserToken()));
    }

    /** The user's courses and their catalogues, stored as the course list and the course screen store them. */
    @SuppressWarnings("unchecked")
    protected static void loadMyCourses() throws InterruptedException {
        Answer courses = new Answer();
        MoocApi.getUserCourseList(HJApplication.getAppContext(), courses);
        for (Course course : (List<Course>) courses.await()) {
            Answer detail = new Answer();
            MoocApi.getCourseDetail(HJApplication.getAppContext(), course, detail);
            CourseDbUtils.saveMaterials(HJApplication.getAppContext(), ((CourseBundle) detail.await()).materials);
        }
    }
}
