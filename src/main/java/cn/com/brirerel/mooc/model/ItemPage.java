/*
 * AssessInfo items plus an int total. No constructor sets either field.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.List;

public class ItemPage implements Serializable {
    public List<AssessInfo> items;
    public int total;
}
