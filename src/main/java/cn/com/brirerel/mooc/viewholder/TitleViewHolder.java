/*
 * Shows the email of a user profile read from the app's object cache as the row's title; the row's
 * taps go to the inherited item click handler. Nothing is written to the cache here, so the title
 * depends on a profile stored under "Course_Choose" by other code.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.openlibrary.cache.CacheManager;

public class TitleViewHolder extends ItemHolder {
    private Context context;
    /**
     * The listener is created with each holder, but the constructor attaches it to no view.
     */
    private TitleClickListener clickListener = new TitleClickListener();
    private TextView titleText;

    public TitleViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        this.context = context;
        itemView.setOnClickListener(this);

        titleText = (TextView) itemView.findViewById(R.id.tv_main_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        // The cached object is cast to UserProfile; a missing entry or empty email leaves the
        // title text as it was.
        UserProfile info = (UserProfile) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("Course_Choose");
        if (info != null && !TextUtils.isEmpty(info.email)) {
            titleText.setText(info.email);
        }
    }

    private class TitleClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
