/*
 * Shows a compact study plan tile for payload code 14, with the picture and name of a StudyPlan.
 * The picture's height is set to 9/16 of its width. The resize is posted to run after layout,
 * since the width is known only once the view has been measured.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.StudyPlan;

public class StudyPlanSimpleHolder extends ItemHolder {
    private Context context;
    private boolean simpleMode = true;
    RecyclerView.Adapter adapter;
    private ImageView picView;
    private TextView nameView;

    private RelativeLayout picLayout;

    public StudyPlanSimpleHolder(Context context, RecyclerView.Adapter adapter, View itemView,
                                 OnItemClickListener itemListener, boolean simpleMode) {
        super(itemView, itemListener);

        this.adapter = adapter;
        this.context = context;
        itemView.setOnClickListener(this);

        this.simpleMode = simpleMode;

        picLayout = (RelativeLayout) itemView.findViewById(R.id.rl_studyplan_simple_pic);

        picView = (ImageView)itemView.findViewById(R.id.iv_studyplan_simple_pic);
        nameView = (TextView)itemView.findViewById(R.id.tv_studyplan_simple_name);

    }

    /**
     * 数据绑定
     */
    @Override
    public void bind(final Payload payload, final int position) {

        if (payload.code == 14) {

            StudyPlan studyPlan = (StudyPlan) payload.data;
            String picUrl = studyPlan.picture;
            if (!TextUtils.isEmpty(picUrl)) {
                ImageLoader.getInstance().displayImage(context, picView, picUrl);
            }

            // Not trimmed here, unlike in the full study plan card, so a name of only spaces is
            // shown as it is.
            String name = studyPlan.name;
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }

            // size the picture to a 16:9 ratio once its width is known
            picView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted runnables run after the pending layout pass, so the measured width is
                    // real here. Read directly in bind, it could still be 0.
                    int width = picView.getMeasuredWidth();
                    // Integer math truncates: a 320 px width gives 180, and a 100 px width gives
                    // 900 / 16 = 56.
                    int height = width * 9 / 16;

                    ViewGroup.LayoutParams params = picView.getLayoutParams();
                    params.height = height;

                    // Setting the params back on the view requests a new layout with the new
                    // height; changing the field alone does not.
                    picView.setLayoutParams(params);
                }
            });

        }
    }

}
