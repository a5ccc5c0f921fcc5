/*
 * Supplies the swipeable exam pages, one QuestionPageFragment for each entry of the shared
 * ExamState.questionList, each built with its index and the hosting ExamActivity. getItem is
 * called whenever the pager needs a page it does not hold.
 */
package cn.com.brirerel.mooc.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.QuestionPageFragment;
import cn.com.brirerel.mooc.exam.model.ExamState;

/**
 * 答题界面,题目列表适配器类
 */
public class ExamPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * 父容器
     */
    private ExamActivity activity;

    /**
     * 构造方法
     */
    public ExamPagerAdapter(FragmentManager fm, ExamActivity activity) {
        super(fm);
        this.activity = activity;
    }


    /**
     * 题目总条数
     */
    @Override
    public int getCount() {
        int count = 0;
        try {
            // Any exception while reading the list, such as a null list, ends the exam through
            // finishExam and reports 0 pages.
            count = ExamState.questionList.size();
        } catch (Exception e) {
            e.printStackTrace();
            activity.finishExam();
        }
        return count;
    }


    /**
     * Fragment生成，
     */
    @Override
    public Fragment getItem(int position) {
        QuestionPageFragment fragment = null;
        try {
            fragment = new QuestionPageFragment(position, activity);
        } catch (Exception e) {
            e.printStackTrace();
            activity.finishExam();
        }

        return fragment;
    }
}
