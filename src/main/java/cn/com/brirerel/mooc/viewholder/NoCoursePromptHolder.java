/*
 * Static prompt row shown when there is no course. bind reads no data and only recolours the
 * prompt text with the theme's blue.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class NoCoursePromptHolder extends ItemHolder {
    private Context context;
    private TextView promptText;

    public NoCoursePromptHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        this.context = context;
        itemView.setOnClickListener(this);
        promptText = (TextView) itemView.findViewById(R.id.tv_no_course_prompt_find);

    }

    @Override
    public void bind(Payload payload, int position) {
        // The colour is read from ThemeActivity's static field on every bind, so it follows the
        // current theme.
        ThemeActivity.setViewTextColor(promptText, ThemeActivity.blueColor);
    }

}
