/*
 * Binds one file row of the active-download detail list for payload code 93: the name, the
 * selector, the type label, and a status icon, label and cached/total size line. The sizes and the
 * download state come from two separate download-manager queries made during bind. The total falls
 * back to the material's own size text when the manager reports zero. The constructor captures
 * speedView's original colors once, so a recycled row can drop the grey that the finished state
 * sets. The progress, status and speed views are public, so other code can write to them directly.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;

/**
 * 正在下载的各个文件
 */
public class CachingDetailHolder extends ItemHolder {

    private Context context;

    private ImageView chooseIcon;

    private TextView typeView;

    private TextView titleView;

    public TextView progressView;

    public ImageView statusIcon;

    public TextView speedView;

    private ColorStateList defaultSpeedColors;

    public CachingDetailHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;

        itemView.setOnClickListener(this);
        chooseIcon = (ImageView) itemView.findViewById(R.id.iv_caching_detail_chouce);
        typeView = (TextView) itemView.findViewById(R.id.tv_caching_detail_type);
        statusIcon = (ImageView) itemView.findViewById(R.id.iv_caching_detail_status);
        speedView = (TextView) itemView.findViewById(R.id.tv_caching_detail_speed);
        // This is read before any bind changes the color, so it holds the layout's own text
        // colors, which later non-finished binds restore.
        defaultSpeedColors = speedView.getTextColors();
        titleView = (TextView) itemView.findViewById(R.id.tv_caching_detail_title);
        progressView = (TextView) itemView.findViewById(R.id.tv_caching_detail_progress);

    }

    @Override
    public void bind(Payload payload, int position) {

        int type = payload.code;
        try {
            if (type == 93) {
                Material material = (Material) payload.data;

                // An empty name keeps the previous title on a recycled row.
                if (material != null && !TextUtils.isEmpty(material.name)) {
                    titleView.setText(material.name);

                }
                //设置是否显示单选框
                if (material.total == 3) {
                    // Here the material's total field selects the selector mode: 3 shows the
                    // selector, and downloaded chooses the checked or unchecked icon.
                    chooseIcon.setVisibility(View.VISIBLE);
                    //判断是否需要显示被选择的图标
                    if (material.downloaded) {
                        chooseIcon.setImageResource(R.drawable.icon_cache_chouce);
                    } else {
                        chooseIcon.setImageResource(R.drawable.icon_cache_uncheck);
                    }
                } else if (material.total == 4) {
                    // Mode 4 hides the selector. Values other than 3 and 4 leave it as it was.
                    chooseIcon.setVisibility(View.GONE);
                }

                //设课件类型
                typeView.setText(MaterialTypes.toLabel(material.materialType));

                /*课件总大小和已缓存大小*/
                long[] courseCachInfo = DownLoadService.getDownloadManager(context).getCacheSize(context, material);

                /*获取材料当前下载状态*/
                int materialState = DownLoadService.getDownloadManager(context).getStatusByResource(context, material);

                // sizeTotal becomes the right-hand side of the "cached/total" progress text.
                String sizeTotal;
                // If the manager reports a total of zero, material.size is used exactly as given.
                // It is already text, so it is not formatted. A non-zero total is passed to
                // formatSize as bytes.
                if (courseCachInfo[0] == 0) {
                    sizeTotal = material.size;
                } else {
                    sizeTotal = AppUtils.formatSize(courseCachInfo[0], "B");
                }
                // Logs the resolved state in readable form on every bind, which helps trace the
                // state each row was drawn with.
                Logger.info("样例平台_缓存__", "TypeCachingDetialViewHolder：mb.materialCacheStatus ： " + AppUtils.describeStatus(materialState));

                // States 3, 5, 2 and 4 swap the icon and label and write "cached/total". Any other
                // state changes nothing.
                if (materialState == 3) {
                    // Each handled state sets the icon, label, color and progress together. A
                    // recycled row moving between these states therefore keeps none of the
                    // previous look.
                    statusIcon.setImageResource(R.drawable.icon_cache_play);
                    speedView.setText("下载");
                    // Restores the captured default colors, removing any grey that a
                    // finished-state bind left on this recycled view.
                    speedView.setTextColor(defaultSpeedColors);
                    progressView.setText(AppUtils.formatSize(courseCachInfo[1], "B") + "/" + sizeTotal);
                } else if (materialState == 5) {
                    statusIcon.setImageResource(R.drawable.icon_cache_suspend);
                    speedView.setText("暂停");
                    speedView.setTextColor(defaultSpeedColors);
                    progressView.setText(AppUtils.formatSize(courseCachInfo[1], "B") + "/" + sizeTotal);
                } else if (materialState == 2) {
                    statusIcon.setImageResource(R.drawable.icon_cache_wait);
                    speedView.setText("等待");
                    speedView.setTextColor(defaultSpeedColors);
                    progressView.setText(AppUtils.formatSize(courseCachInfo[1], "B") + "/" + sizeTotal);
                } else if (materialState == 4) {
                    // The finished state uses a string resource as its label, grey text, and the
                    // same play icon as state 3.
                    speedView.setText(R.string.str_finished);
                    speedView.setTextColor(context.getResources().getColor(R.color.colorLightGrey4));
                    statusIcon.setImageResource(R.drawable.icon_cache_play);
                    progressView.setText(AppUtils.formatSize(courseCachInfo[1], "B") + "/" + sizeTotal);
                    speedView.setTextColor(context.getResources().getColor(R.color.colorLightGrey4));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast or an index error on the size array, is printed
            // and bind returns. Views already updated keep their new values.
            e.printStackTrace();
        }
    }

}
