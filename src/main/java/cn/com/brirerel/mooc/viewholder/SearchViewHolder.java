/*
 * Lays out the search bar row and turns taps on it into navigation. The input box, search icon and
 * hint text each open the course list in search mode, and the message icon opens the message
 * screen. All four taps go through one shared listener that switches on the tapped view's id. Taps
 * elsewhere on the row go to the inherited item click handler.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.message.MessageActivity;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

public class SearchViewHolder extends ItemHolder {
    private Context context;
    /**
     * Created with the holder, so each row gets one listener, which the constructor attaches to
     * all four child views.
     */
    private SearchClickListener clickListener = new SearchClickListener();

    private TextView searchInput;
    private ImageView searchIcon;
    private TextView searchHint;
    private ImageView messageIcon;

    public SearchViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        this.context = context;
        itemView.setOnClickListener(this);
        searchInput = (TextView) itemView.findViewById(R.id.et_main_search_input);
        searchIcon = (ImageView) itemView.findViewById(R.id.iv_main_search_input);
        searchHint = (TextView) itemView.findViewById(R.id.tv_main_search_input);
        messageIcon = (ImageView) itemView.findViewById(R.id.iv_home_search_message);

        // The child views are given their own listener, so taps on them are handled here and do
        // not reach the row's click handler set above.
        searchInput.setOnClickListener(this.clickListener);
        searchIcon.setOnClickListener(this.clickListener);
        searchHint.setOnClickListener(this.clickListener);
        messageIcon.setOnClickListener(this.clickListener);
    }

    /**
     * Left empty because the row shows no payload data; binding changes nothing.
     */
    @Override
    public void bind(Payload payload, int position) {

    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_main_search_input:
                case R.id.iv_main_search_input:
                case R.id.tv_main_search_input:
                    // Search mode is opened with no tag and no title, so the list screen starts
                    // without a preset category.
                    Intent intent = CourseMoreActivity.createSearchIntent(context, "CATAGORY_TYPE_SEARCH",
                            "SORT_DEFAULT", null, null);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                    break;
                // The message screen is started directly, with no canStartActivity check and no
                // toast.
                case R.id.iv_home_search_message:
                    Intent intent1 = MessageActivity.createIntent(context);
                    AppUtils.startActivity(context, intent1);
                    break;
            }
        }
    }
}
