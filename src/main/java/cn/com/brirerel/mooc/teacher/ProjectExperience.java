/*
 * Holds one project entry of a teacher and converts it from JSON. fromJson reads the keys id,
 * PEname, begin_time, end_time, duty and mDesc into the six public fields. listFromJson applies
 * fromJson to every object in a JSONArray. compareTo orders entries by numeric beginTime with
 * larger values first, which is the order TeacherDetail.addProjectExperience relies on when it
 * sorts its list.
 */
package cn.com.brirerel.mooc.teacher;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.brirerel.mooc.ResultCallback;

/**
 * Comparable is raw, so compareTo accepts any Object and casts it; sorting a list that mixes in
 * another type fails with ClassCastException.
 */
public class ProjectExperience implements Serializable,Comparable {
    public String projectId;
    public String projectName;
    public String beginTime;
    public String endTime;
    public String duty;
    public String description;

    public ProjectExperience() {
        super();
    }

    public ProjectExperience(String projectId, String projectName, String beginTime, String endTime, String duty, String description) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.duty = duty;
        this.description = description;
    }

    /**
     * Returns null when jsonStr is null or empty, or when it cannot be parsed as a JSON object; in
     * that last case the exception also goes to resultCallback.onError if a callback is given.
     * Every key is read in its own try block, so a missing or unreadable key leaves that field as
     * an empty string while the other keys are still read.
     */
    public static ProjectExperience fromJson(String jsonStr, ResultCallback resultCallback) {
        ProjectExperience teacherInfo = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String id = "";
                try {
                    id = json.has("id") ? json.getString("id") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String project_name = "";
                try {
                    project_name = json.has("PEname") ? json.getString("PEname") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String begin_time = "";
                try {
                    begin_time = json.has("begin_time") ? json.getString("begin_time") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String end_time = "";
                try {
                    end_time = json.has("end_time") ? json.getString("end_time") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String responsiblity = "";
                try {
                    responsiblity = json.has("duty") ? json.getString("duty") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String description = "";
                try {
                    description = json.has("mDesc") ? json.getString("mDesc") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                teacherInfo = new ProjectExperience(id, project_name, begin_time, end_time, responsiblity, description);
            } catch (Exception e) {
                e.printStackTrace();
                if (resultCallback != null) {
                    resultCallback.onError(e);
                }
            }
        }
        return teacherInfo;
    }

    /**
     * Parses each element in array order and drops those for which fromJson returns null; the
     * result is not sorted. A JSONException from the array stops the loop and returns the entries
     * collected so far, so an empty array or an early failure gives an empty list rather than
     * null.
     */
    public static List<ProjectExperience> listFromJson(JSONArray json, ResultCallback resultCallback) {
        List<ProjectExperience> results = new ArrayList<>();
        JSONObject data;
        ProjectExperience projectExperience;
        try {
            for (int i = 0; i < json.length(); i++) {
                data = (JSONObject) json.get(i);
                // Each object is turned back into text so the single-object parser can be reused;
                // resultCallback is passed on, so onError may fire once per bad element.
                projectExperience = ProjectExperience.fromJson(data.toString(), resultCallback);
                if (projectExperience != null) {
                    results.add(projectExperience);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * beginTime is compared as a whole number. A null or non-numeric value sorts after every
     * numeric one, and two such values count as equal. For example, "1500000000" against "" gives -1.
     */
    public int compareByBeginTime(ProjectExperience workExperience) {
        // For example, "1500000000" against "1400000000" reaches the last branch with ztime
        // greater, returns -1, and this entry sorts first.
        Long ztime = parseBeginTime(beginTime);
        Long ytime = parseBeginTime(workExperience.beginTime);
        if (ztime == null || ytime == null) {
            return (ztime == null) == (ytime == null) ? 0 : (ztime == null ? 1 : -1);
        }
        if (ztime.longValue() == ytime.longValue()) {
            return 0;
        } else {
            return (ztime > ytime) ? -1 : 1; // 降序排列
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty text, text with non-digit
     * characters such as "2015-06", and values outside the long range; all of these become null,
     * which compareByBeginTime sorts last.
     */
    private static Long parseBeginTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int compareTo(Object obj) {
        ProjectExperience projectExperience = (ProjectExperience) obj;
        return compareByBeginTime(projectExperience);
    }

    @Override
    public String toString() {
        // Labels each field with its JSON key name.
        return "WorkExperience{" +
                "id='" + projectId + '\''+
                "PEname='" + projectName + '\'' +
                ", begin_time='" + beginTime + '\'' +
                ", end_time='" + endTime + '\'' +
                ", duty='" + duty + '\'' +
                ", mDesc='" + description + '\'' +
                '}';
    }
}
