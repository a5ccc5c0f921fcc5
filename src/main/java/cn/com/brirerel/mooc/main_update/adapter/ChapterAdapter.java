package cn.com.brirerel.mooc.main_update.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * Tab pages of a detail screen. The host hands over a FragmentProvider that builds the page for
 * each position; after notifyDataSetChanged every page is asked for again, so the provider's
 * current fragments are shown.
 */
public class ChapterAdapter extends FragmentStatePagerAdapter {

    public interface FragmentProvider {
        Fragment getFragment(int position);
    }

    private final int count;
    private final List<String> titles;
    private FragmentProvider fragmentProvider;

    public ChapterAdapter(FragmentManager fm, int count, List<String> titles, Context context) {
        super(fm);
        this.count = count;
        this.titles = titles;
    }

    public void setFragmentProvider(FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentProvider.getFragment(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
