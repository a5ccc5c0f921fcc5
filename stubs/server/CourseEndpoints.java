// Stand-in for the app's HTTP server, which is not served: the course endpoints (lists, home page, detail, buying, collections, history, comments, tags).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every endpoint here needs a token: 2 when none is given, 3 when it is unknown or no longer valid,
 * unless its comment says otherwise. The lists show the courses of the token's platform that are on
 * the shelf and open to all; a course's price is its course_score in points.
 */
final class CourseEndpoints {

    private final Model model;
    private final Views views;

    CourseEndpoints(Server server) {
        this.model = server.model;
        this.views = server.views;
    }

    void register(Map<String, Server.Endpoint> endpoints) {
        endpoints.put("getCourseById", this::getCourseById);
        endpoints.put("getCourseDetail", this::getCourseDetail);
        endpoints.put("buyCourse", this::buyCourse);
        endpoints.put("changeUserCollectionCourses", this::changeUserCollectionCourses);
        endpoints.put("getUserCollectionCourses", this::getUserCollectionCourses);
        endpoints.put("getUserCoursesHistory", this::getUserCoursesHistory);
        endpoints.put("getCourseComments", this::getCourseComments);
        endpoints.put("addCourseComment", this::addCourseComment);
        endpoints.put("deleteCourseComment", this::deleteCourseComment);
        endpoints.put("getCourseTags", this::getCourseTags);
        endpoints.put("getCourseListByOrder", this::getCourseListByOrder);
        endpoints.put("getCourseListByTagId", this::getCourseListByTagId);
        endpoints.put("getCourseListByName", this::getCourseListByName);
        endpoints.put("getWelcomePageData", this::getWelcomePageData);
        endpoints.put("getWelcomePageWithType", this::getWelcomePageData);
        endpoints.put("getCarousel", this::getCarousel);
        endpoints.put("getUserCourseList", this::getUserCourseList);
        endpoints.put("GetUserCourseList2", this::getUserCourseList2);
        endpoints.put("getCoursesHasPractice", this::getCoursesHasPractice);
        endpoints.put("getBuyedCoursesHasPractice", this::getBuyedCoursesHasPractice);
        endpoints.put("getUserSecretCourseList", this::getUserSecretCourseList);
    }

    /** token, courseId; answers the course's keys at the top level; 4 when the user cannot see such a course. */
    private JSONObject getCourseById(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Course course = model.course(request.text("courseId"));
        if (course == null || !model.canSee(course, request.session)) {
            return Server.answer(4, "no such course");
        }
        JSONObject answer = views.course(course, request.session.user);
        answer.put("retCode", 1);
        answer.put("result", 1);
        return answer;
    }

    /**
     * token, courseId; answers examList, materialList (in the course's order) and practiceList, and
     * records the course first in the user's history. 2 token or course id missing, 3 token
     * unknown, 4 no such course for this user.
     */
    private JSONObject getCourseDetail(Request request) throws JSONException {
        if (request.session == null || request.text("courseId").isEmpty()) {
            return request.session == null ? Server.notSignedIn(request) : Server.answer(2, "courseId is required");
        }
        Model.User user = request.session.user;
        Model.Course course = model.course(request.text("courseId"));
        if (course == null || !model.canSee(course, request.session)) {
            return Server.answer(4, "no such course");
        }
        user.history.remove(course.id);
        user.history.add(0, course.id);
        JSONArray exams = new JSONArray();
        for (Model.Exam exam : model.exams) {
            if (exam.courseId.equals(course.id)) {
                exams.put(views.exam(exam, user));
            }
        }
        JSONArray materials = new JSONArray();
        for (Model.Material material : course.materials) {
            materials.put(views.material(course, material));
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("examList", exams);
        answer.put("materialList", materials);
        answer.put("practiceList", views.course(course, user).getJSONArray("practice_list"));
        return answer;
    }

    /**
     * token, courseId: the user joins the course, paying its course_score from his points (a course
     * of 0 points is joined free). 2 too few points or no course on the shelf to buy (nothing
     * changes), 3 not signed in, 4 already bought.
     */
    private JSONObject buyCourse(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        Model.User user = request.session.user;
        Model.Course course = model.course(request.text("courseId"));
        if (course == null || !Model.openTo(course, request.session)) {
            return Server.answer(2, "no such course to buy");
        }
        if (course.buyers.contains(user.id)) {
            return Server.answer(4, "already bought");
        }
        int price = Views.number(course.fields.optString("course_score"));
        int points = Views.number(user.score);
        if (price > points) {
            return Server.answer(2, "too few points");
        }
        user.score = String.valueOf(points - price);
        course.buyers.add(user.id);
        return Server.answer(1, price == 0 ? "joined" : "bought");
    }

    /** token, courseIds (one id, or ids each followed by ";"), state (1 collect, 0 uncollect), remark. 2 an unknown course or state. */
    private JSONObject changeUserCollectionCourses(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        List<String> ids = ids(request.text("courseIds"));
        String state = request.text("state");
        for (String id : ids) {
            if (model.course(id) == null) {
                return Server.answer(2, "no course " + id);
            }
        }
        if (ids.isEmpty() || !state.equals("1") && !state.equals("0")) {
            return Server.answer(2, "courseIds and state 0 or 1 are required");
        }
        List<String> collections = request.session.user.collections;
        for (String id : ids) {
            collections.remove(id);
            if (state.equals("1")) {
                collections.add(0, id);
            }
        }
        return Server.answer(1, "collections saved");
    }

    /** token, offset, count; total_num and courseList of the collected courses, the latest first. */
    private JSONObject getUserCollectionCourses(Request request) throws JSONException {
        return userCourses(request, request.session == null ? null : request.session.user.collections);
    }

    /** token, offset, count; the courses whose detail the user opened, the latest first. */
    private JSONObject getUserCoursesHistory(Request request) throws JSONException {
        return userCourses(request, request.session == null ? null : request.session.user.history);
    }

    private JSONObject userCourses(Request request, List<String> ids) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<Model.Course> courses = new ArrayList<>();
        for (String id : ids) {
            Model.Course course = model.course(id);
            if (course != null && course.sysId.equals(request.session.sysId)) {
                courses.add(course);
            }
        }
        return Views.pageAnswer("courseList", views.courses(courses, request.session.user),
                request.body.optInt("offset"), request.body.optInt("count"));
    }

    /** token, courseId, offset, count; total_num and commentList (comment_date in ms), the latest first; 4 no such course. */
    private JSONObject getCourseComments(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Course course = model.course(request.text("courseId"));
        if (course == null) {
            return Server.answer(4, "no such course");
        }
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject comment : course.comments) {
            Model.User author = model.users.get(comment.getString("user"));
            JSONObject item = new JSONObject();
            item.put("comment_id", comment.getString("comment_id"));
            item.put("comment_author_name", author == null ? "" : Model.displayName(author));
            item.put("comment_author_picture", author == null ? "" : views.fileUrl(author.picture));
            item.put("comment_date", comment.getString("date"));
            item.put("comment_star", comment.getInt("star"));
            item.put("comment_content", comment.getString("content"));
            item.put("is_permisson", author == request.session.user ? "true" : "false");
            comments.add(item);
        }
        return Views.pageAnswer("commentList", comments, request.body.optInt("offset"), request.body.optInt("count"));
    }

    /** token, courseId, comment, rating (1 to 5). 2 no text or a rating out of range, 4 no such course. */
    private JSONObject addCourseComment(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.Course course = model.course(request.text("courseId"));
        if (course == null || !model.canSee(course, request.session)) {
            return Server.answer(4, "no such course");
        }
        int rating = Views.number(request.text("rating"));
        String text = request.text("comment").trim();
        if (text.isEmpty() || rating < 1 || rating > 5) {
            return Server.answer(2, "comment and a rating of 1 to 5 are required");
        }
        JSONObject comment = new JSONObject();
        comment.put("comment_id", model.newId("cm"));
        comment.put("user", request.session.user.id);
        comment.put("star", rating);
        comment.put("content", text);
        comment.put("date", String.valueOf(System.currentTimeMillis()));
        course.comments.add(0, comment);
        return Server.answer(1, "comment saved");
    }

    /** token, commentId. 2 no such comment, 3 not signed in, 4 not the user's comment. */
    private JSONObject deleteCourseComment(Request request) throws JSONException {
        if (request.session == null) {
            return Server.answer(3, "not signed in");
        }
        for (Model.Course course : model.courses) {
            for (JSONObject comment : course.comments) {
                if (comment.getString("comment_id").equals(request.text("commentId"))) {
                    if (!comment.getString("user").equals(request.session.user.id)) {
                        return Server.answer(4, "not your comment");
                    }
                    course.comments.remove(comment);
                    return Server.answer(1, "comment deleted");
                }
            }
        }
        return Server.answer(2, "no such comment");
    }

    /** token; tag_list of the platform, first-level tags with father_id = the platform's sysId. */
    private JSONObject getCourseTags(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        JSONArray list = new JSONArray();
        for (JSONObject tag : model.tags) {
            if (tag.getString("sysId").equals(request.session.sysId)) {
                boolean sons = false;
                for (JSONObject other : model.tags) {
                    sons |= other.getString("father_id").equals(tag.getString("tag_id"));
                }
                JSONObject item = new JSONObject();
                item.put("tag_id", tag.getString("tag_id"));
                item.put("tag_name", tag.getString("tag_name"));
                item.put("father_id", tag.getString("father_id"));
                item.put("hassons", sons ? "1" : "0");
                item.put("picture", "");
                list.put(item);
            }
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("tag_list", list);
        return answer;
    }

    /**
     * token, offset, count, sortDesc, sortField (-1 data order, 0 start time, 1 buyers, 2 price),
     * searchFields (1 name, 2 teacher, 3 either), courseName, teacherName, courseScope (2 every listed
     * course), minScore, maxScore, tagId; total_num and the page of courseList. 2 another courseScope.
     */
    private JSONObject getCourseListByOrder(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        if (request.body.optInt("courseScope") != 2) {
            return Server.answer(2, "unsupported courseScope");
        }
        int fields = request.body.optInt("searchFields", 3);
        String name = request.text("courseName");
        String teacher = request.text("teacherName");
        int min = request.body.optInt("minScore", 0);
        int max = request.body.optInt("maxScore", Integer.MAX_VALUE);
        String tagId = request.text("tagId");
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : listed(request.session)) {
            JSONObject item = views.course(course, request.session.user);
            boolean byName = (fields & 1) != 0 && item.getString("course_name").contains(name);
            boolean byTeacher = (fields & 2) != 0 && item.getString("course_teacher").contains(teacher);
            int price = Views.number(item.optString("course_score"));
            if ((byName || byTeacher) && price >= min && price <= max && (tagId.isEmpty() || hasTag(course, tagId))) {
                found.add(course);
            }
        }
        Comparator<Model.Course> order;
        switch (request.body.optInt("sortField", -1)) {
            case 0: order = Comparator.comparing(course -> course.fields.optString("course_start_time")); break;
            case 1: order = Comparator.comparingInt(course -> course.buyers.size()); break;
            case 2: order = Comparator.comparingInt(course -> Views.number(course.fields.optString("course_score"))); break;
            default: order = null;
        }
        if (order != null) {
            found.sort(request.body.optInt("sortDesc") == 1 ? order.reversed() : order);
        }
        return Views.pageAnswer("courseList", views.courses(found, request.session.user),
                request.body.optInt("offset"), request.body.optInt("count"));
    }

    /** token, tagId; courseList of the listed courses with the tag or one of its descendants. */
    private JSONObject getCourseListByTagId(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : listed(request.session)) {
            if (hasTag(course, request.text("tagId"))) {
                found.add(course);
            }
        }
        return Views.pageAnswer("courseList", views.courses(found, request.session.user), 0, 0);
    }

    /** token, name; courseList of the listed courses whose name contains it (all for ""). */
    private JSONObject getCourseListByName(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : listed(request.session)) {
            if (course.fields.optString("course_name").contains(request.text("name"))) {
                found.add(course);
            }
        }
        return Views.pageAnswer("courseList", views.courses(found, request.session.user), 0, 0);
    }

    /**
     * token, recommendFirst, recommendCount, categoryFirst, categoryCount, courseFirst, courseCount:
     * courseList (most bought first), newCourseList (latest start first), studyPlanList (the user's
     * plans), categoryList (first-level tags) and categoryCourseList (those tags with their courses).
     */
    private JSONObject getWelcomePageData(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        Model.User user = request.session.user;
        List<Model.Course> recommended = listed(request.session);
        recommended.sort(Comparator.comparingInt((Model.Course course) -> course.buyers.size()).reversed());
        List<Model.Course> newest = listed(request.session);
        newest.sort(Comparator.comparing((Model.Course course) -> course.fields.optString("course_start_time")).reversed());
        int courseFirst = Views.number(request.text("courseFirst"));
        int courseCount = Views.number(request.text("courseCount"));
        List<JSONObject> plans = new ArrayList<>();
        for (Model.Plan plan : model.plans) {
            if (plan.sysId.equals(request.session.sysId) && plan.users.contains(user.id)) {
                plans.add(views.plan(plan, user));
            }
        }
        List<JSONObject> categories = new ArrayList<>();
        for (JSONObject tag : model.tags) {
            if (tag.getString("father_id").equals(request.session.sysId)) {
                JSONObject category = new JSONObject();
                category.put("id", tag.getString("tag_id"));
                category.put("name", tag.getString("tag_name"));
                category.put("picture", "");
                categories.add(category);
            }
        }
        categories = Views.page(categories, Views.number(request.text("categoryFirst")), Views.number(request.text("categoryCount")));
        JSONArray groups = new JSONArray();
        for (JSONObject category : categories) {
            List<Model.Course> tagged = new ArrayList<>();
            for (Model.Course course : listed(request.session)) {
                if (hasTag(course, category.getString("id"))) {
                    tagged.add(course);
                }
            }
            JSONObject group = new JSONObject(category.toString());
            group.put("courseList", new JSONArray(Views.page(views.courses(tagged, user), courseFirst, courseCount)));
            groups.put(group);
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("courseList", new JSONArray(Views.page(views.courses(recommended, user),
                Views.number(request.text("recommendFirst")), Views.number(request.text("recommendCount")))));
        answer.put("newCourseList", new JSONArray(Views.page(views.courses(newest, user), courseFirst, courseCount)));
        answer.put("studyPlanList", new JSONArray(plans));
        answer.put("categoryList", new JSONArray(categories));
        answer.put("categoryCourseList", groups);
        return answer;
    }

    /** token; carousel_list of the platform: a picture, a page with ?tid=<course> or ?lid=<tag>, an instruction. */
    private JSONObject getCarousel(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        JSONArray list = new JSONArray();
        for (JSONObject banner : model.platforms.get(request.session.sysId).carousel) {
            JSONObject item = new JSONObject();
            item.put("carousel_url", views.fileUrl(banner.getString("picture")));
            item.put("carousel_page_url", views.base(request.session.sysId) + "course.html?"
                    + (banner.has("courseId") ? "tid=" + banner.getString("courseId") : "lid=" + banner.getString("tagId")));
            item.put("carousel_instruction", banner.getString("instruction"));
            list.put(item);
        }
        JSONObject answer = Server.answer(1, "ok");
        answer.put("carousel_list", list);
        return answer;
    }

    /** token; courseList of every course the user joined or bought on the platform. */
    private JSONObject getUserCourseList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        return Views.pageAnswer("courseList", views.courses(bought(request.session), request.session.user), 0, 0);
    }

    /** token, firstSize (offset), pageSize (0 for all); total_num and the page of the user's courses. */
    private JSONObject getUserCourseList2(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        return Views.pageAnswer("courseList", views.courses(bought(request.session), request.session.user),
                request.body.optInt("firstSize"), request.body.optInt("pageSize"));
    }

    /** token, page (from 0), pageSize; listed courses with practices that the user has not joined. */
    private JSONObject getCoursesHasPractice(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : listed(request.session)) {
            if (!course.practices.isEmpty() && !course.buyers.contains(request.session.user.id)) {
                found.add(course);
            }
        }
        return pageOf(request, found);
    }

    /** token, page, pageSize; the user's courses with practices. */
    private JSONObject getBuyedCoursesHasPractice(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : bought(request.session)) {
            if (!course.practices.isEmpty()) {
                found.add(course);
            }
        }
        return pageOf(request, found);
    }

    /** token, page, pageSize; the secret courses on the shelf that are open to the user. */
    private JSONObject getUserSecretCourseList(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (Model.openTo(course, request.session) && !course.secretUsers.isEmpty()) {
                found.add(course);
            }
        }
        return pageOf(request, found);
    }

    private JSONObject pageOf(Request request, List<Model.Course> courses) throws JSONException {
        int size = request.body.optInt("pageSize");
        return Views.pageAnswer("courseList", views.courses(courses, request.session.user),
                request.body.optInt("page") * size, size);
    }

    private List<Model.Course> listed(Model.Session session) {
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (Model.listed(course, session)) {
                found.add(course);
            }
        }
        return found;
    }

    /** The courses of the session's platform the user joined or bought. */
    private List<Model.Course> bought(Model.Session session) {
        List<Model.Course> found = new ArrayList<>();
        for (Model.Course course : model.courses) {
            if (course.sysId.equals(session.sysId) && course.buyers.contains(session.user.id)) {
                found.add(course);
            }
        }
        return found;
    }

    /** Whether tagId is one of the course's tags (course_tag, ids each followed by ";") or an ancestor of one. */
    private boolean hasTag(Model.Course course, String tagId) throws JSONException {
        for (String id : ids(course.fields.optString("course_tag"))) {
            for (String at = id; at != null; ) {
                if (at.equals(tagId)) {
                    return true;
                }
                String father = null;
                for (JSONObject tag : model.tags) {
                    father = tag.getString("tag_id").equals(at) ? tag.getString("father_id") : father;
                }
                at = father;
            }
        }
        return false;
    }

    /** The ids of a text of ids each followed by (or separated by) ";". */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.split(";")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
