/*
 * Supplies four fixed exam tabs (all, not taken, passed and expired), each a fragment built from
 * the shared exam list or a CourseFilter subset of it. FragmentPagerAdapter calls getItem only for
 * a page the FragmentManager does not already hold. So a filter runs when its page is first made,
 * and later changes to exams reach only pages made afterwards.
 */
package cn.com.brirerel.mooc.exam_update.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.brirerel.mooc.exam_update.fragment.AllExamFragment;
import cn.com.brirerel.mooc.exam_update.fragment.ExamPassedFragment;
import cn.com.brirerel.mooc.exam_update.fragment.NotFinishedExamFragment;
import cn.com.brirerel.mooc.exam_update.fragment.OverdueExamFragment;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.model.KnowledgePoint;

import java.util.List;

public class ExamPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = {"全部", "未考试", "已通过", "已过期"};
    public List<KnowledgePoint> exams;

    public ExamPagerAdapter(FragmentManager fm, List<KnowledgePoint> exams) {
        super(fm);
        this.exams = exams;
    }

    @Override
    public int getCount() {
        // The page count comes from titles, so titles and the cases in getItem must stay in step;
        // a position with no case returns null.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new AllExamFragment(exams);
                break;
            case 1:
                List<KnowledgePoint> unfinishedExams = CourseFilter.filterUnfinishedActiveItems(exams);
                fragment = new NotFinishedExamFragment(unfinishedExams);
                break;
            case 2:
                List<KnowledgePoint> finishedExams = CourseFilter.filterFinishedItems(exams);
                fragment = new ExamPassedFragment(finishedExams);
                break;
            case 3:
                List<KnowledgePoint> expiredExams = CourseFilter.filterExpiredUnfinishedItems(exams);
                fragment = new OverdueExamFragment(expiredExams);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
