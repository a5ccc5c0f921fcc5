package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * What the stub server holds for the course tests to check (users' points, collections, courses'
 * comments), and a material added to a course for a test.
 */
public final class CourseState {

    private CourseState() {
    }

    public static String score(Server server, String phone) {
        synchronized (server.model) {
            return server.model.userByPhone(phone).score;
        }
    }

    public static boolean bought(Server server, String phone, String courseId) {
        synchronized (server.model) {
            return server.model.course(courseId).buyers.contains(server.model.userByPhone(phone).id);
        }
    }

    public static List<String> collections(Server server, String phone) {
        synchronized (server.model) {
            return new ArrayList<>(server.model.userByPhone(phone).collections);
        }
    }

    public static List<String> history(Server server, String phone) {
        synchronized (server.model) {
            return new ArrayList<>(server.model.userByPhone(phone).history);
        }
    }

    /** The texts of the course's comments, the latest first. */
    public static List<String> comments(Server server, String courseId) {
        synchronized (server.model) {
            List<String> texts = new ArrayList<>();
            for (JSONObject comment : server.model.course(courseId).comments) {
                texts.add(comment.optString("content") + " " + comment.optInt("star"));
            }
            return texts;
        }
    }

    /** Adds a material of the type ("4" a PPT) at the end of the course. */
    public static void addMaterial(Server server, String courseId, String id, String name, String type) {
        synchronized (server.model) {
            Model.Course course = server.model.course(courseId);
            Model.Material material = new Model.Material();
            material.id = id;
            material.name = name;
            material.type = type;
            material.classNum = "1";
            material.knowledgePointId = "";
            material.file = id + "." + Media.extension(type);
            material.ord = course.materials.size();
            server.model.files.put(material.file, new Model.StoredFile(Media.contentType(material.file),
                    Media.material(type, id, name), courseId));
            course.materials.add(material);
        }
    }
}
