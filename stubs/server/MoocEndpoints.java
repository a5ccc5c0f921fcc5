// Stand-in for the app's HTTP server, which is not served: the course and message endpoints that api.MoocApi calls.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Every endpoint here needs a token: 2 when none is given, 3 when it is unknown or no longer valid. */
final class MoocEndpoints {

    private final Model model;

    MoocEndpoints(Model model) {
        this.model = model;
    }

    void register(Map<String, Server.Endpoint> endpoints) {
        endpoints.put("getSystemMessage", this::getSystemMessage);
        endpoints.put("setMessageState", this::setMessageState);
        endpoints.put("saveTeacherLessonOrd", this::saveTeacherLessonOrd);
        endpoints.put("GetUserCourseList2", this::getUserCourseList2);
    }

    /**
     * token, firstPage (page number from 0), pageNum (page size, 0 for all); answers total_num and
     * message_list of the user's messages, state "true" once read.
     */
    private JSONObject getSystemMessage(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        Model.User user = model.sessions.get(token).user;
        List<JSONObject> mine = new ArrayList<>();
        for (Model.Message message : model.messages) {
            if (message.users.contains(user.id)) {
                JSONObject item = new JSONObject(message.fields.toString());
                item.put("state", message.readers.contains(user.id) ? "true" : "false");
                mine.add(item);
            }
        }
        int size = request.body.optInt("pageNum", 0);
        JSONObject answer = Server.answer(1, "ok");
        answer.put("total_num", mine.size());
        answer.put("message_list", new JSONArray(page(mine, request.body.optInt("firstPage", 0) * size, size)));
        return answer;
    }

    /** token, message_id, status ("true" read, else unread); 4 when the user has no such message. */
    private JSONObject setMessageState(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        String messageId = request.text("message_id");
        if (messageId.isEmpty()) {
            return Server.answer(2, "message_id is required");
        }
        Model.User user = model.sessions.get(token).user;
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

    /**
     * token, course_id, materialist[{material_id, ord}]: the course's teacher sets the order of its
     * materials. 2 token, course_id or a known material_id missing; 3 no such user; 4 not the
     * course's teacher; 5 no such course.
     */
    private JSONObject saveTeacherLessonOrd(Request request) throws JSONException {
        String token = request.text("token");
        String courseId = request.text("course_id");
        if (token.isEmpty() || courseId.isEmpty()) {
            return Server.answer(2, "token and course_id are required");
        }
        if (model.tokenCode(token) != 1) {
            return Server.answer(3, "no such user");
        }
        Model.Course course = model.course(courseId);
        if (course == null) {
            return Server.answer(5, "no such course");
        }
        if (!course.teacherId.equals(model.sessions.get(token).user.id)) {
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
                if (candidate.id.equals(item.optString("material_id"))) {
                    material = candidate;
                }
            }
            if (material == null) {
                return Server.answer(2, "no material " + item.optString("material_id") + " in this course");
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
     * token, firstSize (offset), pageSize (0 for all); answers total_num and courseList of the courses
     * the user has on the token's platform, each with practice_list.
     */
    private JSONObject getUserCourseList2(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        Model.Session session = model.sessions.get(token);
        List<JSONObject> mine = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (course.sysId.equals(session.sysId) && course.buyers.contains(session.user.id)) {
                mine.add(courseJson(course, session.user));
            }
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("total_num", mine.size());
        answer.put("courseList", new JSONArray(page(mine, request.body.optInt("firstSize", 0), request.body.optInt("pageSize", 0))));
        return answer;
    }

    /** The course's own keys, with the keys that follow from the state. */
    private JSONObject courseJson(Model.Course course, Model.User user) throws JSONException {
        JSONObject item = new JSONObject(course.fields.toString());
        item.put("teacher_id", course.teacherId);
        item.put("course_ifBuy", course.buyers.contains(user.id) ? "1" : "0");
        item.put("course_user_num", String.valueOf(course.buyers.size()));
        item.put("course_totalClassNum", String.valueOf(course.materials.size()));
        JSONArray practices = item.optJSONArray("practice_list");
        item.put("practice_num", String.valueOf(practices == null ? 0 : practices.length()));
        return item;
    }

    /** size items from offset on; size 0 or less means all of them. */
    private static List<JSONObject> page(List<JSONObject> items, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = size <= 0 ? items.size() : Math.min(from + size, items.size());
        return items.subList(from, to);
    }
}
