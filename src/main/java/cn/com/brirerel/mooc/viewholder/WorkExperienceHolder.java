/*
 * Binds one work-experience row for payload code 153. The company and duty are written, and a
 * month range is built from the begin and end times, which arrive as numeric strings. Taps on the
 * edit label go to the ItemClickListener given at construction, with action 100 and the row's
 * position. This is separate from the whole-row listener passed to super.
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
import cn.com.brirerel.mooc.teacher.WorkExperience;
import cn.com.brirerel.mooc.util.DateUtil;

/**
 * describe:工作经历
 */

public class WorkExperienceHolder extends ItemHolder {

    private Context context;

    private TextView dateView;
    private TextView companyView;
    private TextView dutyView;
    private TextView editView;

    private ItemClickListener itemListener;

    private ViewClickListener clickListener = new ViewClickListener();


    public WorkExperienceHolder(Context context, View itemView, OnItemClickListener listener, ItemClickListener itemListener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        this.itemListener = itemListener;

        dateView = (TextView) itemView.findViewById(R.id.tv_workexperience_time);
        companyView = (TextView) itemView.findViewById(R.id.tv_companyname);
        dutyView = (TextView) itemView.findViewById(R.id.tv_ositi);
        editView = (TextView) itemView.findViewById(R.id.tv_workexperience_edit);
    }

    @Override
    public void bind(Payload payload, final int position) {
        int type = payload.code;
        if (type == 153) {
            WorkExperience workExperience = (WorkExperience) payload.data;

            // The company is set even when empty, so a recycled row never keeps the previous
            // company.
            if(!TextUtils.isEmpty(workExperience.companyName)){
                companyView.setText(workExperience.companyName);
            } else{
                companyView.setText("");
            }

            // The duty is written only when non-empty. An empty duty leaves whatever the recycled
            // row showed before.
            if(!TextUtils.isEmpty(workExperience.duty)){
                dutyView.setText(workExperience.duty);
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
                if(!TextUtils.isEmpty(workExperience.beginTime)){
                    stringBuilder.append(DateUtil.formatMonth(Long.parseLong(workExperience.beginTime)));
                    stringBuilder.append("～");
                }
                if ("0".equals(workExperience.endTime)) {
                    // An end time of "0" is the picker's "至今".
                    stringBuilder.append("至今");
                } else if(!TextUtils.isEmpty(workExperience.endTime)){
                    stringBuilder.append(DateUtil.formatMonth(Long.parseLong(workExperience.endTime)));
                }
            } catch (NumberFormatException e) {
                // If a time is not numeric, the range keeps only what was appended before the
                // failure. A bad begin time, for example, gives an empty range, because nothing
                // has been appended yet.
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
