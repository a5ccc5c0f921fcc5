package cn.com.brirerel.mooc.download;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.UserApi;

/** Tests of the download and sync area, for a user of the server's data signed in on its first platform. */
public abstract class SignedInTest extends AppTest {

    protected static final String PLATFORM = "aee236bd-a50e-4aed-bca2-31f81cd0ee79";

    /** The answer of one of the app's calls: the payload of onSuccess, else "progress <code>", "start" or the exception. */
    public static class Answer implements ResultCallback {
        public volatile Object value;
        public volatile boolean done;

        @Override
        public void onStart() {
            finish("start");
        }

        @Override
        public void onProgress(int code) {
            finish("progress " + code);
        }

        @Override
        public void onError(Exception e) {
            finish(e);
        }

        @Override
        public void onResponse(Object response) {
        }

        @Override
        public void onSuccess(Object result) {
            finish(result);
        }

        private void finish(Object result) {
            value = result;
            done = true;
        }
    }

    /** The TaskEvents the download service posts, as "onStart m1011"; register it on EventBus. */
    public static class Events {
        public final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(TaskEvent event) {
            seen.add(event.errorMessage + " " + (event.task == null ? "" : event.task.getMaterialId()));
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in with the app's login call, as the login screen does; answers the user's courses, which the app stores. */
    @SuppressWarnings("unchecked")
    protected static List<Course> signIn(String phone, String password) throws InterruptedException {
        Answer login = new Answer();
        UserApi.loginInUser(app(), phone, password, "1", PLATFORM, "0", "1", login);
        waitUntil(() -> login.done);
        if (AppUtils.getUserToken().isEmpty()) {
            throw new AssertionError("login refused: " + login.value);
        }
        Answer courses = new Answer();
        MoocApi.getUserCourseList(app(), courses);
        waitUntil(() -> courses.done);
        return new ArrayList<>((List<Course>) courses.value);
    }

    protected static Course course(List<Course> courses, String id) {
        for (Course course : courses) {
            if (course.courseId.equals(id)) {
                return course;
            }
        }
        throw new AssertionError("no course " + id);
    }

    /** The course's materials from the server, stored as the course screen stores a bought course's. */
    protected static List<Material> materials(Course course) throws InterruptedException {
        Answer detail = new Answer();
        MoocApi.getCourseDetail(app(), course, detail);
        waitUntil(() -> detail.done);
        List<Material> materials = ((CourseBundle) detail.value).materials;
        for (Material material : materials) {
            material.courseId = course.courseId;
        }
        CourseDbUtils.saveMaterials(app(), materials);
        return materials;
    }

    protected static Material material(List<Material> materials, String id) {
        for (Material material : materials) {
            if (material.materialId.equals(id)) {
                return material;
            }
        }
        throw new AssertionError("no material " + id);
    }
}
