/*
 * Serializable record of one course practice exercise, held entirely in public fields. It carries
 * ids, name, version, download URL with its MD5 check value, and error and collection counts kept
 * as strings. The full constructor sets every field except positionFlag, which starts at 0 under
 * either constructor. The no-argument constructor leaves everything else at Java defaults: null
 * strings and version 0. toString prints every field on one line, labelling errorNum,
 * collectionNum and updateFlag as practice_errorNum, practice_collectionNum and
 * practiceUpdateFlag.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**课程实训类
 */

public class PracticeBean implements Serializable {

    public String courseId;                     //课程ID
    public String practiceId;                   //实训ID
    public String practiceName;                 //实训名称
    public String practiceMd5CheckCode;         //实训资源的MD5校验值
    public String knowledgePointId;             //实训所属的知识点ID
    public int practiceVersion;                 //实训版本
    public String practiceUrl;                  //实训资源的下载地址
    public String practiceNumber;
    public String errorNum;                     //错误数量
    public String collectionNum;                //收藏数量
    public String updateFlag;
    /**
     * Starts at 0 under both constructors; only code outside this class changes it.
     */
    public int positionFlag = 0;

    @Override
    public String toString() {
        return "PracticeBean{" +
                "courseId='" + courseId + '\'' +
                ", practiceId='" + practiceId + '\'' +
                ", practiceName='" + practiceName + '\'' +
                ", practiceMd5CheckCode='" + practiceMd5CheckCode + '\'' +
                ", knowledgePointId='" + knowledgePointId + '\'' +
                ", practiceVersion=" + practiceVersion +
                ", practiceUrl='" + practiceUrl + '\'' +
                ", practiceNumber='" + practiceNumber + '\'' +
                ", practice_errorNum='" + errorNum + '\'' +
                ", practice_collectionNum='" + collectionNum + '\'' +
                ", practiceUpdateFlag='" + updateFlag + '\'' +
                ", positionFlag=" + positionFlag +
                '}';
    }

    /**
     * The parameter order differs from the field order: version comes before url and MD5, and
     * updateFlag comes before errorNum and collectionNum, so callers must follow this signature
     * rather than the field list.
     */
    public PracticeBean(String courseId, String practiceId, String practiceName, int practiceVersion,
                        String practiceUrl, String practiceMd5CheckCode, String knowledgePointId,
                        String practiceNumber, String updateFlag, String errorNum, String collectionNum) {
        this.courseId = courseId;
        this.practiceId = practiceId;
        this.practiceName = practiceName;
        this.practiceVersion = practiceVersion;
        this.practiceUrl = practiceUrl;
        this.practiceMd5CheckCode = practiceMd5CheckCode;
        this.knowledgePointId = knowledgePointId;
        this.practiceNumber = practiceNumber;
        this.updateFlag = updateFlag;
        this.errorNum = errorNum;
        this.collectionNum = collectionNum;
    }

    public PracticeBean() {
    }
}
