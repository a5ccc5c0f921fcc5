/*
 * Binds one project-experience row for payload code 156. The project name, duty and description
 * are written, blank when empty, and a month range is built from the begin and end times, which
 * arrive as numeric strings. Taps on the edit label go to the ItemClickListener given at
 * construction, with action 100 and the row's position. This is separate from the whole-row
 * listener passed to super.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.teacher.ProjectExperience;
import cn.com.brirerel.mooc.util.DateUtil;

/**
 * 项目经历
 */

public class ProjectExperienceHolder extends ItemHolder {

    private Context context;

    private TextView dateView;
    private TextView titleView;
    private TextView dutyView;
    private TextView descView;
    private TextView editView;

    private ViewClickListener clickListener = new ViewClickListener();

    private ItemClickListener itemListener;

    public ProjectExperienceHolder(Context context, View itemView, OnItemClickListener listener, ItemClickListener itemListener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        this.itemListener = itemListener;

        dateView = (TextView) itemView.findViewById(R.id.tv_projectexperience_time);
        titleView = (TextView) itemView.findViewById(R.id.tv_projectname);
        dutyView = (TextView) itemView.findViewById(R.id.tv_responsibility);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        editView = (TextView) itemView.findViewById(R.id.tv_projectexperience_edit);
    }

    @Override
    public void bind(Payload payload, final int position) {
        int type = payload.code;
        if (type == 156) {
            ProjectExperience projectExperience = (ProjectExperience) payload.data;

            // Each text is set even when empty, so a recycled row never keeps the previous
            // project's text.
            if(!TextUtils.isEmpty(projectExperience.projectName)){
                titleView.setText(projectExperience.projectName);
            } else{
                titleView.setText("");
            }

            if(!TextUtils.isEmpty(projectExperience.duty)){
                dutyView.setText(projectExperience.duty);
            } else{
                dutyView.setText("");
            }

            if(!TextUtils.isEmpty(projectExperience.description)){
                descView.setText(projectExperience.description);
            } else{
                descView.setText("");
            }

            // A new listener is created on each bind to capture this bind's position, which is why
            // the parameter is final. A null itemListener makes the tap do nothing.
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onClick(100, position);
                    }
                }
            });

            // The range is built in pieces: the begin month followed by "～", then "至今" or the end
            // month. With only a begin time, the result is "<month>～". With only an end time, it
            // is just the end month.
            StringBuilder stringBuilder = new StringBuilder();
            try {
                if(!TextUtils.isEmpty(projectExperience.beginTime)){
                    stringBuilder.append(DateUtil.formatMonth(Long.parseLong(projectExperience.beginTime)));
                    stringBuilder.append("～");
                }
                if ("0".equals(projectExperience.endTime)) {
                    // An end time of "0" is the picker's "至今".
                    stringBuilder.append("至今");
                } else if(!TextUtils.isEmpty(projectExperience.endTime)){
                    stringBuilder.append(DateUtil.formatMonth(Long.parseLong(projectExperience.endTime)));
                }
            } catch (NumberFormatException e) {
                // If a time is not numeric, the range keeps only what was appended before the
                // failure. A valid begin time and a bad end time, for example, show "<begin>～".
                e.printStackTrace();
            }
            dateView.setText(stringBuilder.toString());
        }
    }

    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {

            }
        }
    }

}
