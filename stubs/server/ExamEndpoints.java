// Stand-in for the app's HTTP server, which is not served: the exam endpoints (exams, papers, answers, attempts, ranking, clock) and the question bank.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's exams are those of the courses he joined and of his study plans. An official paper
 * (paper_type "1") takes one of the exam's attempts and may only be had between the exam's start and
 * end; mock papers ("0") are unlimited. exam_type "0" allows both, "1" official only, "2" mock only.
 */
final class ExamEndpoints {

    private final Model model;
    private final Views views;

    ExamEndpoints(Server server) {
        this.model = server.model;
        this.views = server.views;
    }

    void register(Map<String, Server.Endpoint> endpoints) {
        endpoints.put("getExam", this::getExam);
        endpoints.put("getUserExamList", this::getUserExamList);
        endpoints.put("getPaper", this::getPaper);
        endpoints.put("uploadAnswer", this::uploadAnswer);
        endpoints.put("getExamLog", this::getExamLog);
        endpoints.put("getExamRanklist", this::getExamRanklist);
        endpoints.put("getCurrentTime", this::getCurrentTime);
        endpoints.put("getExercises", this::getExercises);
    }

    /** token; examScoreList [{exam_id, exam_score (best official, "" before any), exam_state (1 passed, 2 not), exam_remain_num}]; 2 not signed in. */
    private JSONObject getExam(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(2, "not signed in");
        }
        Model.User user = request.session.user;
        JSONArray list = new JSONArray();
        for (Model.Exam exam : model.examsOf(request.session)) {
            int best = model.bestScore(user, exam);
            JSONObject item = new JSONObject();
            item.put("exam_id", exam.id);
            item.put("exam_score", best < 0 ? "" : String.valueOf(best));
            item.put("exam_state", best >= Views.number(exam.fields.optString("exam_pass_score")) ? 1 : 2);
            item.put("exam_remain_num", model.remainingAttempts(user, exam));
            list.put(item);
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("examScoreList", list);
        return answer;
    }

    /** token; examList of the user's exams. */
    private JSONObject getUserExamList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        JSONArray list = new JSONArray();
        for (Model.Exam exam : model.examsOf(request.session)) {
            list.put(views.exam(exam, request.session.user));
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("examList", list);
        return answer;
    }

    /**
     * token, exam_id, paper_type; issues a paper: paper_id, paper_name, start_time and questionList
     * (each with its answer key, score and realoption, the options' order). 3 not signed in, 4 no
     * such exam for the user or the paper type not allowed now, 5 no official attempts left.
     */
    private JSONObject getPaper(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        Model.Exam exam = model.exam(request.text("exam_id"));
        String type = request.text("paper_type");
        if (exam == null || !model.examsOf(request.session).contains(exam)) {
            return Server.answer(4, "no such exam");
        }
        String examType = exam.fields.optString("exam_type");
        String now = Model.time(System.currentTimeMillis());
        boolean open = now.compareTo(exam.fields.optString("exam_start_time")) >= 0
                && now.compareTo(exam.fields.optString("exam_end_time")) <= 0;
        if (type.equals("1") && (examType.equals("2") || !open) || type.equals("0") && examType.equals("1")
                || !type.equals("1") && !type.equals("0")) {
            return Server.answer(4, "no such paper for this exam now");
        }
        if (type.equals("1") && model.remainingAttempts(request.session.user, exam) == 0) {
            return Server.answer(5, "no attempts left");
        }
        Model.Paper paper = new Model.Paper();
        paper.id = model.newId("pa");
        paper.exam = exam;
        paper.user = request.session.user;
        paper.type = type;
        paper.start = System.currentTimeMillis();
        model.papers.add(paper);
        JSONArray questions = new JSONArray();
        for (int i = 0; i < exam.questions.length(); i++) {
            JSONObject question = new JSONObject(exam.questions.getJSONObject(i).toString());
            int options = question.getString("type").equals("3") ? 2 : question.getString("question").split("\n").length - 1;
            question.put("realoption", "ABCDEF".substring(0, Math.min(6, options)));
            questions.put(question);
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("paper_id", paper.id);
        answer.put("paper_name", exam.fields.optString("exam_name"));
        answer.put("start_time", Model.time(paper.start));
        answer.put("questionList", questions);
        return answer;
    }

    /**
     * token, exam_id, paper_id (empty: the user's latest open paper of the exam and paper_type),
     * paper_type, answerList [{question_id, answer (option letters)}]; scores the answers against the
     * key and keeps the attempt: {score}. 3 not signed in, 4 no such open paper.
     */
    private JSONObject uploadAnswer(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        Model.Exam exam = model.exam(request.text("exam_id"));
        String paperId = request.text("paper_id");
        Model.Paper paper = null;
        for (Model.Paper candidate : model.papers) {
            if (candidate.user == request.session.user && candidate.exam == exam && candidate.handedIn == 0
                    && (paperId.isEmpty() ? candidate.type.equals(request.text("paper_type")) : candidate.id.equals(paperId))) {
                paper = candidate;
            }
        }
        if (paper == null) {
            return Server.answer(4, "no such paper");
        }
        JSONArray given = request.body.optJSONArray("answerList");
        int score = 0;
        for (int i = 0; i < exam.questions.length(); i++) {
            JSONObject question = exam.questions.getJSONObject(i);
            for (int j = 0; given != null && j < given.length(); j++) {
                JSONObject answer = given.getJSONObject(j);
                if (answer.optString("question_id").equals(question.getString("question_id"))
                        && letters(answer.optString("answer")).equals(letters(question.getString("answer")))) {
                    score += Views.number(question.getString("score"));
                }
            }
        }
        paper.score = score;
        paper.handedIn = System.currentTimeMillis();
        JSONObject answer = Server.answer(1, "answers scored");
        answer.put("score", String.valueOf(score));
        return answer;
    }

    /** Option letters in order, without repeats or separators: "c,a" gives "AC". */
    private static String letters(String answer) {
        char[] chars = answer.toUpperCase().replaceAll("[^A-F]", "").toCharArray();
        Arrays.sort(chars);
        return new String(chars).replaceAll("(.)\\1+", "$1");
    }

    /** token, exam_id; examLoglist of the user's handed-in papers, the latest first; 4 no such exam. */
    private JSONObject getExamLog(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Exam exam = model.exam(request.text("exam_id"));
        if (exam == null) {
            return Server.answer(4, "no such exam");
        }
        JSONArray list = new JSONArray();
        for (int i = model.papers.size() - 1; i >= 0; i--) {
            Model.Paper paper = model.papers.get(i);
            if (paper.user == request.session.user && paper.exam == exam && paper.handedIn > 0) {
                JSONObject item = new JSONObject();
                item.put("exam_type", paper.type);
                item.put("exam_score", String.valueOf(paper.score));
                item.put("exam_time", String.valueOf((paper.handedIn - paper.start) / 1000));
                item.put("paper_id", paper.id);
                item.put("exam_starttime", Model.time(paper.start));
                list.put(item);
            }
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("examLoglist", list);
        return answer;
    }

    /** token, exam_id; ranklist of every user's best official paper: higher score, then less time, then earlier. 4 no such exam. */
    private JSONObject getExamRanklist(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Exam exam = model.exam(request.text("exam_id"));
        if (exam == null) {
            return Server.answer(4, "no such exam");
        }
        List<Model.Paper> best = new ArrayList<>();
        for (Model.Paper paper : model.papers) {
            if (paper.exam == exam && paper.type.equals("1") && paper.handedIn > 0) {
                Model.Paper kept = null;
                for (Model.Paper other : best) {
                    kept = other.user == paper.user ? other : kept;
                }
                if (kept == null || before(paper, kept)) {
                    best.remove(kept);
                    best.add(paper);
                }
            }
        }
        best.sort((left, right) -> before(left, right) ? -1 : before(right, left) ? 1 : 0);
        JSONArray list = new JSONArray();
        for (Model.Paper paper : best) {
            JSONObject item = new JSONObject();
            item.put("ranking", list.length() + 1);
            item.put("name", Model.displayName(paper.user));
            item.put("score", String.valueOf(paper.score));
            item.put("exam_time", String.valueOf((paper.handedIn - paper.start) / 1000));
            item.put("finish_time", Model.time(paper.handedIn));
            list.put(item);
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("ranklist", list);
        return answer;
    }

    /** Whether the paper ranks before the other. */
    private static boolean before(Model.Paper paper, Model.Paper other) {
        long time = paper.handedIn - paper.start;
        long otherTime = other.handedIn - other.start;
        return paper.score != other.score ? paper.score > other.score
                : time != otherTime ? time < otherTime : paper.handedIn < other.handedIn;
    }

    /** token; current_time, the server's clock. */
    private JSONObject getCurrentTime(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("current_time", Model.time(System.currentTimeMillis()));
        return answer;
    }

    /**
     * token, keyword, offset, count, type (0 all, 1 single, 2 multiple, 3 true/false); searches the
     * practice questions of the courses the user can see on the platform: total_num and question_list.
     */
    private JSONObject getExercises(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        int type = request.body.optInt("type");
        List<JSONObject> found = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (!course.sysId.equals(request.session.sysId) || !model.canSee(course, request.session)) {
                continue;
            }
            for (JSONObject practice : course.practices) {
                JSONArray questions = practice.getJSONArray("questions");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject question = questions.getJSONObject(i);
                    if ((type == 0 || question.getString("type").equals(String.valueOf(type)))
                            && question.getString("question").contains(request.text("keyword"))) {
                        found.add(question);
                    }
                }
            }
        }
        return Views.pageAnswer("question_list", found, request.body.optInt("offset"), request.body.optInt("count"));
    }
}
