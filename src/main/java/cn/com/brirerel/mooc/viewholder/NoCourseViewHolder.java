/*
 * Shows the empty-course prompt and recolors its text with the theme's blue each time the row is
 * bound. The payload and position are not read.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class NoCourseViewHolder extends ItemHolder {

    private Context context;
    private TextView promptText;

    public NoCourseViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        this.context = context;
        itemView.setOnClickListener(this);
        promptText = (TextView) itemView.findViewById(R.id.tv_no_course_prompt);
    }

    @Override
    public void bind(Payload payload, int position) {
        ThemeActivity.setViewTextColor(promptText, ThemeActivity.blueColor);
    }
}
