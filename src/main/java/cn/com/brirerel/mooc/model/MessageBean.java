package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**
 * One system message of the server's message_list.
 */
public class MessageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String messageId;
    public String title;
    public String content;
    public String date;
    /** "true" once read. */
    public String state;
    public String type;
    public String connectData;
}
