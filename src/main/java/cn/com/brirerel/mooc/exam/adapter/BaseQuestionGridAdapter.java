/*
 * Base class for the question-number grids: it holds the index of the question now shown, which
 * subclasses compare against so that they draw that cell as selected.
 */
package cn.com.brirerel.mooc.exam.adapter;

import android.widget.BaseAdapter;

/**
 * 题目列表适配器基类
 */
public abstract class BaseQuestionGridAdapter extends BaseAdapter {

    /**
     * 当前position
     */
    protected int currentPosition;

    /**
     * 构造方法
     */
    public BaseQuestionGridAdapter(int currentPosition) {
        this.currentPosition = currentPosition;
    }
    /**
     * 设置当前列表的position
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }
}
