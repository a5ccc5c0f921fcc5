/*
 * A Serializable tag node: fatherId links a tag to its parent, hasSons is kept as text, and
 * toString labels fields with the tags table column names.
 */
package cn.com.brirerel.mooc.tag.bean;

import java.io.Serializable;

/**
 *  The tags bean
 */

public class TagBean implements Serializable {

    public String tagId;
    public String tagName;
    public String fatherId;
    public String hasSons;
    public String token;
    /**
     * level is a table column, but TagRepository.queryTags does not read it, so the beans it
     * builds keep 0.
     */
    public int level;
    public String picture;
    public boolean downloadStatus;

    @Override
    public String toString() {
        return "TagBean{" +
                "tag_id='" + tagId + '\'' +
                ", tag_name='" + tagName + '\'' +
                ", father_id='" + fatherId + '\'' +
                ", hassons='" + hasSons + '\'' +
                ", token='" + token + '\'' +
                ", level=" + level +
                ", picture=" + picture+
                ", downloadStatus=" + downloadStatus +
                '}';
    }
}
