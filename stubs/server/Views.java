// Stand-in for the app's HTTP server, which is not served: the JSON shapes of courses, materials, exams and plans that several endpoints share.
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the objects the app's parsers read, from the model and for one user. */
final class Views {

    private final Server server;
    private final Model model;

    Views(Server server, Model model) {
        this.server = server;
        this.model = model;
    }

    /** The public address of a stored file ("" for no file). */
    String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : server.url() + "files/" + name;
    }

    /** The base URL of a platform: the server's address and the platform's path. */
    String base(String sysId) {
        String path = model.platforms.get(sysId).path;
        return server.url() + (path.isEmpty() ? "" : path + "/");
    }

    /** Where the app downloads a course's file; it appends "&token=". */
    String downloadUrl(Model.Course course, String file) {
        return base(course.sysId) + "servlet/app/download?id=" + file;
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A whole number in text, 0 when there is none. */
    static int number(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A class-hour count without a needless ".0". */
    static String hours(double hours) {
        return hours == Math.floor(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    /** size items from offset on; size 0 or less means all of them. */
    static List<JSONObject> page(List<JSONObject> items, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = size <= 0 ? items.size() : Math.min(from + size, items.size());
        return new ArrayList<>(items.subList(from, to));
    }

    /** {result 1, total_num, key: the page}. */
    static JSONObject pageAnswer(String key, List<JSONObject> items, int offset, int size) throws JSONException {
        JSONObject answer = Server.answer(1, "ok");
        answer.put("total_num", items.size());
        answer.put(key, new JSONArray(page(items, offset, size)));
        return answer;
    }

    /** The course's own keys and those that follow from the state, for this user. */
    JSONObject course(Model.Course course, Model.User user) throws JSONException {
        JSONObject item = new JSONObject(course.fields.toString());
        Model.Teacher teacher = model.teacher(course.teacherId);
        item.put("teacher_id", course.teacherId);
        item.put("course_teacher", teacher == null ? "" : teacher.info.optString("teacher_name"));
        item.put("course_url", course.id);
        item.put("course_ifBuy", course.buyers.contains(user.id) ? "1" : "0");
        item.put("course_ifCollect", user.collections.contains(course.id) ? "1" : "0");
        item.put("course_user_num", String.valueOf(course.buyers.size()));
        double total = 0;
        double passed = 0;
        for (Model.Material material : course.materials) {
            double classNum = number(material.classNum);
            total += classNum;
            passed += Model.finished(user, material) ? classNum : 0;
        }
        item.put("course_totalClassNum", hours(total));
        item.put("course_passClassNum", hours(passed));
        JSONArray practices = new JSONArray();
        for (JSONObject practice : course.practices) {
            practices.put(practice(course, practice));
        }
        item.put("practice_num", String.valueOf(practices.length()));
        item.put("practice_list", practices);
        return item;
    }

    List<JSONObject> courses(List<Model.Course> courses, Model.User user) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (Model.Course course : courses) {
            items.add(course(course, user));
        }
        return items;
    }

    /** A practice as the course's practice_list has it; its package is the questions JSON at practice_url. */
    JSONObject practice(Model.Course course, JSONObject practice) throws JSONException {
        String file = practice.getString("practice_id") + ".json";
        JSONObject item = new JSONObject();
        item.put("practice_id", practice.getString("practice_id"));
        item.put("practice_name", practice.getString("practice_name"));
        item.put("practice_num", String.valueOf(practice.getJSONArray("questions").length()));
        item.put("practice_md5", md5(model.files.get(file).bytes));
        item.put("practice_url", downloadUrl(course, file));
        item.put("practice_version", practice.getString("practice_version"));
        item.put("knowledge_point_id", practice.getString("knowledge_point_id"));
        return item;
    }

    JSONObject material(Model.Course course, Model.Material material) throws JSONException {
        byte[] bytes = model.files.get(material.file).bytes;
        JSONObject item = new JSONObject();
        item.put("material_id", material.id);
        item.put("material_name", material.name);
        item.put("material_type", material.type);
        item.put("material_url", fileUrl(material.file));
        item.put("material_download_url", downloadUrl(course, material.file));
        item.put("material_md5", md5(bytes));
        item.put("material_version", String.valueOf(material.version));
        item.put("material_size", bytes.length < 1 << 20 ? String.format(Locale.ROOT, "%.1fKB", bytes.length / 1024.0)
                : String.format(Locale.ROOT, "%.1fMB", bytes.length / 1048576.0));
        item.put("material_classNum", material.classNum);
        item.put("material_leastTime", String.valueOf(material.leastTime));
        item.put("vedio_totalTime", String.valueOf(material.duration));
        item.put("knowledge_point_id", material.knowledgePointId);
        item.put("file_id", material.file);
        item.put("screenshot", "");
        return item;
    }

    /** Full mark of an exam: the sum of its questions' scores. */
    static int fullMark(Model.Exam exam) throws JSONException {
        int mark = 0;
        for (int i = 0; i < exam.questions.length(); i++) {
            mark += number(exam.questions.getJSONObject(i).getString("score"));
        }
        return mark;
    }

    /** The exam's keys with the user's attempts left and best official score ("" before any). */
    JSONObject exam(Model.Exam exam, Model.User user) throws JSONException {
        JSONObject item = new JSONObject(exam.fields.toString());
        item.remove("attempts");
        item.remove("courseId");
        Model.Course course = model.course(exam.courseId);
        Model.Teacher teacher = course == null ? null : model.teacher(course.teacherId);
        int best = model.bestScore(user, exam);
        item.put("exam_question_num", String.valueOf(exam.questions.length()));
        item.put("exam_score", String.valueOf(fullMark(exam)));
        item.put("exam_remain_num", String.valueOf(model.remainingAttempts(user, exam)));
        item.put("exam_highestScore", best < 0 ? "" : String.valueOf(best));
        item.put("exam_courseId", exam.courseId);
        item.put("examCourseName", course == null ? "" : course.fields.optString("course_name"));
        item.put("course_teacher", teacher == null ? "" : teacher.info.optString("teacher_name"));
        return item;
    }

    /** The share of the plan's class hours the user finished, 0 to 1. */
    double planProgress(Model.Plan plan, Model.User user) {
        double total = 0;
        double done = 0;
        for (String courseId : plan.courses) {
            Model.Course course = model.course(courseId);
            for (Model.Material material : course == null ? new ArrayList<Model.Material>() : course.materials) {
                total += number(material.classNum);
                done += Model.finished(user, material) ? number(material.classNum) : 0;
            }
        }
        return total == 0 ? 0 : done / total;
    }

    /**
     * The plan's keys with the user's log: completed_progress, the finished class hours and exams,
     * finishDate (ms, set the first time all hours are done and, where ifFinishExam is "1", every
     * exam passed) and ranking among the plan's users by progress, earlier finishers first.
     */
    JSONObject plan(Model.Plan plan, Model.User user) throws JSONException {
        double progress = planProgress(plan, user);
        int passedExams = 0;
        for (String examId : plan.exams) {
            Model.Exam exam = model.exam(examId);
            passedExams += exam != null && model.bestScore(user, exam) >= number(exam.fields.optString("exam_pass_score")) ? 1 : 0;
        }
        boolean examsDone = !plan.fields.optString("ifFinishExam").equals("1") || passedExams == plan.exams.size();
        if (progress >= 1 && examsDone && !plan.finished.containsKey(user.id)) {
            plan.finished.put(user.id, System.currentTimeMillis());
        }
        int ranking = 1;
        for (String otherId : plan.users) {
            Model.User other = model.users.get(otherId);
            double otherProgress = other == null || other == user ? -1 : planProgress(plan, other);
            Long mine = plan.finished.get(user.id);
            Long theirs = plan.finished.get(otherId);
            if (otherProgress > progress || otherProgress == progress && theirs != null && (mine == null || theirs < mine)) {
                ranking++;
            }
        }
        double hours = 0;
        for (String courseId : plan.courses) {
            Model.Course course = model.course(courseId);
            for (Model.Material material : course == null ? new ArrayList<Model.Material>() : course.materials) {
                hours += Model.finished(user, material) ? number(material.classNum) : 0;
            }
        }
        JSONObject item = new JSONObject(plan.fields.toString());
        item.put("studyPlan_Log_id", plan.id + "-" + user.id);
        item.put("completed_progress", String.format(Locale.ROOT, "%.2f", progress));
        item.put("finishPeriodNum", hours(hours));
        item.put("finished_examNum", String.valueOf(passedExams));
        item.put("finishDate", plan.finished.containsKey(user.id) ? String.valueOf(plan.finished.get(user.id)) : "");
        item.put("ranking", String.valueOf(ranking));
        return item;
    }
}
