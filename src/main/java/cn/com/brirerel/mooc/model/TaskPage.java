/*
 * A list of MessageBean tasks plus an int total. The constructor stores the list reference as
 * passed.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.List;

public class TaskPage implements Serializable {
    public List<MessageBean> tasks;
    public int total;

    public TaskPage(List<MessageBean> tasks, int total)
    {
        this.tasks = tasks;
        this.total = total;
    }
}
