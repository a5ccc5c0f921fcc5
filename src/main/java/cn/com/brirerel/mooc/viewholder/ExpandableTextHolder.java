/*
 * Binds a plain-text row for payload code 191. The String in data goes to a single text view, and
 * an expandable text view in the same layout is hidden on every bind. A second listener type,
 * ItemClickListener, is taken in the constructor and stored alongside the listener passed to
 * super.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.view.ExpandableTextView;

/**
 * describe: 纯文字
 */
public class ExpandableTextHolder extends ItemHolder{

    private Context context;

    private TextView titleView;

    private ItemClickListener clickListener;

    private ExpandableTextView expandableView;

    public ExpandableTextHolder(Context context, View itemView, OnItemClickListener listener, ItemClickListener clickListener) {
        super(itemView, listener);
        this.clickListener = clickListener;
        this.context = context;
        itemView.setOnClickListener(this);
        expandableView = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
        titleView = (TextView) itemView.findViewById(R.id.tv_single_text);
    }

    @Override
    public void bind(Payload payload, int position) {
        int type = payload.code;
        if (type == 191) {
            String title = (String) payload.data;
            // A new listener is attached on each bind, replacing the previous one. On a state
            // change it shows a toast naming the new state, using the application context.
            expandableView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), isExpanded ? "Expanded" : "Collapsed");
                }
            });
            // The expandable view is hidden for every code-191 bind, whatever the title is.
            expandableView.setVisibility(View.GONE);
            // Both an empty title and the literal "待编辑" (compared case-insensitively) hide the
            // title view. Any other text is shown, and the view is made visible again in case a
            // recycled row had hidden it.
            if (TextUtils.isEmpty(title) || (!TextUtils.isEmpty(title) && title.equalsIgnoreCase("待编辑"))) {//为空或待编辑时不显示
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

        }
    }

}
