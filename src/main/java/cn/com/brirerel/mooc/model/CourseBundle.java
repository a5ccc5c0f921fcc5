/*
 * Groups a course's knowledge points, materials and tasks. No list is initialized, so each starts
 * null.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.List;

public class CourseBundle implements Serializable {
    public List<KnowledgePoint> knowledgePoints;
    public List<Material> materials;
    public List<PracticeBean> tasks;
}
