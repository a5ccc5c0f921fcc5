/*
 * A serializable courseware material record, passed through Intent extras and shown in the sort
 * list. The long constructor sets the descriptive fields positionally. The fields declared after
 * thumbnail (sortOrder, clickCount, progress, position and the rest) are only set by direct
 * assignment. Several numeric-looking values, such as score, leastTime, classNum and size, are
 * Strings, while order and totalTime are numbers.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class Material implements Serializable {

    public String courseId;              // 课程id
    public String materialId;            // 课件id
    public String name;                  // 课件名字
    /**
     * MaterialTypes.fromCode turns a string code into this enum.
     */
    public MaterialTypes.MaterialType materialType;
    public int version;                  // 课件版本
    public String md5;                   // 数据校验码
    public String url;                   // 课件链接地址
    public String downloadUrl;           // 课件下载地址
    public String knowledgePointId;      // 知识点id
    public String score;                 // 课件分数
    public String leastTime;             // 课件所需学习时间
    public String classNum;
    public String size;                  // 课件所占空间大小
    public int order;              // 课件顺序
    /**
     * CurriSortAdapter divides this value by 1000 with integer division before formatting it as a
     * clock.
     */
    public long totalTime;               // 课件所需时间
    public String screenshot;            // 课件屏幕截图
    public String thumbnail;
    //排序字段
    public int sortOrder;
    //计数
    public int clickCount;
    // 学习进度
    public float progress;
    /**
     * CurriSortActivity writes a 1-based index here for the list it receives, so the third
     * material gets 3. The sort screen's numbers come from row positions instead.
     */
    public int position;
    public int studyCount;
    //是否下载过
    public boolean downloaded;
    public boolean selected = false;
    public int total;
    public String knowledgeName;

    /**
     * Setting clickCount to 0 matches Java's default, so every field keeps its default value.
     */
    public Material(){
        this.clickCount = 0;
    }

    /**
     * Positional arguments: url and downloadUrl come before version, unlike the field order.
     * sortOrder and all later fields are not set.
     */
    public Material(String courseId, String materialId, String name, MaterialTypes.MaterialType materialType,
                    String url, String downloadUrl, int version, String md5, String knowledgePointId, String score,
                    String leastTime, String classNum, String size, int order, long totalTime, String screenshot,
                    String thumbnail){
        this.courseId = courseId;
        this.materialId = materialId;
        this.name = name;
        this.materialType = materialType;
        this.url = url;
        this.downloadUrl = downloadUrl;
        this.version = version;
        this.md5 = md5;
        this.knowledgePointId = knowledgePointId;
        this.score = score;
        this.leastTime = leastTime;
        this.classNum = classNum;
        this.size = size;
        this.order = order;
        this.totalTime = totalTime;
        this.screenshot = screenshot;
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Labelled "MaterialBean". It omits thumbnail and every field after it, and it prints
        // order and totalTime inside quotes even though they are numbers.
        return "MaterialBean{" +
                "courseID='" + courseId + '\'' +
                ", materialID='" + materialId + '\'' +
                ", materialName='" + name + '\'' +
                ", materialMD5CheckCode='" + md5 + '\'' +
                ", materialType=" + materialType +
                ", knowledgePointID='" + knowledgePointId + '\'' +
                ", materialVersion=" + version +
                ", materialUrl='" + url + '\'' +
                ", materialDownloadUrl='" + downloadUrl + '\'' +
                ", material_score='" + score + '\'' +
                ", material_leastTime='" + leastTime + '\'' +
                ", material_classNum='" + classNum + '\'' +
                ", material_size='" + size + '\'' +
                ", material_order='" + order + '\'' +
                ", material_totalTime='" + totalTime + '\'' +
                ", screenshot='" + screenshot + '\'' +
                '}';
    }
}
