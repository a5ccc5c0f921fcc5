package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Lets tests grow the stub server's data set and read what the app changed in it. */
public final class ServerData {

    private ServerData() {
    }

    /**
     * Adds count courses like the given one, named "<prefix> <n>", each with the price of n points,
     * none bought, each started after the others (the last added is the newest).
     */
    public static void addCourses(Server server, String likeCourseId, String prefix, int count) throws JSONException {
        synchronized (server.model) {
            Model.Course like = server.model.course(likeCourseId);
            for (int n = 1; n <= count; n++) {
                Model.Course course = new Model.Course();
                course.sysId = like.sysId;
                course.teacherId = like.teacherId;
                course.fields = new JSONObject(like.fields.toString());
                course.id = likeCourseId + "-" + n;
                course.fields.put("course_id", course.id);
                course.fields.put("course_name", prefix + " " + n);
                course.fields.put("course_score", String.valueOf(n));
                course.fields.put("course_start_time", String.format("2030-01-01 00:%02d:00", n));
                server.model.courses.add(course);
            }
        }
    }

    /** Adds count single-choice questions "<prefix> <n>" to the first practice of the course. */
    public static void addQuestions(Server server, String courseId, String prefix, int count) throws JSONException {
        synchronized (server.model) {
            JSONArray questions = server.model.course(courseId).practices.get(0).getJSONArray("questions");
            for (int n = 1; n <= count; n++) {
                JSONObject question = new JSONObject(questions.getJSONObject(0).toString());
                question.put("question_id", courseId + "-q" + n);
                question.put("question", prefix + " " + n + "\n甲\n乙");
                questions.put(question);
            }
        }
    }

    /** The ids of the courses the user (by phone) has collected, the latest first. */
    public static List<String> collections(Server server, String phone) {
        synchronized (server.model) {
            return new ArrayList<>(user(server, phone).collections);
        }
    }

    /** Collects the courses for the user, the last given first. */
    public static void collect(Server server, String phone, String... courseIds) {
        synchronized (server.model) {
            for (String id : courseIds) {
                user(server, phone).collections.add(0, id);
            }
        }
    }

    /** Records the courses as opened by the user, the last given first. */
    public static void visit(Server server, String phone, String... courseIds) {
        synchronized (server.model) {
            for (String id : courseIds) {
                user(server, phone).history.add(0, id);
            }
        }
    }

    /** Whether the server still takes the token. */
    public static boolean isSignedIn(Server server, String token) {
        synchronized (server.model) {
            return server.model.sessions.containsKey(token);
        }
    }

    private static Model.User user(Server server, String phone) {
        for (Model.User user : server.model.users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        throw new IllegalArgumentException(phone);
    }
}
