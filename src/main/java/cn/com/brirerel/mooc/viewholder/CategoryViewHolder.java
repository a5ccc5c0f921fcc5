/*
 * Fills a list row that heads a category: a title and a "more" area that opens the course list for
 * the category's tag. Only payloads with code 22 are bound, and each bind replaces the "more"
 * click listener.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Attachment;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;

public class CategoryViewHolder extends ItemHolder {
    private Context context;
    private TextView categoryTitle;
    private RelativeLayout categoryMore;

    public CategoryViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        this.context = context;
        itemView.setOnClickListener(this);
        categoryTitle = (TextView) itemView.findViewById(R.id.tv_category);
        categoryMore = (RelativeLayout) itemView.findViewById(R.id.rl_category_more);
    }

    @Override
    public void bind(Payload payload, final int position) {
        if (payload.code == 22) {
            final Attachment attachment = (Attachment) payload.data;
            categoryMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is found by attachment.name at tap time, not at bind time, so the
                    // list opened matches the tag data present when the user taps.
                    TagBean domain = TagDao.findTag(HJApplication.getAppContext(), attachment.name);
                    // With no tag, or a tag whose tagId is empty, the tap does nothing, and a
                    // launch that cannot start is also silently skipped.
                    if (domain != null && !TextUtils.isEmpty(domain.tagId)) {
                        Intent intent = CourseMoreActivity.createSearchIntent(context, "CATAGORY_TAGID", "SORT_DEFAULT",
                                domain, domain.tagName);
                        if (AppUtils.canStartActivity(context, intent, false)) {
                            AppUtils.startActivity(context, intent);
                        }
                    }
                }
            });

            // The heading text comes from attachment.url, and falls back to the fixed label "分类"
            // when it is empty or the attachment is null.
            if (attachment != null && !TextUtils.isEmpty(attachment.url)) {
                categoryTitle.setText(attachment.url);
            } else {
                categoryTitle.setText("分类");
            }
        }
    }
}
