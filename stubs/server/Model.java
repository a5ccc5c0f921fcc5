// Stand-in for the app's HTTP server, which is not served: its state (platforms, users, courses, exams, plans, teachers, files), held in memory.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
        int bootVersion;
        /** Names of the stored splash pictures. */
        final List<String> bootPictures = new ArrayList<>();
        /** {courseId or tagId, instruction, picture (a stored file's name)}. */
        final List<JSONObject> carousel = new ArrayList<>();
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
        /** Course ids, the latest first. */
        final List<String> collections = new ArrayList<>();
        final List<String> history = new ArrayList<>();
        /** Study records by material id and question states by question id. */
        final Map<String, StudyRecord> study = new LinkedHashMap<>();
        final Map<String, QuestionState> questions = new LinkedHashMap<>();
        /** {type, suggestion, picture, reply}, the latest first. */
        final List<JSONObject> suggestions = new ArrayList<>();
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

    /** type: "1" epub, "2" video, "3" pdf, "4" ppt, "5" audio; leastTime in minutes, duration in seconds; file is a stored file's name. */
    static final class Material {
        String id;
        String name;
        String type;
        String classNum;
        long leastTime;
        long duration;
        String knowledgePointId;
        int version = 1;
        String file;
        int ord;
    }

    /** fields holds the course_* keys as the app reads them; practices hold their questions. */
    static final class Course {
        String id;
        String sysId;
        String teacherId;
        JSONObject fields;
        /** Empty for a course open to all, else the only users it is open to. */
        final Set<String> secretUsers = new LinkedHashSet<>();
        final Set<String> buyers = new LinkedHashSet<>();
        final List<Material> materials = new ArrayList<>();
        /** {practice_id, practice_name, knowledge_point_id, practice_version, questions}. */
        final List<JSONObject> practices = new ArrayList<>();
        /** {comment_id, user, star, content, date (ms)}, the latest first. */
        final List<JSONObject> comments = new ArrayList<>();
        /** The user reviewing the course (approved "3"), else null. */
        String reviewerId;
    }

    /** fields holds the exam_* keys of the data; attempts is the number of official papers a user may take. */
    static final class Exam {
        String id;
        String courseId;
        JSONObject fields;
        int attempts;
        JSONArray questions;
    }

    /** One paper issued to a user; handedIn is 0 until the answers come. */
    static final class Paper {
        String id;
        Exam exam;
        User user;
        /** "1" official, "0" mock. */
        String type;
        long start;
        long handedIn;
        int score;
    }

    static final class Teacher {
        String id;
        String userId;
        /** The keys getTeacherInfoById answers, the four lists included. */
        JSONObject info;
    }

    static final class Plan {
        String id;
        String sysId;
        /** The plan's own keys as the app reads them. */
        JSONObject fields;
        final List<String> courses = new ArrayList<>();
        final List<String> exams = new ArrayList<>();
        final List<String> users = new ArrayList<>();
        /** When each user finished the plan (ms). */
        final Map<String, Long> finished = new HashMap<>();
    }

    /** One approval decision; fields holds the keys getApproveHistoryList answers. */
    static final class Approval {
        String id;
        String approverId;
        JSONObject fields;
    }

    static final class StudyRecord {
        long totalTime;
        String studyProgress = "0";
        String updateTime = "";
        /** When the server last changed the record (ms). */
        long changed;
    }

    static final class QuestionState {
        String collectionState;
        String answerState;
        String selectedIndex;
        long changed;
    }

    /** fields holds message_id, title, content, date, type and connect_data. */
    static final class Message {
        String id;
        JSONObject fields;
        final Set<String> users = new LinkedHashSet<>();
        final Set<String> readers = new LinkedHashSet<>();
    }

    /** courseId is the course whose material or practice the file is, else null. */
    static final class StoredFile {
        final String contentType;
        final byte[] bytes;
        final String courseId;

        StoredFile(String contentType, byte[] bytes, String courseId) {
            this.contentType = contentType;
            this.bytes = bytes;
            this.courseId = courseId;
        }
    }

    final Map<String, Platform> platforms = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Issued SMS codes by phone + "/" + type. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final List<Course> courses = new ArrayList<>();
    /** {tag_id, tag_name, father_id, sysId}; a first-level tag's father_id is its platform's sysId. */
    final List<JSONObject> tags = new ArrayList<>();
    final List<Exam> exams = new ArrayList<>();
    final List<Paper> papers = new ArrayList<>();
    final List<Plan> plans = new ArrayList<>();
    final List<Teacher> teachers = new ArrayList<>();
    final List<Approval> approvals = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<String> exceptionLogs = new ArrayList<>();
    JSONArray help;
    /** The newest app version, the keys of update.json but the APK's address and MD5; its APK is stored as apk_name + ".apk". */
    JSONObject update;
    final Map<String, StoredFile> files = new HashMap<>();
    private int lastId = 10000;

    static Model load(Path dir) throws IOException {
        Model model = new Model();
        try {
            for (JSONObject item : read(dir.resolve("platforms.json"))) {
                Platform platform = new Platform();
                platform.sysId = item.getString("sysId");
                platform.sysName = item.getString("sysName");
                platform.path = item.getString("path");
                platform.sysPic = item.optString("sysPic", "");
                platform.bootVersion = item.optInt("bootVersion", 1);
                for (int i = 1; i <= item.optInt("bootPictures", 0); i++) {
                    platform.bootPictures.add(model.store("png", Media.picture(platform.sysName + " " + i), null));
                }
                JSONArray carousel = item.optJSONArray("carousel");
                for (int i = 0; carousel != null && i < carousel.length(); i++) {
                    JSONObject banner = carousel.getJSONObject(i);
                    banner.put("picture", model.store("png", Media.picture(banner.getString("instruction")), null));
                    platform.carousel.add(banner);
                }
                model.platforms.put(platform.sysId, platform);
            }
            for (JSONObject item : read(dir.resolve("users.json"))) {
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
                user.platforms.addAll(strings(item.getJSONArray("platforms")));
                model.users.put(user.id, user);
            }
            model.tags.addAll(read(dir.resolve("tags.json")));
            for (JSONObject item : read(dir.resolve("courses.json"))) {
                Course course = new Course();
                course.sysId = item.getString("sysId");
                course.teacherId = item.getString("teacher_id");
                course.fields = item.getJSONObject("course");
                course.id = course.fields.getString("course_id");
                course.buyers.addAll(strings(item.getJSONArray("buyers")));
                course.secretUsers.addAll(strings(item.getJSONArray("secretUsers")));
                JSONArray materials = item.getJSONArray("materials");
                for (int j = 0; j < materials.length(); j++) {
                    JSONObject node = materials.getJSONObject(j);
                    Material material = new Material();
                    material.id = node.getString("material_id");
                    material.name = node.getString("name");
                    material.type = node.getString("type");
                    material.classNum = node.getString("classNum");
                    material.leastTime = Long.parseLong(node.getString("leastTime"));
                    material.duration = Long.parseLong(node.getString("duration"));
                    material.knowledgePointId = node.getString("knowledge_point_id");
                    material.file = material.id + "." + Media.extension(material.type);
                    material.ord = j;
                    model.files.put(material.file, new StoredFile(Media.contentType(material.file),
                            Media.material(material.type, material.id, material.name), course.id));
                    course.materials.add(material);
                }
                JSONArray practices = item.getJSONArray("practices");
                for (int j = 0; j < practices.length(); j++) {
                    JSONObject practice = practices.getJSONObject(j);
                    practice.put("practice_version", "1");
                    JSONArray questions = practice.getJSONArray("questions");
                    for (int k = 0; k < questions.length(); k++) {
                        questions.getJSONObject(k).put("course", course.fields.getString("course_name"));
                        questions.getJSONObject(k).put("category", practice.getString("practice_name"));
                    }
                    String packageJson = new JSONObject().put("question_list", questions).toString();
                    model.files.put(practice.getString("practice_id") + ".json", new StoredFile("application/json",
                            packageJson.getBytes(StandardCharsets.UTF_8), course.id));
                    course.practices.add(practice);
                }
                course.comments.addAll(read(item.getJSONArray("comments")));
                model.courses.add(course);
            }
            for (JSONObject item : read(dir.resolve("exams.json"))) {
                Exam exam = new Exam();
                exam.id = item.getString("exam_id");
                exam.courseId = item.getString("courseId");
                exam.attempts = item.getInt("attempts");
                exam.questions = (JSONArray) item.remove("questions");
                exam.fields = item;
                model.exams.add(exam);
            }
            for (JSONObject item : read(dir.resolve("plans.json"))) {
                Plan plan = new Plan();
                plan.id = item.getString("studyPlan_id");
                plan.sysId = (String) item.remove("sysId");
                plan.courses.addAll(strings((JSONArray) item.remove("courses")));
                plan.exams.addAll(strings((JSONArray) item.remove("exams")));
                plan.users.addAll(strings((JSONArray) item.remove("users")));
                plan.fields = item;
                model.plans.add(plan);
            }
            for (JSONObject item : read(dir.resolve("teachers.json"))) {
                Teacher teacher = new Teacher();
                teacher.id = (String) item.remove("id");
                teacher.userId = (String) item.remove("userId");
                teacher.info = item;
                model.teachers.add(teacher);
            }
            for (JSONObject item : read(dir.resolve("messages.json"))) {
                Message message = new Message();
                message.fields = item.getJSONObject("message");
                message.id = message.fields.getString("message_id");
                message.users.addAll(strings(item.getJSONArray("users")));
                message.readers.addAll(strings(item.getJSONArray("read")));
                model.messages.add(message);
            }
            model.help = new JSONArray(new String(Files.readAllBytes(dir.resolve("help.json")), StandardCharsets.UTF_8));
            model.update = new JSONObject(new String(Files.readAllBytes(dir.resolve("update.json")), StandardCharsets.UTF_8));
            model.files.put(model.update.getString("apk_name") + ".apk", new StoredFile("application/vnd.android.package-archive",
                    Media.apk(model.update.getString("version_name")), null));
        } catch (JSONException | RuntimeException e) {
            throw new IOException("bad data in " + dir + ": " + e.getMessage(), e);
        }
        return model;
    }

    private static List<JSONObject> read(Path file) throws IOException, JSONException {
        return read(new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
    }

    private static List<JSONObject> read(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    static List<String> strings(JSONArray array) throws JSONException {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getString(i));
        }
        return items;
    }

    /** A new id: prefix and a number no other id of this run has (the data's ids have at most four digits). */
    String newId(String prefix) {
        return prefix + (++lastId);
    }

    /** Stores bytes under a new name with the given extension and answers the name. */
    String store(String extension, byte[] bytes, String courseId) {
        String name = newId("f") + "." + extension;
        files.put(name, new StoredFile(Media.contentType(name), bytes, courseId));
        return name;
    }

    /** The stored file of this name, or of this name with any extension. */
    StoredFile file(String name) {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        for (Map.Entry<String, StoredFile> entry : files.entrySet()) {
            if (entry.getKey().startsWith(name + ".")) {
                return entry.getValue();
            }
        }
        return null;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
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
        user.regtime = time(System.currentTimeMillis());
        user.picture = "";
        user.platforms.add(sysId);
        users.put(user.id, user);
        return user;
    }

    /** The name the app shows for a user: the real name, else the user name. */
    static String displayName(User user) {
        return user.name.isEmpty() ? user.username : user.name;
    }

    /** The user's live token on the platform, else a new one: the app keys its saved data by it. */
    String issueToken(User user, String sysId) {
        for (Map.Entry<String, Session> live : sessions.entrySet()) {
            if (live.getValue().user == user && live.getValue().sysId.equals(sysId)) {
                return live.getKey();
            }
        }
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

    /** The course that has the material. */
    Course courseOfMaterial(String materialId) {
        for (Course course : courses) {
            for (Material material : course.materials) {
                if (material.id.equals(materialId)) {
                    return course;
                }
            }
        }
        return null;
    }

    Exam exam(String id) {
        for (Exam exam : exams) {
            if (exam.id.equals(id)) {
                return exam;
            }
        }
        return null;
    }

    Teacher teacher(String id) {
        for (Teacher teacher : teachers) {
            if (teacher.id.equals(id)) {
                return teacher;
            }
        }
        return null;
    }

    /** The teacher profile of the user, or null. */
    Teacher teacherOf(User user) {
        for (Teacher teacher : teachers) {
            if (teacher.userId.equals(user.id)) {
                return teacher;
            }
        }
        return null;
    }

    /** A teacher whose profile has can_approved "1": publishes without review and approves others' courses. */
    boolean isApprover(User user) {
        Teacher teacher = teacherOf(user);
        return teacher != null && teacher.info.optString("can_approved").equals("1");
    }

    boolean isTeacherOf(User user, Course course) {
        Teacher teacher = teacherOf(user);
        return teacher != null && teacher.id.equals(course.teacherId);
    }

    /** On the token's platform, on the shelf and open to all: what the course lists show. */
    static boolean listed(Course course, Session session) {
        return openTo(course, session) && course.secretUsers.isEmpty();
    }

    /** On the token's platform, on the shelf, and open to all or a secret course open to the user: what he may buy. */
    static boolean openTo(Course course, Session session) {
        return course.sysId.equals(session.sysId) && course.fields.optString("enabled").equals("1")
                && (course.secretUsers.isEmpty() || course.secretUsers.contains(session.user.id));
    }

    /** Whether the user may open the course: open to him, bought, his own, or on his platform when he approves courses. */
    boolean canSee(Course course, Session session) {
        User user = session.user;
        return openTo(course, session) || course.buyers.contains(user.id) || isTeacherOf(user, course)
                || course.sysId.equals(session.sysId) && isApprover(user);
    }

    /** A material is finished once studied for longer than its least time (as the app counts it), or read to the end. */
    static boolean finished(User user, Material material) {
        StudyRecord record = user.study.get(material.id);
        if (record == null) {
            return false;
        }
        double progress;
        try {
            progress = Double.parseDouble(record.studyProgress);
        } catch (NumberFormatException e) {
            progress = 0;
        }
        return material.leastTime > 0 && record.totalTime > material.leastTime * 60 || progress >= 1;
    }

    /** The user's best official score in the exam, or -1 when he handed in no official paper. */
    int bestScore(User user, Exam exam) {
        int best = -1;
        for (Paper paper : papers) {
            if (paper.user == user && paper.exam == exam && paper.type.equals("1") && paper.handedIn > 0) {
                best = Math.max(best, paper.score);
            }
        }
        return best;
    }

    /** Official papers the user may still take. */
    int remainingAttempts(User user, Exam exam) {
        int taken = 0;
        for (Paper paper : papers) {
            if (paper.user == user && paper.exam == exam && paper.type.equals("1")) {
                taken++;
            }
        }
        return Math.max(0, exam.attempts - taken);
    }

    /** The exams of the courses the user joined and of his study plans, on the session's platform. */
    List<Exam> examsOf(Session session) {
        List<Exam> mine = new ArrayList<>();
        for (Exam exam : exams) {
            Course course = course(exam.courseId);
            boolean inPlan = false;
            for (Plan plan : plans) {
                inPlan |= plan.sysId.equals(session.sysId) && plan.users.contains(session.user.id) && plan.exams.contains(exam.id);
            }
            if (course != null && course.sysId.equals(session.sysId) && (course.buyers.contains(session.user.id) || inPlan)) {
                mine.add(exam);
            }
        }
        return mine;
    }
}
