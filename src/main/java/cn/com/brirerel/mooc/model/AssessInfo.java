package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**
 * One entry of a course's approval history, or, with no historyId, the header of one day of
 * entries. editMode and selected are the list's own state.
 */
public class AssessInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String historyId;
    public String courseId;
    public String courseName;
    public String teacherName;
    public String approveTeacherName;
    /** The approval state, "0" to "5". */
    public String approved;
    public String reason;
    /** Milliseconds, as text. */
    public String createTime;
    public int editMode;
    public boolean selected;
}
