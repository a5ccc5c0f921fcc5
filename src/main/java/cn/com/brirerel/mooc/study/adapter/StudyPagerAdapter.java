/*
 * Supplies a four-tab pager over one shared course list. Each page position builds a new fragment
 * holding either the whole list or a subset that CourseFilter picks with the stored context. The
 * tab labels come from the same titles array that fixes the page count.
 */
package cn.com.brirerel.mooc.study.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.study.list.StudyAllFragment;
import cn.com.brirerel.mooc.study.list.StudyFinishedFragment;
import cn.com.brirerel.mooc.study.list.StudyNotFragment;
import cn.com.brirerel.mooc.study.list.StudyOverdueFragment;

import java.util.List;

public class StudyPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The order here must match the switch in getItem: index 0 is the unfiltered list and indices
     * 1 to 3 line up with the three filtered lists. A title added without a matching case makes
     * getItem return null for that page.
     */
    private String[] titles = {"全部", "待学习", "已完成", "已过期"};
    private List<Course> studyItems;
    private Context context;

    public StudyPagerAdapter(Context context, FragmentManager fm, List<Course> studyItems) {
        super(fm);
        this.studyItems = studyItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Filtering runs again each time the pager asks for a page, so a page built later is
        // computed from the list's contents at that time.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new StudyAllFragment(studyItems);
                break;
            case 1:
                List<Course> notMailItems = CourseFilter.filterUnfinishedActiveCourses(context, studyItems);
                fragment = new StudyNotFragment(notMailItems);
                break;
            case 2:
                List<Course> finishedItems = CourseFilter.filterFinishedCourses(context, studyItems);
                fragment = new StudyFinishedFragment(finishedItems);
                break;
            case 3:
                List<Course> overdueItems = CourseFilter.filterExpiredUnfinishedCourses(context, studyItems);
                fragment = new StudyOverdueFragment(overdueItems);
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
