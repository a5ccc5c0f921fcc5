/*
 * A Serializable record of one search entry with public fields read and written directly; toString
 * prints the row ID under the label _id.
 */
package cn.com.brirerel.mooc.tag.bean;

import java.io.Serializable;

/**
 * The bean of a search record
 */

public class SearchBean implements Serializable {

    public int rowId;
    public String keyword;
    public String timestamp;
    public String token;
    public String type;

    @Override
    public String toString() {
        return "SearchBean{" +
                "_id=" + rowId +
                ", keyword='" + keyword + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", token='" + token + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
