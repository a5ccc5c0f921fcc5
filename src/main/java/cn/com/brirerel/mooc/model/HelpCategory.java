/*
 * A named help category. Its helps list starts empty, and toString nests each item's own toString
 * under the label HelpCategoryBean.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HelpCategory implements Serializable {
    public String name;
    public List<HelpItem> helps = new ArrayList<>();

    @Override
    public String toString()
    {
        return "HelpCategoryBean{" +
                "name='" + name + '\'' +
                ", helps=" + helps.toString() +
                '}';
    }
}
