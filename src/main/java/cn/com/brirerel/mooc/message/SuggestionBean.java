/*
 * Holds one suggestion with its type, text, picture and reply. It is Serializable, and toString
 * prints all four fields, with the strings in single quotes.
 */
package cn.com.brirerel.mooc.message;

import java.io.Serializable;

public class SuggestionBean implements Serializable {
    public int type;
    public String suggestion;
    public String picture;
    public String reply;
    @Override
    public String toString() {
        return "SuggestionBean{" +
                "type=" + type +
                ", suggestion='" + suggestion + '\'' +
                ", picture='" + picture + '\'' +
                ", reply='" + reply + '\'' +
                '}';
    }
}
