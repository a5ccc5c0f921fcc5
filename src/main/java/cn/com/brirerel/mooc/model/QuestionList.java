/*
 * Serializable pair of a choice-question list and an int count; nothing here keeps count equal to
 * the list's size.
 */
package cn.com.brirerel.mooc.model;

import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;

import java.io.Serializable;
import java.util.List;

public class QuestionList implements Serializable {

    public List<ChoiceQuestion> questions;
    public int count;


}
