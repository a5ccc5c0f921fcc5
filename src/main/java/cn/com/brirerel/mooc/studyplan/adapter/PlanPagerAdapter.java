/*
 * Serves a fixed list of fragments to a view pager, one page per entry in list order; the list is
 * kept by reference, so later changes to it change the pages.
 */
package cn.com.brirerel.mooc.studyplan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PlanPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PlanPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The pager only asks for positions below getCount, so this get always stays in range.
        return fragments.get(position);
    }

}
