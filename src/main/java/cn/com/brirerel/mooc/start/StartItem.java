/*
 * Serializable pair of an integer id and a name, used as the element type of StartConfig.items.
 */
package cn.com.brirerel.mooc.start;

import java.io.Serializable;

public class StartItem implements Serializable{

    public int id;
    public String name;

    public StartItem(int id, String name) {

        this.id = id;
        this.name = name;
    }
}
