/*
 * A plain name and count pair. Unlike NameValue, it is not Serializable.
 */
package cn.com.brirerel.mooc.model;

public class NameCount {
    public String name; // 名称
    public int count;   // 数量

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
