/*
 * Supplies the three assessment pages to a ViewPager from a fragment list owned by the caller.
 * getItem returns the list entry for position 0, 1 or 2 after attaching the page-switch listener.
 * It creates a fragment of the expected type only when that slot is null; positions above 2 yield
 * null. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged makes the pager
 * recreate every page.
 */
package cn.com.brirerel.mooc.curriculumassess;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.brirerel.mooc.curriculumassess.list.CourseHistoryFragment;
import cn.com.brirerel.mooc.curriculumassess.list.CourseListFragment;
import cn.com.brirerel.mooc.curriculumassess.list.PendingCourseFragment;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.PageSwitchListener;

import java.util.ArrayList;
import java.util.List;

public class CurriculumAssessPagerAdapter extends FragmentStatePagerAdapter {

    private PageSwitchListener updateListener;
    private ArrayList<Fragment> fragments;
    private OnItemClickListener itemListener;
    private int type;
    private List<String> titles;

    public CurriculumAssessPagerAdapter(
            FragmentManager fragmentManager,
            PageSwitchListener listener, OnItemClickListener i, int t,
            List<String> ti,
            ArrayList<Fragment> f) {
        super(fragmentManager);
        updateListener = listener;
        // The list is kept by reference, so clearing it elsewhere changes getCount. A null list is
        // replaced by an empty one with count 0.
        fragments = f;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        itemListener = i;
        // type and itemListener are used only when getItem has to build a missing fragment.
        type = t;
        titles = ti;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        if (position == 1) {
            // The cast requires slot 1 to hold a PendingCourseFragment. Likewise slot 0 must be a
            // CourseListFragment and slot 2 a CourseHistoryFragment, matching the manager's list
            // order.
            PendingCourseFragment inApprovalFragment = (PendingCourseFragment) fragments.get(1);
            if (inApprovalFragment != null) {
                inApprovalFragment.setUpdateListener(updateListener);
                result = inApprovalFragment;
            } else {
                inApprovalFragment = new PendingCourseFragment(itemListener, type);
                inApprovalFragment.setUpdateListener(updateListener);
                result = inApprovalFragment;
                // Only a null entry reaches here; the new fragment replaces it at that index.
                fragments.set(1, inApprovalFragment);
            }
        } else if (position == 0) {
            CourseListFragment pendingFragment = (CourseListFragment) fragments.get(0);
            if (pendingFragment != null) {
                pendingFragment.setUpdateListener(updateListener);
                result = pendingFragment;
            } else {
                pendingFragment = new CourseListFragment(itemListener, type);
                pendingFragment.setUpdateListener(updateListener);
                result = pendingFragment;
                fragments.set(0, pendingFragment);
            }
        } else if (position == 2) {
            CourseHistoryFragment recordFragment = (CourseHistoryFragment) fragments.get(2);
            if (recordFragment != null) {
                recordFragment.setUpdateListener(updateListener);
                result = recordFragment;
            } else {
                recordFragment = new CourseHistoryFragment(itemListener, type);
                recordFragment.setUpdateListener(updateListener);
                result = recordFragment;
                fragments.set(2, recordFragment);
            }
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry for every position up to getCount() - 1.
        return titles.get(position);
    }
}
