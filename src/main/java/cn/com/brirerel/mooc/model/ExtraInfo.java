/*
 * Serializable holder of five string fields: title, url, code, type and remark. Every field has a
 * getter, and every field except title has a setter. Because it is Serializable, an instance can
 * travel whole through Java serialization.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class ExtraInfo implements Serializable {

    private String title;
    private String url;
    private String code;
    private String type;
    private String remark;

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
