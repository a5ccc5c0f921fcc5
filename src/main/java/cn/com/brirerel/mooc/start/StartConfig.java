/*
 * Serializable holder pairing an integer code with a list of StartItem entries.
 */
package cn.com.brirerel.mooc.start;

import java.io.Serializable;
import java.util.List;

public class StartConfig implements Serializable{

    public int code;
    public List<StartItem> items;

    public StartConfig(int code, List<StartItem> items) {

        this.code = code;
        this.items = items;
    }
}
