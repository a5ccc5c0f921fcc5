/*
 * Holds one employment entry of a teacher and converts it from JSON. fromJson reads the keys id,
 * WEname, begin_time, end_time and duty into the five public fields. listFromJson applies fromJson
 * to every object in a JSONArray. compareTo orders entries by numeric beginTime with larger values
 * first, the order TeacherDetail.addWorkExperience keeps its list in.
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
 * Raw Comparable: compareTo casts its argument, so only other WorkExperience objects can be
 * compared.
 */
public class WorkExperience implements Serializable,Comparable {
    public String workExperienceId;
    public String companyName;
    public String beginTime;
    public String endTime;
    public String duty;

    public WorkExperience() {
        super();
    }

    public WorkExperience(String workExperienceId, String companyName, String beginTime, String endTime, String duty) {
        this.workExperienceId = workExperienceId;
        this.companyName = companyName;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.duty = duty;
    }

    /**
     * Returns null for a null or empty string, or for text that is not a JSON object, and reports
     * that parse failure to onError when a callback is given. Missing or unreadable keys leave
     * their field as an empty string without stopping the other keys.
     */
    public static WorkExperience fromJson(String jsonStr, ResultCallback resultCallback) {
        WorkExperience teacherInfo = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String id = "";
                try {
                    id = json.has("id") ? json.getString("id") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String company_name = "";
                try {
                    // The company name is stored under WEname in the JSON.
                    company_name = json.has("WEname") ? json.getString("WEname") : "";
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
                teacherInfo = new WorkExperience(id, company_name, begin_time, end_time, responsiblity);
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
     * Keeps array order and skips null results; a JSONException from the array ends the loop early
     * and returns what was collected.
     */
    public static List<WorkExperience> listFromJson(JSONArray json, ResultCallback resultCallback) {
        List<WorkExperience> results = new ArrayList<>();
        JSONObject data;
        WorkExperience workExperience;
        try {
            for (int i = 0; i < json.length(); i++) {
                data = (JSONObject) json.get(i);
                // Round-trips each object through text to reuse fromJson; the callback may receive
                // one error per bad element.
                workExperience = WorkExperience.fromJson(data.toString(), resultCallback);
                if (workExperience != null) {
                    results.add(workExperience);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Numeric comparison of beginTime. A null or non-numeric value sorts after every numeric one,
     * and two such values are equal (0).
     */
    public int compareByBeginTime(WorkExperience workExperience) {
        Long ztime = parseBeginTime(beginTime);
        Long ytime = parseBeginTime(workExperience.beginTime);
        if (ztime == null || ytime == null) {
            // For example, ztime parsed from "1400000000" and ytime null from "" give -1, so the
            // numeric entry sorts first; two nulls give 0.
            return (ztime == null) == (ytime == null) ? 0 : (ztime == null ? 1 : -1);
        }
        if (ztime.longValue() == ytime.longValue()) {
            return 0;
        } else {
            // For example, 1500000000 against 1400000000 returns -1, putting the larger value
            // first.
            return (ztime > ytime) ? -1 : 1; // 降序排列
        }
    }

    /**
     * Null, empty or non-digit text, or a value outside the long range, makes Long.parseLong
     * throw; each of these becomes null.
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
        WorkExperience workExperince = (WorkExperience) obj;
        return compareByBeginTime(workExperince);
    }

    @Override
    public String toString() {
        // Labels each field with its JSON key name.
        return "WorkExperience{" +
                "id='" + workExperienceId + '\''+
                "WEname='" + companyName + '\'' +
                ", begin_time='" + beginTime + '\'' +
                ", end_time='" + endTime + '\'' +
                ", duty='" + duty + '\'' +
                '}';
    }
}
