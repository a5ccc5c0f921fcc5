// Stand-in for the app's HTTP server, which is not served: its state (platforms, users, tokens, codes, courses, messages, files), held in memory.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loaded from the data directory at start, changed by requests, never written back. */
final class Model {

    /** A sub-system of the app; path is the prefix of its requests ("" for the default one). */
    static final class Platform {
        String sysId;
        String sysName;
        String path;
        String sysPic;
    }

    /** password and pattern are kept as the app sends them: plain text, and the pattern's SHA-1 string. */
    static final class User {
        String id;
        String phone;
        String password;
        String pattern;
        String name;
        String username;
        String email;
        String qq;
        String sex;
        String birthday;
        String score;
        String regtime;
        /** Name of a stored file, "" for none. */
        String picture;
        final List<String> platforms = new ArrayList<>();
    }

    /** What a token stands for: a user signed in on one platform. */
    static final class Session {
        final User user;
        final String sysId;

        Session(User user, String sysId) {
            this.user = user;
            this.sysId = sysId;
        }
    }

    static final class Material {
        String id;
        String name;
        int ord;
    }

    /** fields holds the course_* keys as the app reads them, practice_list included. */
    static final class Course {
        String id;
        String sysId;
        String teacherId;
        JSONObject fields;
        final Set<String> buyers = new HashSet<>();
        final List<Material> materials = new ArrayList<>();
    }

    /** fields holds message_id, title, content, date, type and connect_data. */
    static final class Message {
        String id;
        JSONObject fields;
        final Set<String> users = new HashSet<>();
        final Set<String> readers = new HashSet<>();
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Map<String, Platform> platforms = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Issued SMS codes by phone + "/" + type. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final List<Course> courses = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();

    static Model load(Path dir) throws IOException {
        Model model = new Model();
        try {
            JSONArray platforms = read(dir.resolve("platforms.json"));
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject item = platforms.getJSONObject(i);
                Platform platform = new Platform();
                platform.sysId = item.getString("sysId");
                platform.sysName = item.getString("sysName");
                platform.path = item.getString("path");
                platform.sysPic = item.optString("sysPic", "");
                model.platforms.put(platform.sysId, platform);
            }
            JSONArray users = read(dir.resolve("users.json"));
            for (int i = 0; i < users.length(); i++) {
                JSONObject item = users.getJSONObject(i);
                User user = new User();
                user.id = item.getString("id");
                user.phone = item.getString("phone");
                user.password = item.getString("password");
                user.pattern = item.optString("pattern", "");
                user.name = item.optString("name", "");
                user.username = item.optString("username", "");
                user.email = item.optString("email", "");
                user.qq = item.optString("qq", "");
                user.sex = item.optString("sex", "");
                user.birthday = item.optString("birthday", "");
                user.score = item.optString("score", "0");
                user.regtime = item.optString("regtime", "");
                user.picture = "";
                JSONArray memberOf = item.getJSONArray("platforms");
                for (int j = 0; j < memberOf.length(); j++) {
                    user.platforms.add(memberOf.getString(j));
                }
                model.users.put(user.id, user);
            }
            JSONArray courses = read(dir.resolve("courses.json"));
            for (int i = 0; i < courses.length(); i++) {
                JSONObject item = courses.getJSONObject(i);
                Course course = new Course();
                course.sysId = item.getString("sysId");
                course.teacherId = item.getString("teacher_id");
                course.fields = item.getJSONObject("course");
                course.id = course.fields.getString("course_id");
                JSONArray buyers = item.getJSONArray("buyers");
                for (int j = 0; j < buyers.length(); j++) {
                    course.buyers.add(buyers.getString(j));
                }
                JSONArray materials = item.getJSONArray("materials");
                for (int j = 0; j < materials.length(); j++) {
                    Material material = new Material();
                    material.id = materials.getJSONObject(j).getString("material_id");
                    material.name = materials.getJSONObject(j).getString("name");
                    material.ord = j;
                    course.materials.add(material);
                }
                model.courses.add(course);
            }
            JSONArray messages = read(dir.resolve("messages.json"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.getJSONObject(i);
                Message message = new Message();
                message.fields = item.getJSONObject("message");
                message.id = message.fields.getString("message_id");
                JSONArray recipients = item.getJSONArray("users");
                for (int j = 0; j < recipients.length(); j++) {
                    message.users.add(recipients.getString(j));
                }
                JSONArray readers = item.getJSONArray("read");
                for (int j = 0; j < readers.length(); j++) {
                    message.readers.add(readers.getString(j));
                }
                model.messages.add(message);
            }
        } catch (JSONException e) {
            throw new IOException("bad data in " + dir + ": " + e.getMessage(), e);
        }
        return model;
    }

    private static JSONArray read(Path file) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    Platform platformByPath(String path) {
        for (Platform platform : platforms.values()) {
            if (platform.path.equals(path)) {
                return platform;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User addUser(String phone, String password, String sysId) {
        User user = new User();
        user.id = "u" + (users.size() + 1);
        user.phone = phone;
        user.password = password;
        user.pattern = "";
        user.name = "";
        user.username = phone;
        user.email = "";
        user.qq = "";
        user.sex = "";
        user.birthday = "";
        user.score = "0";
        user.regtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        user.picture = "";
        user.platforms.add(sysId);
        users.put(user.id, user);
        return user;
    }

    String issueToken(User user, String sysId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, sysId));
        return token;
    }

    /** Invalidates every token of the user. */
    void dropTokens(User user) {
        sessions.values().removeIf(session -> session.user == user);
    }

    /** 1 for a live token, 2 when none is given, 3 when it is unknown or no longer valid. */
    int tokenCode(String token) {
        if (token.isEmpty()) {
            return 2;
        }
        return sessions.containsKey(token) ? 1 : 3;
    }

    Course course(String id) {
        for (Course course : courses) {
            if (course.id.equals(id)) {
                return course;
            }
        }
        return null;
    }
}
