/*
 * Supplies a ViewPager with four tab fragments taken from a list the caller passes in. getItem
 * casts each slot to the type fixed for its position: home, category, question bank or user. It
 * passes the shared PageSwitchListener to that fragment, and builds and inserts a new one when the
 * slot holds null. The page count is the list size, while titles are fixed at four entries.
 */
package cn.com.brirerel.mooc.main_update;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    private String[] titles = {"首页","课程","题库","我的"};

    private PageSwitchListener parentCallback;

    public MainPagerAdapter(FragmentManager fm, PageSwitchListener parentCallback, ArrayList<Fragment> fragments) {
        super(fm);
        this.parentCallback = parentCallback;
        this.fragments = fragments;
        // A null list becomes an empty one, so getCount returns 0 and no pages are shown.
        if(this.fragments == null){
            this.fragments = new ArrayList<Fragment>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;

        if(position == 0){
            // Each slot must hold that tab's fragment type, or the cast throws ClassCastException.
            // Every call re-wires parentCallback.
            MainFragment mainFragment = (MainFragment) fragments.get(position);
            if(mainFragment != null){
                mainFragment.setListener(parentCallback);
            }else{
                mainFragment = MainFragment.newInstance();
                mainFragment.setListener(parentCallback);
                fragments.add(position,mainFragment);
            }
            fragment = mainFragment;
        }else if (position == 1) {
            CategoryFragment categoryFragment = (CategoryFragment) fragments.get(position);
            if(categoryFragment != null){
                categoryFragment.setParentCallback(parentCallback);
            }else{
                categoryFragment = CategoryFragment.newInstance();
                categoryFragment.setParentCallback(parentCallback);
                fragments.add(position,categoryFragment);
            }
            fragment = categoryFragment;
        }else if(position == 2){
            TikuFragment tikuFragment = (TikuFragment) fragments.get(position);
            if(tikuFragment != null) {
                tikuFragment.setCallback(parentCallback);
            }else{
                tikuFragment = TikuFragment.newInstance();
                tikuFragment.setCallback(parentCallback);
                fragments.add(position,tikuFragment);
            }
            fragment = tikuFragment;
        }else if (position==3){
            UserFragment userFragment =(UserFragment) fragments.get(position);
            if(userFragment != null){
                userFragment.setUpdateListener(parentCallback);
            }else{
                userFragment = UserFragment.newInstance();
                userFragment.setUpdateListener(parentCallback);
                fragments.add(position,userFragment);
            }
            fragment = userFragment;
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default FragmentStatePagerAdapter result is POSITION_UNCHANGED, so
        // notifyDataSetChanged does not recreate existing pages.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only indexes 0 to 3 exist, so a list longer than four makes this throw
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
