/*
 * A question and answer pair whose toString prints both under the label HelpBean.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class HelpItem implements Serializable {
    public String question;
    public String answer;

    @Override
    public String toString()
    {
        return "HelpBean{" +
                "question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
