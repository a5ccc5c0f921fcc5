package server;

import org.json.JSONException;

/** Lets the study and teacher-course tests set and read the stub server's state. */
public final class StudyState {

    private StudyState() {
    }

    public static void join(Server server, String userId, String courseId) {
        synchronized (server.model) {
            server.model.course(courseId).buyers.add(userId);
        }
    }

    public static void setCourseField(Server server, String courseId, String key, String value) throws JSONException {
        synchronized (server.model) {
            server.model.course(courseId).fields.put(key, value);
        }
    }

    /** A course_* key of the course, null when there is no such course. */
    public static String courseField(Server server, String courseId, String key) {
        synchronized (server.model) {
            Model.Course course = server.model.course(courseId);
            return course == null ? null : course.fields.optString(key);
        }
    }

    /** The id of the course made last. */
    public static String newestCourse(Server server) {
        synchronized (server.model) {
            return server.model.courses.get(server.model.courses.size() - 1).id;
        }
    }

    /** The ids of the course's materials in their order, joined by spaces. */
    public static String materialOrder(Server server, String courseId) {
        synchronized (server.model) {
            StringBuilder order = new StringBuilder();
            for (Model.Material material : server.model.course(courseId).materials) {
                order.append(order.length() == 0 ? "" : " ").append(material.id);
            }
            return order.toString();
        }
    }

    /** The names of the course's materials in their order, joined by " | ". */
    public static String materialNames(Server server, String courseId) {
        synchronized (server.model) {
            StringBuilder names = new StringBuilder();
            for (Model.Material material : server.model.course(courseId).materials) {
                names.append(names.length() == 0 ? "" : " | ").append(material.name);
            }
            return names.toString();
        }
    }

    /** Records seconds of study of each material of the course for the user, as a sync would. */
    public static void study(Server server, String userId, String courseId, long seconds) {
        synchronized (server.model) {
            for (Model.Material material : server.model.course(courseId).materials) {
                Model.StudyRecord record = server.model.users.get(userId).study
                        .computeIfAbsent(material.id, key -> new Model.StudyRecord());
                record.totalTime += seconds;
                record.changed = System.currentTimeMillis();
                record.updateTime = String.valueOf(record.changed);
            }
        }
    }
}
