package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class StatusBean implements Serializable {


    /**
     * checked:是否选中
     * name: 条目name
     * total: 考试总题数
     * progress: 已完成题数
     */
    public  String  name;
    public  boolean checked;
    public  int     total;
    /**
     * progress is not checked against total, so values outside 0..total are accepted.
     */
    public  int     progress;
}
