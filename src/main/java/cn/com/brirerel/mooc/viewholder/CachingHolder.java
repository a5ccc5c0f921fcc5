/*
 * Binds one row of a course whose materials are still caching, for payload code 91. It sets the
 * first material's name, the selector, and either a running or a paused look for the speed text
 * and the progress bar. The speed text, bar, name and title views are public, so values such as
 * progress can be written into them outside bind. bind itself sets no progress value and no title.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.MaterialPage;
import cn.com.brirerel.mooc.model.Payload;

/**
 * 正在缓存的课程
 */
public class CachingHolder extends ItemHolder {

    private Context context;

    private ImageView chooseIcon;

    public TextView nameView;

    public TextView speedView;

    public ProgressBar progressBar;

    public TextView titleView;


    public CachingHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;

        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_caching_title);
        chooseIcon = (ImageView) itemView.findViewById(R.id.iv_caching_chouce);
        speedView = (TextView) itemView.findViewById(R.id.tv_caching_speed);
        nameView = (TextView) itemView.findViewById(R.id.tv_caching_name);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_caching_progress);

    }

    @Override
    public void bind(Payload payload, int position) {
        int type = payload.code;

        // Only code 91 is bound, and nothing here catches exceptions. A failed cast therefore
        // propagates out of bind.
        if (type == 91) {
            MaterialPage materialPage = (MaterialPage) payload.data;

            // materials must hold at least one entry, because get(0) is read as part of the name
            // check.
            if (materialPage != null && !TextUtils.isEmpty(materialPage.materials.get(0).name)) {
                // The row takes its name from the first material, not from the page.
                nameView.setText(materialPage.materials.get(0).name);

            }

            //设置是否显示单选框
            if (materialPage.editMode == 3) {
                // Edit mode 3 shows the selector, checked when the row is selected, and 4 hides
                // it.
                chooseIcon.setVisibility(View.VISIBLE);
                //判断是否需要显示被选择的图标
                if (materialPage.selected) {
                    chooseIcon.setImageResource(R.drawable.icon_cache_chouce);
                } else {
                    chooseIcon.setImageResource(R.drawable.icon_cache_uncheck);
                }
            } else if (materialPage.editMode == 4) {
                // Edit modes other than 3 and 4 leave the selector's visibility as it was.
                chooseIcon.setVisibility(View.GONE);
            }

            // A cache status other than 3 (running) marks the row paused with grey text and a
            // grey bar. Status 3 gives back the running look; the speed comes with the progress.
            if (materialPage.cacheStatus != 3) {
                speedView.setText("已暂停");
                speedView.setTextColor(context.getResources().getColor(R.color.colorGrey8));
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_horizontal_4dp_grey));
            } else {
                // Clearing the text stops a recycled row from keeping "已暂停" while it waits for a
                // speed value.
                speedView.setText("");
                speedView.setTextColor(context.getResources().getColor(R.color.colorBlue));
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_horizontal_4dp_blue));
            }
        }

    }
}
