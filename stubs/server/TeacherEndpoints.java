// Stand-in for the app's HTTP server, which is not served: the teacher endpoints (profiles, uploaded pictures, teachers' courses and materials, approval).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher is a user with a profile. A course's approved state: "0" published without review (by a
 * teacher who may approve), "1" editing, "2" sent for review, "3" under review, "4" approved, "5"
 * rejected; enabled "1" puts it on the shelf.
 */
final class TeacherEndpoints {

    /** Per profile category (1 title, 2 work, 3 project, 4 certificate): its list, id prefix and request key to record key pairs. */
    private static final String[][] CATEGORIES = {
        null,
        {"jobTitleList", "h", "jtName", "JTname"},
        {"workExperienceList", "w", "weName", "WEname", "beginTime", "begin_time", "endTime", "end_time", "duty", "duty"},
        {"projectExperienceList", "j", "peName", "PEname", "beginTime", "begin_time", "endTime", "end_time", "duty", "duty",
            "description", "mDesc"},
        {"certificateList", "ct", "certificateName", "certificate_name"}
    };

    private final Model model;
    private final Views views;

    TeacherEndpoints(Server server) {
        this.model = server.model;
        this.views = server.views;
    }

    void register(Map<String, Server.Endpoint> endpoints) {
        endpoints.put("getTeacherInfoById", this::getTeacherInfoById);
        endpoints.put("addTeacher", this::addTeacher);
        endpoints.put("updateTeacherInfo", this::updateTeacherInfo);
        endpoints.put("uploadFiles", this::uploadFiles);
        endpoints.put("getTeacherInfo", this::getTeacherInfo);
        endpoints.put("getTeacherCourseList", this::getTeacherCourseList);
        endpoints.put("addTeacherCourse", this::addTeacherCourse);
        endpoints.put("saveTeacherCourse", this::saveTeacherCourse);
        endpoints.put("deleteTeacherCourse", this::deleteTeacherCourse);
        endpoints.put("uploadCoursePicture", this::uploadCoursePicture);
        endpoints.put("uploadTeacherLessonFile", this::uploadTeacherLessonFile);
        endpoints.put("saveTeacherLesson", this::saveTeacherLesson);
        endpoints.put("saveTeacherLessonOrd", this::saveTeacherLessonOrd);
        endpoints.put("changeCourseApprovalStatus", this::changeCourseApprovalStatus);
        endpoints.put("getApproveList", this::getApproveList);
        endpoints.put("getApproveHistoryList", this::getApproveHistoryList);
        endpoints.put("deleteApproveHistory", this::deleteApproveHistory);
    }

    /** token, teacherId (empty: the token's user); the profile with its four lists. 4 no such profile. */
    private JSONObject getTeacherInfoById(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        String id = request.text("teacherId");
        Model.Teacher teacher = id.isEmpty() ? model.teacherOf(request.session.user) : model.teacher(id);
        if (teacher == null) {
            return Server.answer(4, "no such teacher");
        }
        JSONObject answer = new JSONObject(teacher.info.toString());
        answer.put("retCode", 1);
        answer.put("result", 1);
        return answer;
    }

    /** token, id, teacherName, company, idNum, introduction, gender: a profile for the user. 2 no id, or the user or id has one. */
    private JSONObject addTeacher(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        String id = request.text("id");
        if (id.isEmpty() || model.teacher(id) != null || model.teacherOf(request.session.user) != null) {
            return Server.answer(2, "the user or the id has a profile");
        }
        Model.Teacher teacher = new Model.Teacher();
        teacher.id = id;
        teacher.userId = request.session.user.id;
        teacher.info = new JSONObject();
        teacher.info.put("teacher_name", request.text("teacherName"));
        teacher.info.put("gender", request.body.optInt("gender"));
        teacher.info.put("company", request.text("company"));
        teacher.info.put("idNum", request.text("idNum"));
        teacher.info.put("workYears", "");
        teacher.info.put("frontPicture", "");
        teacher.info.put("backPicture", "");
        teacher.info.put("introduction", request.text("introduction"));
        teacher.info.put("picture", "");
        teacher.info.put("can_approved", "0");
        for (int category = 1; category < CATEGORIES.length; category++) {
            teacher.info.put(CATEGORIES[category][0], new JSONArray());
        }
        model.teachers.add(teacher);
        return Server.answer(1, "teacher added");
    }

    /**
     * token, category (0 base info, 1 title, 2 work, 3 project, 4 certificate, 5 / 6 the ID card's
     * front / back picture), op (0 delete, 1 add, 2 update) and the keys of the category; answers id,
     * the record's. 2 a category, op or itemId that does not fit, 4 no profile.
     */
    private JSONObject updateTeacherInfo(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Teacher teacher = model.teacherOf(request.session.user);
        if (teacher == null) {
            return Server.answer(4, "no teacher profile");
        }
        int category = request.body.optInt("category", -1);
        int op = request.body.optInt("op", -1);
        String id = "";
        if (category == 0 && op == 2) {
            String[] keys = {"idNum", "idNum", "teacherName", "teacher_name", "workYears", "workYears", "company", "company",
                "introduction", "introduction"};
            for (int i = 0; i < keys.length; i += 2) {
                if (request.body.has(keys[i])) {
                    teacher.info.put(keys[i + 1], request.text(keys[i]));
                }
            }
            if (request.body.has("gender")) {
                teacher.info.put("gender", request.body.optInt("gender"));
            }
        } else if ((category == 5 || category == 6) && op == 0) {
            teacher.info.put(category == 5 ? "frontPicture" : "backPicture", "");
        } else if (category >= 1 && category <= 4 && op >= 0 && op <= 2) {
            String[] keys = CATEGORIES[category];
            JSONArray list = teacher.info.getJSONArray(keys[0]);
            int at = indexOf(list, request.text("itemId"));
            JSONObject record = op == 1 ? new JSONObject().put("id", model.newId(keys[1])) : at < 0 ? null : list.getJSONObject(at);
            if (record == null) {
                return Server.answer(2, "no such item");
            }
            id = record.getString("id");
            if (op == 0) {
                list.remove(at);
            } else {
                for (int i = 2; i < keys.length; i += 2) {
                    if (request.body.has(keys[i])) {
                        record.put(keys[i + 1], request.text(keys[i]));
                    }
                }
                if (op == 1) {
                    list.put(record);
                }
            }
        } else {
            return Server.answer(2, "unsupported category or op");
        }
        JSONObject answer = Server.answer(1, "profile saved");
        answer.put("id", id);
        return answer;
    }

    private static int indexOf(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Multipart: token, kind, itemId, name, description and the picture under "file". Kind 1 / 2 puts
     * it on the certificate / title itemId (a new record named name when itemId is empty), 3 / 4 / 5
     * makes it the ID card's front / back or the teacher's photo, 6 keeps it for a feedback; answers
     * url, id (the record's) and thumb (a smaller copy's URL). 2 no file or another kind or itemId,
     * 4 no profile (kinds 1 to 5).
     */
    private JSONObject uploadFiles(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        String kind = request.text("kind");
        Model.Teacher teacher = model.teacherOf(request.session.user);
        if (request.files.isEmpty() || !kind.matches("[1-6]")) {
            return Server.answer(2, "a file and kind 1 to 6 are required");
        }
        if (teacher == null && !kind.equals("6")) {
            return Server.answer(4, "no teacher profile");
        }
        Request.Part part = request.files.get(0);
        int dot = part.fileName.lastIndexOf('.');
        String extension = dot < 0 ? "jpg" : part.fileName.substring(dot + 1).toLowerCase();
        String url = views.fileUrl(model.store(extension, part.bytes, null));
        byte[] thumbnail = Media.thumbnail(part.bytes);
        String thumb = thumbnail == null ? url : views.fileUrl(model.store("png", thumbnail, null));
        String id = "";
        if (kind.equals("1") || kind.equals("2")) {
            String[] keys = CATEGORIES[kind.equals("1") ? 4 : 1];
            JSONArray list = teacher.info.getJSONArray(keys[0]);
            int at = indexOf(list, request.text("itemId"));
            if (at < 0 && !request.text("itemId").isEmpty()) {
                return Server.answer(2, "no such item");
            }
            JSONObject record = at < 0 ? new JSONObject().put("id", model.newId(keys[1])).put(keys[3], request.text("name"))
                    : list.getJSONObject(at);
            record.put(kind.equals("1") ? "certificate_picture" : "picture", url);
            if (at < 0) {
                list.put(record);
            }
            id = record.getString("id");
        } else if (!kind.equals("6")) {
            teacher.info.put(kind.equals("3") ? "frontPicture" : kind.equals("4") ? "backPicture" : "picture", url);
        }
        JSONObject answer = Server.answer(1, "file saved");
        answer.put("url", url);
        answer.put("id", id);
        answer.put("thumb", thumb);
        return answer;
    }

    /** token; can_approved and categoryList [{id, name, topId}] of the platform's tags. 4 the user is no teacher. */
    private JSONObject getTeacherInfo(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Teacher teacher = model.teacherOf(request.session.user);
        if (teacher == null) {
            return Server.answer(4, "no teacher profile");
        }
        JSONArray categories = new JSONArray();
        for (JSONObject tag : model.tags) {
            if (tag.getString("sysId").equals(request.session.sysId)) {
                JSONObject top = tag;
                for (JSONObject other = top; other != null; ) {
                    top = other;
                    other = null;
                    for (JSONObject candidate : model.tags) {
                        other = candidate.getString("tag_id").equals(top.getString("father_id")) ? candidate : other;
                    }
                }
                categories.put(new JSONObject().put("id", tag.getString("tag_id")).put("name", tag.getString("tag_name"))
                        .put("topId", top.getString("tag_id")));
            }
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("can_approved", teacher.info.optString("can_approved", "0"));
        answer.put("categoryList", categories);
        return answer;
    }

    /** token; courseList of the teacher's courses on the platform with enabled, approved and reason. 4 no teacher. */
    private JSONObject getTeacherCourseList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Teacher teacher = model.teacherOf(request.session.user);
        if (teacher == null) {
            return Server.answer(4, "no teacher profile");
        }
        List<Model.Course> mine = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (course.teacherId.equals(teacher.id) && course.sysId.equals(request.session.sysId)) {
                mine.add(course);
            }
        }
        return Views.pageAnswer("courseList", views.courses(mine, request.session.user), 0, 0);
    }

    /** token; a new empty course of the teacher, editing (approved "1") and off the shelf: courseId. 4 no teacher. */
    private JSONObject addTeacherCourse(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Teacher teacher = model.teacherOf(request.session.user);
        if (teacher == null) {
            return Server.answer(4, "no teacher profile");
        }
        Model.Course course = new Model.Course();
        course.id = model.newId("c");
        course.sysId = request.session.sysId;
        course.teacherId = teacher.id;
        course.fields = new JSONObject();
        String[] keys = {"course_id", course.id, "course_name", "", "course_start_time", "", "course_end_time", "",
            "course_version", "1", "course_summary", "", "course_tag", "", "course_type_name", "", "course_score", "0",
            "ifRequired", "0", "enabled", "0", "approved", "1", "total_time", "0", "teacher_qq", request.session.user.qq};
        for (int i = 0; i < keys.length; i += 2) {
            course.fields.put(keys[i], keys[i + 1]);
        }
        model.courses.add(course);
        JSONObject answer = Server.answer(1, "course added");
        answer.put("courseId", course.id);
        return answer;
    }

    /**
     * The teacher's course named by courseId, or null after putting the refusal into refusal[0]: 2 no
     * token or course id, 3 token unknown, 4 no teacher, 5 no such course, 6 not the teacher's.
     */
    private Model.Course ownCourse(Request request, String courseId, JSONObject[] refusal) throws JSONException {
        Model.Teacher teacher = request.session == null ? null : model.teacherOf(request.session.user);
        Model.Course course = model.course(courseId);
        refusal[0] = request.session == null ? Server.notSignedIn(request)
                : courseId.isEmpty() ? Server.answer(2, "courseId is required")
                : teacher == null ? Server.answer(4, "no teacher profile")
                : course == null ? Server.answer(5, "no such course")
                : !course.teacherId.equals(teacher.id) ? Server.answer(6, "not your course") : null;
        return refusal[0] == null ? course : null;
    }

    /**
     * token, courseId, courseName, score (price in points), summary, courseTag and typeName (ids and
     * names, each followed by ";"), courseTagAncestors, startTime, endTime (ms). 2 to 6 as ownCourse
     * says, 2 also for a score or time that is no number.
     */
    private JSONObject saveTeacherCourse(Request request) throws JSONException {
        JSONObject[] refusal = new JSONObject[1];
        Model.Course course = ownCourse(request, request.text("courseId"), refusal);
        if (course == null) {
            return refusal[0];
        }
        String[] times = {request.text("startTime"), request.text("endTime")};
        if (!request.text("score").matches("\\d*") || !times[0].matches("\\d*") || !times[1].matches("\\d*")) {
            return Server.answer(2, "score and times must be numbers");
        }
        course.fields.put("course_name", request.text("courseName"));
        course.fields.put("course_score", request.text("score").isEmpty() ? "0" : request.text("score"));
        course.fields.put("course_summary", request.text("summary"));
        course.fields.put("course_tag", request.text("courseTag"));
        course.fields.put("course_type_name", request.text("typeName"));
        if (!times[0].isEmpty()) {
            course.fields.put("course_start_time", Model.time(Long.parseLong(times[0])));
        }
        if (!times[1].isEmpty()) {
            course.fields.put("course_end_time", Model.time(Long.parseLong(times[1])));
        }
        return Server.answer(1, "course saved");
    }

    /** token, courseIds (each followed by ";"): the teacher's courses off the shelf go, with their files and exams. 2 to 6 as ownCourse, 6 also on the shelf. */
    private JSONObject deleteTeacherCourse(Request request) throws JSONException {
        List<Model.Course> doomed = new ArrayList<>();
        for (String id : CourseEndpoints.ids(request.text("courseIds"))) {
            JSONObject[] refusal = new JSONObject[1];
            Model.Course course = ownCourse(request, id, refusal);
            if (course == null) {
                return refusal[0];
            }
            if (course.fields.optString("enabled").equals("1")) {
                return Server.answer(6, "course " + id + " is on the shelf");
            }
            doomed.add(course);
        }
        if (doomed.isEmpty()) {
            return request.session == null ? Server.notSignedIn(request) : Server.answer(2, "courseIds is required");
        }
        for (Model.Course course : doomed) {
            model.courses.remove(course);
            model.files.values().removeIf(file -> course.id.equals(file.courseId));
            model.exams.removeIf(exam -> exam.courseId.equals(course.id));
        }
        return Server.answer(1, "courses deleted");
    }

    /** Multipart: token, courseId, file; the picture becomes the course's course_pricture: url. 2 to 6 as ownCourse, 2 also no file. */
    private JSONObject uploadCoursePicture(Request request) throws JSONException {
        JSONObject[] refusal = new JSONObject[1];
        Model.Course course = ownCourse(request, request.text("courseId"), refusal);
        if (course == null) {
            return refusal[0];
        }
        if (request.files.isEmpty()) {
            return Server.answer(2, "file is required");
        }
        Request.Part part = request.files.get(0);
        int dot = part.fileName.lastIndexOf('.');
        String url = views.fileUrl(model.store(dot < 0 ? "jpg" : part.fileName.substring(dot + 1).toLowerCase(), part.bytes, null));
        course.fields.put("course_pricture", url);
        JSONObject answer = Server.answer(1, "picture saved");
        answer.put("url", url);
        return answer;
    }

    /**
     * Multipart: token, courseId, file (.epub, .mp4, .pdf, .ppt(x) or .mp3): a new material named
     * after the file, last in the course; answers its keys with file_id. 2 to 6 as ownCourse, 7 no
     * file of those types.
     */
    private JSONObject uploadTeacherLessonFile(Request request) throws JSONException {
        JSONObject[] refusal = new JSONObject[1];
        Model.Course course = ownCourse(request, request.text("courseId"), refusal);
        if (course == null) {
            return refusal[0];
        }
        Request.Part part = request.files.isEmpty() ? null : request.files.get(0);
        if (part == null || Media.typeOf(part.fileName).isEmpty()) {
            return Server.answer(7, "no material file");
        }
        Model.Material material = new Model.Material();
        material.id = model.newId("m");
        material.name = part.fileName.substring(0, part.fileName.lastIndexOf('.'));
        material.type = Media.typeOf(part.fileName);
        material.classNum = "1";
        material.knowledgePointId = "";
        material.file = material.id + part.fileName.substring(part.fileName.lastIndexOf('.')).toLowerCase();
        material.ord = course.materials.isEmpty() ? 0 : course.materials.get(course.materials.size() - 1).ord + 1;
        model.files.put(material.file, new Model.StoredFile(Media.contentType(material.file), part.bytes, course.id));
        course.materials.add(material);
        JSONObject answer = views.material(course, material);
        answer.put("retCode", 1);
        answer.put("result", 1);
        return answer;
    }

    /**
     * token, courseId, materialId, name, classNum, totalTime (minutes), order; empty values keep the
     * material's own. 2 to 6 as ownCourse, 2 also numbers that are none, 7 no such material, 8 not
     * the course's material.
     */
    private JSONObject saveTeacherLesson(Request request) throws JSONException {
        JSONObject[] refusal = new JSONObject[1];
        Model.Course course = ownCourse(request, request.text("courseId"), refusal);
        if (course == null) {
            return refusal[0];
        }
        Model.Course owner = model.courseOfMaterial(request.text("materialId"));
        if (owner == null) {
            return Server.answer(7, "no such material");
        }
        if (owner != course) {
            return Server.answer(8, "not a material of this course");
        }
        String classNum = request.text("classNum");
        String minutes = request.text("totalTime");
        String order = request.text("order");
        if (!classNum.matches("(\\d+(\\.\\d+)?)?") || !minutes.matches("\\d*") || !order.matches("-?\\d*")) {
            return Server.answer(2, "classNum, totalTime and order must be numbers");
        }
        for (Model.Material material : course.materials) {
            if (material.id.equals(request.text("materialId"))) {
                material.name = request.text("name").isEmpty() ? material.name : request.text("name");
                material.classNum = classNum.isEmpty() ? material.classNum : classNum;
                material.duration = minutes.isEmpty() ? material.duration : Long.parseLong(minutes) * 60;
                material.ord = order.isEmpty() ? material.ord : Integer.parseInt(order);
            }
        }
        course.materials.sort((left, right) -> Integer.compare(left.ord, right.ord));
        return Server.answer(1, "material saved");
    }

    /**
     * token, course_id, materialist [{material_id, ord}]: the course's teacher sets the order of its
     * materials. 2 token, course_id or a known material_id missing; 3 no such user; 4 not the
     * course's teacher; 5 no such course.
     */
    private JSONObject saveTeacherLessonOrd(Request request) throws JSONException {
        String courseId = request.text("course_id");
        if (request.text("token").isEmpty() || courseId.isEmpty()) {
            return Server.answer(2, "token and course_id are required");
        }
        if (request.session == null) {
            return Server.answer(3, "no such user");
        }
        Model.Course course = model.course(courseId);
        if (course == null) {
            return Server.answer(5, "no such course");
        }
        if (!model.isTeacherOf(request.session.user, course)) {
            return Server.answer(4, "not the teacher of this course");
        }
        JSONArray list = request.body.optJSONArray("materialist");
        if (list == null) {
            return Server.answer(2, "materialist is required");
        }
        Map<Model.Material, Integer> orders = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Model.Material material = null;
            for (Model.Material candidate : course.materials) {
                material = candidate.id.equals(item.optString("material_id")) ? candidate : material;
            }
            if (material == null || !item.optString("ord").matches("-?\\d+")) {
                return Server.answer(2, "no material " + item.optString("material_id") + " with an ord in this course");
            }
            orders.put(material, Integer.parseInt(item.getString("ord")));
        }
        for (Map.Entry<Model.Material, Integer> order : orders.entrySet()) {
            order.getKey().ord = order.getValue();
        }
        course.materials.sort((left, right) -> Integer.compare(left.ord, right.ord));
        return Server.answer(1, "order saved");
    }

    /**
     * token, courseIds (one id, or ids separated or followed by ";"), status, note. The course's
     * teacher sets "1" (editing, off the shelf) and "2" (sent for review), and "0" (on the shelf
     * without review) when he may approve; an approver takes a course sent for review ("3") and
     * decides "4" (on the shelf) or "5" (rejected, note as reason), which is recorded. 2 when any
     * course does not allow it (nothing changes), 3 not signed in.
     */
    private JSONObject changeCourseApprovalStatus(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        Model.User user = request.session.user;
        String status = request.text("status");
        List<Model.Course> courses = new ArrayList<>();
        for (String id : CourseEndpoints.ids(request.text("courseIds"))) {
            Model.Course course = model.course(id);
            String approved = course == null ? "" : course.fields.optString("approved");
            boolean own = course != null && model.isTeacherOf(user, course);
            boolean approver = course != null && course.sysId.equals(request.session.sysId) && model.isApprover(user);
            boolean allowed = status.equals("0") ? own && model.isApprover(user)
                    : status.equals("1") || status.equals("2") ? own
                    : status.equals("3") ? approver && approved.equals("2")
                    : (status.equals("4") || status.equals("5")) && approver
                            && (approved.equals("2") || approved.equals("3") && user.id.equals(course.reviewerId));
            if (!allowed) {
                return Server.answer(2, "course " + id + " does not allow status " + status);
            }
            courses.add(course);
        }
        if (courses.isEmpty()) {
            return Server.answer(2, "courseIds is required");
        }
        for (Model.Course course : courses) {
            course.fields.put("approved", status);
            course.reviewerId = status.equals("3") ? user.id : null;
            if (!status.equals("3")) {
                course.fields.put("enabled", status.equals("0") || status.equals("4") ? "1" : "0");
            }
            if (status.equals("4") || status.equals("5")) {
                course.fields.put("reason", status.equals("5") ? request.text("note") : "");
                Model.Teacher teacher = model.teacher(course.teacherId);
                Model.Approval approval = new Model.Approval();
                approval.id = model.newId("ah");
                approval.approverId = user.id;
                approval.fields = new JSONObject();
                approval.fields.put("courseApproveHistory_id", approval.id);
                approval.fields.put("course_id", course.id);
                approval.fields.put("course_name", course.fields.optString("course_name"));
                approval.fields.put("teacher_name", teacher == null ? "" : teacher.info.optString("teacher_name"));
                approval.fields.put("approve_teacher_name", model.teacherOf(user).info.optString("teacher_name"));
                approval.fields.put("approved", status);
                approval.fields.put("reason", request.text("note"));
                approval.fields.put("create_time", String.valueOf(System.currentTimeMillis()));
                model.approvals.add(0, approval);
            }
        }
        return Server.answer(1, "status saved");
    }

    /**
     * token, offset, count, approved (2 every course sent for review, 3 those the user reviews),
     * enabled (0); total_num and courseList of the platform. 2 another approved or enabled, 4 the
     * user may not approve.
     */
    private JSONObject getApproveList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        if (!model.isApprover(request.session.user)) {
            return Server.answer(4, "not an approver");
        }
        String approved = request.text("approved");
        if (!approved.equals("2") && !approved.equals("3") || !request.text("enabled").equals("0")) {
            return Server.answer(2, "approved 2 or 3 and enabled 0 are required");
        }
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (course.sysId.equals(request.session.sysId) && course.fields.optString("approved").equals(approved)
                    && course.fields.optString("enabled").equals("0")
                    && (approved.equals("2") || request.session.user.id.equals(course.reviewerId))) {
                found.add(course);
            }
        }
        return Views.pageAnswer("courseList", views.courses(found, request.session.user),
                request.body.optInt("offset"), request.body.optInt("count"));
    }

    /** token, offset, count, states ("4;5"); total_num and approveHistoryList of the user's decisions, the latest first. */
    private JSONObject getApproveHistoryList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<String> states = CourseEndpoints.ids(request.text("states"));
        List<JSONObject> mine = new ArrayList<>();
        for (Model.Approval approval : model.approvals) {
            if (approval.approverId.equals(request.session.user.id) && states.contains(approval.fields.getString("approved"))) {
                mine.add(approval.fields);
            }
        }
        return Views.pageAnswer("approveHistoryList", mine, request.body.optInt("offset"), request.body.optInt("count"));
    }

    /** token, historyIds (each followed by ";"): the user's records go. 2 an id that is not one of his, 3 not signed in. */
    private JSONObject deleteApproveHistory(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        List<Model.Approval> doomed = new ArrayList<>();
        for (String id : CourseEndpoints.ids(request.text("historyIds"))) {
            Model.Approval found = null;
            for (Model.Approval approval : model.approvals) {
                found = approval.id.equals(id) && approval.approverId.equals(request.session.user.id) ? approval : found;
            }
            if (found == null) {
                return Server.answer(2, "no record " + id);
            }
            doomed.add(found);
        }
        if (doomed.isEmpty()) {
            return Server.answer(2, "historyIds is required");
        }
        model.approvals.removeAll(doomed);
        return Server.answer(1, "records deleted");
    }
}
