/*
 * Base fragment that ties loading to the pager's visibility hint. When the fragment becomes
 * visible, it calls loadData if needLoad is still true. When hidden, it calls onInvisible, which
 * does nothing by default. isVisibleToUser mirrors the latest hint, and setNeedLoad(false) stops
 * later visibility changes from loading again.
 */
package cn.com.brirerel.mooc.main_update;

import android.support.v4.app.Fragment;

public abstract  class LazyFragment extends Fragment {

    protected boolean isVisibleToUser;
    protected boolean needLoad = true;

    protected void onInvisible() {}

    protected abstract void loadData();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            this.isVisibleToUser = true;
            lazyLoad();
        }else{
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    protected void lazyLoad() {
        if(needLoad){
            loadData();
        }
    }

    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

}
