/*
 * Holds a teacher's basic profile and builds it from a JSON reply. fromJson first checks the
 * reply's result code: a missing code counts as 1, and any other value is reported through
 * resultCallback.onProgress and yields null. Only a result of 1 leads to reading the profile keys
 * into the public fields, each with its own default. Malformed JSON is reported through onError
 * and also yields null.
 */
package cn.com.brirerel.mooc.teacher;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.brirerel.mooc.ResultCallback;

public class TeacherBaseInfo implements Serializable {
    public String teacherName;
    /**
     * Filled from the integer key gender; 0 when the key is missing or cannot be read as an
     * integer.
     */
    public int gender;
    /**
     * Kept as text; fromJson defaults it to "0" rather than an empty string.
     */
    public String canApproved;
    public String company;
    public String idNum;
    public String workYears;
    public String introduction;
    public String frontPicture;
    public String backPicture;
    public String picture;

    public TeacherBaseInfo() {
        super();
    }

    /**
     * Arguments follow the field order, with canApproved third, so callers, including fromJson,
     * must pass it between gender and company.
     */
    public TeacherBaseInfo(String teacherName, int gender,String canApproved, String company, String idNum, String workYears, String introduction, String frontPicture, String backPicture, String picture) {
        this.teacherName = teacherName;
        this.gender = gender;
        this.canApproved=canApproved;
        this.company = company;
        this.idNum = idNum;
        this.workYears = workYears;
        this.introduction = introduction;
        this.frontPicture = frontPicture;
        this.backPicture = backPicture;
        this.picture = picture;
    }

    public static TeacherBaseInfo fromJson(String jsonStr, ResultCallback resultCallback) {
        TeacherBaseInfo teacherInfo = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // Starting at 1 means a reply without a result key is treated as successful and
                // parsed as profile data.
                int result=1;
                if (json.has("result")) {
                    // If result holds something getInt cannot read as an integer, the
                    // JSONException lands in the outer catch, so onError fires and null is
                    // returned.
                    result=json.getInt("result");
                }
                // For example, a reply with result 0 calls onProgress(0) and returns null without
                // reading any profile key.
                if (result!=1) {
                    if (resultCallback!=null){
                        resultCallback.onProgress(result);
                    }
                    return teacherInfo;
                }
                // Always true at this point, since every other value has already returned above.
                if (result==1) {
                    String teacher_name = "";
                    try {
                        teacher_name = json.has("teacher_name") ? json.getString("teacher_name") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int gender = 0;
                    try {
                        // A gender value that getInt cannot read throws, is caught here, and
                        // leaves gender at 0.
                        gender = json.has("gender") ? json.getInt("gender") : 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String company = "";
                    try {
                        company = json.has("company") ? json.getString("company") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String idNum = "";
                    try {
                        idNum = json.has("idNum") ? json.getString("idNum") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String workYears = "";
                    try {workYears = json.has("workYears") ? json.getString("workYears") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String frontPicture = "";
                    try {frontPicture = json.has("frontPicture") ? json.getString("frontPicture") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String backPicture = "";
                    try {
                        backPicture = json.has("backPicture") ? json.getString("backPicture") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String introduction = "";
                    try {
                        introduction = json.has("introduction") ? json.getString("introduction") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String picture = "";
                    try {
                        picture = json.has("picture") ? json.getString("picture") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String can_approved="0";
                    try {
                        // Unlike the other string fields, a missing can_approved becomes "0".
                        can_approved = json.has("can_approved") ? json.getString("can_approved") : "0";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    teacherInfo = new TeacherBaseInfo(teacher_name, gender, can_approved,company, idNum, workYears, introduction, frontPicture, backPicture, picture);
                }
            } catch (Exception e) {
                // Reached mainly when jsonStr is not a valid JSON object; the callback gets the
                // exception and the method returns null.
                e.printStackTrace();
                if (resultCallback != null) {
                    resultCallback.onError(e);
                }
            }
        }
        return teacherInfo;
    }

    @Override
    public String toString() {
        // Prints the profile fields except introduction, each labelled with its JSON key name.
        return "TeacherBaseInfo{" +
                "teacher_name='" + teacherName + '\'' +
                ", gender='" + gender + '\'' +
                ", can_approved ='"+canApproved + '\'' +
                ", company='" + company + '\'' +
                ", idNum='" + idNum + '\'' +
                ", workYears='" + workYears + '\'' +
                ", frontPicture='" + frontPicture + '\'' +
                ", backPicture='" + backPicture + '\'' +
                ", picture='" + picture + '\'' +
                '}';
    }
}
