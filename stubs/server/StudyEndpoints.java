// Stand-in for the app's HTTP server, which is not served: the study endpoints (sync of study time and answers, plans, messages, help, feedback, logs, boot pictures).
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints that need a token answer 2 when none is given, 3 when it is unknown or no longer valid. */
final class StudyEndpoints {

    private final Model model;
    private final Views views;

    StudyEndpoints(Server server) {
        this.model = server.model;
        this.views = server.views;
    }

    void register(Map<String, Server.Endpoint> endpoints) {
        endpoints.put("fetchSyncData", this::fetchSyncData);
        endpoints.put("pullSyncData", this::pullSyncData);
        endpoints.put("syncDownByCourse", this::syncDownByCourse);
        endpoints.put("submitSyncData", this::submitSyncData);
        endpoints.put("submitToken", this::submitToken);
        endpoints.put("uploadExceptionLog", this::uploadExceptionLog);
        endpoints.put("getBootConfig", this::getBootConfig);
        endpoints.put("getStudyPlanLogByUser", this::getStudyPlanLogByUser);
        endpoints.put("getStudyPlanLogById", this::getStudyPlanLogById);
        endpoints.put("getSystemMessage", this::getSystemMessage);
        endpoints.put("setMessageState", this::setMessageState);
        endpoints.put("getHelpDocument", this::getHelpDocument);
        endpoints.put("saveSuggestion", this::saveSuggestion);
        endpoints.put("getSuggestionList", this::getSuggestionList);
    }

    /** token; every study record and question state of the user. */
    private JSONObject fetchSyncData(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        return syncAnswer(request.session.user, -1, null, null);
    }

    /** token, update_time (ms, "0" for none); the records and states the server changed after it. */
    private JSONObject pullSyncData(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        long since;
        try {
            since = Long.parseLong(request.text("update_time"));
        } catch (NumberFormatException e) {
            return Server.answer(2, "update_time is no number");
        }
        return syncAnswer(request.session.user, since, null, null);
    }

    /** token, courseId; the records of the course's materials and the states of its practice and exam questions. 2 no such course. */
    private JSONObject syncDownByCourse(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Course course = model.course(request.text("courseId"));
        if (course == null) {
            return Server.answer(2, "no such course");
        }
        Set<String> materials = new HashSet<>();
        for (Model.Material material : course.materials) {
            materials.add(material.id);
        }
        Set<String> questions = new HashSet<>();
        List<JSONArray> lists = new ArrayList<>();
        for (JSONObject practice : course.practices) {
            lists.add(practice.getJSONArray("questions"));
        }
        for (Model.Exam exam : model.exams) {
            if (exam.courseId.equals(course.id)) {
                lists.add(exam.questions);
            }
        }
        for (JSONArray list : lists) {
            for (int i = 0; i < list.length(); i++) {
                questions.add(list.getJSONObject(i).getString("question_id"));
            }
        }
        return syncAnswer(request.session.user, -1, materials, questions);
    }

    /**
     * {result, update_time (now, ms), material_List [{material_id, iffinished, totalTime, studyProgress,
     * update_time}], question_List [{question_id, collectionState, answerState, selectedIndex}]} of the
     * records changed after since and among the given ids (null for all).
     */
    private JSONObject syncAnswer(Model.User user, long since, Set<String> materialIds, Set<String> questionIds)
            throws JSONException {
        JSONArray materials = new JSONArray();
        for (Map.Entry<String, Model.StudyRecord> entry : user.study.entrySet()) {
            Model.StudyRecord record = entry.getValue();
            Model.Course course = model.courseOfMaterial(entry.getKey());
            if (record.changed > since && (materialIds == null || materialIds.contains(entry.getKey())) && course != null) {
                boolean finished = false;
                for (Model.Material material : course.materials) {
                    finished |= material.id.equals(entry.getKey()) && Model.finished(user, material);
                }
                JSONObject item = new JSONObject();
                item.put("material_id", entry.getKey());
                item.put("iffinished", finished ? "1" : "0");
                item.put("totalTime", String.valueOf(record.totalTime));
                item.put("studyProgress", record.studyProgress);
                item.put("update_time", record.updateTime);
                materials.put(item);
            }
        }
        JSONArray questions = new JSONArray();
        for (Map.Entry<String, Model.QuestionState> entry : user.questions.entrySet()) {
            Model.QuestionState state = entry.getValue();
            if (state.changed > since && (questionIds == null || questionIds.contains(entry.getKey()))) {
                JSONObject item = new JSONObject();
                item.put("question_id", entry.getKey());
                item.put("collectionState", state.collectionState);
                item.put("answerState", state.answerState);
                item.put("selectedIndex", state.selectedIndex);
                questions.put(item);
            }
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("update_time", String.valueOf(System.currentTimeMillis()));
        answer.put("material_List", materials);
        answer.put("question_List", questions);
        return answer;
    }

    /**
     * token, question_List [{question_id, collectionState, answerState, selectedIndex}], material_List
     * [{material_id, update_time, recordTime (s since the last submit), studyProgress}]: recordTime is
     * added to the material's total time; progress, update time and question states are kept.
     * Unknown materials are left out.
     */
    private JSONObject submitSyncData(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.User user = request.session.user;
        long now = System.currentTimeMillis();
        JSONArray materials = request.body.optJSONArray("material_List");
        for (int i = 0; materials != null && i < materials.length(); i++) {
            JSONObject item = materials.getJSONObject(i);
            String id = item.optString("material_id");
            if (model.courseOfMaterial(id) == null) {
                continue;
            }
            Model.StudyRecord record = user.study.computeIfAbsent(id, key -> new Model.StudyRecord());
            record.totalTime += Math.max(0, Views.number(item.optString("recordTime", "0")));
            record.studyProgress = item.optString("studyProgress", record.studyProgress);
            record.updateTime = item.optString("update_time", String.valueOf(now));
            record.changed = now;
        }
        JSONArray questions = request.body.optJSONArray("question_List");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject item = questions.getJSONObject(i);
            Model.QuestionState state = user.questions.computeIfAbsent(item.optString("question_id"), key -> new Model.QuestionState());
            state.collectionState = item.optString("collectionState", "0");
            state.answerState = item.optString("answerState", "0");
            state.selectedIndex = item.optString("selectedIndex", "0");
            state.changed = now;
        }
        return Server.answer(1, "study data saved");
    }

    /** token; 1 when the server issued it and it is live, else 3. */
    private JSONObject submitToken(Request request) throws JSONException {
        return request.session == null ? Server.answer(3, "unknown token") : Server.answer(1, "token known");
    }

    /** token (optional), log: the log's text is kept; 2 when it is empty. */
    private JSONObject uploadExceptionLog(Request request) throws JSONException {
        if (request.text("log").isEmpty()) {
            return Server.answer(2, "log is required");
        }
        model.exceptionLogs.add(request.text("log"));
        return Server.answer(1, "log kept");
    }

    /** token (optional); version and items [{id, name (a splash picture's URL)}] of the request's platform. */
    private JSONObject getBootConfig(Request request) throws JSONException {
        JSONArray items = new JSONArray();
        for (String picture : request.platform.bootPictures) {
            items.put(new JSONObject().put("id", items.length() + 1).put("name", views.fileUrl(picture)));
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("version", request.platform.bootVersion);
        answer.put("items", items);
        return answer;
    }

    /** token; log_list of the user's study plans on the platform. */
    private JSONObject getStudyPlanLogByUser(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        JSONArray list = new JSONArray();
        for (Model.Plan plan : model.plans) {
            if (plan.sysId.equals(request.session.sysId) && plan.users.contains(request.session.user.id)) {
                list.put(views.plan(plan, request.session.user));
            }
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("log_list", list);
        return answer;
    }

    /** token, planId; the plan's keys with the user's log, exam_list and course_list. 2 no such plan of the user. */
    private JSONObject getStudyPlanLogById(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.User user = request.session.user;
        for (Model.Plan plan : model.plans) {
            if (plan.id.equals(request.text("planId")) && plan.users.contains(user.id)) {
                JSONObject answer = views.plan(plan, user);
                JSONArray exams = new JSONArray();
                for (String examId : plan.exams) {
                    exams.put(views.exam(model.exam(examId), user));
                }
                List<Model.Course> courses = new ArrayList<>();
                for (String courseId : plan.courses) {
                    courses.add(model.course(courseId));
                }
                answer.put("exam_list", exams);
                answer.put("course_list", new JSONArray(views.courses(courses, user)));
                answer.put("retCode", 1);
                answer.put("result", 1);
                return answer;
            }
        }
        return Server.answer(2, "no such plan");
    }

    /**
     * token, firstPage (page number from 0), pageNum (page size, 0 for all); answers total_num and
     * message_list of the user's messages, state "true" once read.
     */
    private JSONObject getSystemMessage(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.User user = request.session.user;
        List<JSONObject> mine = new ArrayList<>();
        for (Model.Message message : model.messages) {
            if (message.users.contains(user.id)) {
                JSONObject item = new JSONObject(message.fields.toString());
                item.put("state", message.readers.contains(user.id) ? "true" : "false");
                mine.add(item);
            }
        }
        int size = request.body.optInt("pageNum", 0);
        return Views.pageAnswer("message_list", mine, request.body.optInt("firstPage", 0) * size, size);
    }

    /** token, message_id, status ("true" read, else unread); 4 when the user has no such message. */
    private JSONObject setMessageState(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        String messageId = request.text("message_id");
        if (messageId.isEmpty()) {
            return Server.answer(2, "message_id is required");
        }
        Model.User user = request.session.user;
        for (Model.Message message : model.messages) {
            if (message.id.equals(messageId) && message.users.contains(user.id)) {
                if (request.text("status").equals("true")) {
                    message.readers.add(user.id);
                } else {
                    message.readers.remove(user.id);
                }
                return Server.answer(1, "state saved");
            }
        }
        return Server.answer(4, "no such message");
    }

    /** token (optional); helpList [{name, helps [{question, answer}]}]. */
    private JSONObject getHelpDocument(Request request) throws JSONException {
        JSONObject answer = Server.answer(1, "ok");
        answer.put("helpList", model.help);
        return answer;
    }

    /** token, type (1 course, 2 exam, 3 practice, 4 other), suggestion, picture; 2 another type or no text. */
    private JSONObject saveSuggestion(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        int type = request.body.optInt("type");
        if (type < 1 || type > 4 || request.text("suggestion").trim().isEmpty()) {
            return Server.answer(2, "type 1 to 4 and suggestion are required");
        }
        JSONObject suggestion = new JSONObject();
        suggestion.put("type", type);
        suggestion.put("suggestion", request.text("suggestion").trim());
        suggestion.put("picture", request.text("picture"));
        suggestion.put("reply", "");
        request.session.user.suggestions.add(0, suggestion);
        return Server.answer(1, "suggestion saved");
    }

    /** token, offset, count; suggestionList of the user's feedback, the latest first. */
    private JSONObject getSuggestionList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        return Views.pageAnswer("suggestionList", request.session.user.suggestions,
                request.body.optInt("offset"), request.body.optInt("count"));
    }
}
