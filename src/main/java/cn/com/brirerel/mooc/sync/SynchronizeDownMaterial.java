/*
 * Plain holder for a material's study state as received from the server. toString labels the
 * fields for logging, some under names that differ from the field names.
 */
package cn.com.brirerel.mooc.sync;

/**
 * 服务器同步下来的资料对象
 */
public class SynchronizeDownMaterial {
    public String materialId;
    public String isFinished;
    public String totalTime;
    public String studyProgress;
    public String updateTime;

    @Override
    public String toString() {
        return "SynchronizeDownMaterial{" +
                "material_id='" + materialId + '\'' +
                ", iffinished='" + isFinished + '\'' +
                ", totalTime='" + totalTime + '\'' +
                ", studyProgress='" + studyProgress + '\'' +
                ", updatetime='" + updateTime + '\'' +
                '}';
    }
}
