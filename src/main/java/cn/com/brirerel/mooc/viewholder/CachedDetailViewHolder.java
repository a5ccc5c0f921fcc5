/*
 * Fills one row of a list of cached learning materials: title, type label, size, a selection icon
 * and a progress line. Only payloads with code 92 are bound; any other code leaves the row as it
 * was. For EPUB and PDF, progress is shown as learning time. For media and audio, it is a
 * percentage. Both come from the material's sync record in CourseDbUtils, and a record flagged
 * finished shows the finished label in grey.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.util.DateUtil;

public class CachedDetailViewHolder extends ItemHolder {

    private Context context;

    private ImageView choiceIcon;
    private TextView typeText;
    private TextView titleText;
    private TextView progressText;
    private TextView sizeText;

    public CachedDetailViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        this.context = context;
        itemView.setOnClickListener(this);

        choiceIcon = (ImageView) itemView.findViewById(R.id.iv_cached_detail_chouce);
        typeText = (TextView) itemView.findViewById(R.id.tv_cached_detial_type);
        titleText = (TextView) itemView.findViewById(R.id.tv_cached_detail_title);
        progressText = (TextView) itemView.findViewById(R.id.tv_cached_detail_progress);
        sizeText = (TextView) itemView.findViewById(R.id.tv_cached_detial_size);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Fields are only written inside these branches, so a recycled row keeps old text wherever
        // a value below is empty.
        if (payload.code == 92) {
            Material material = (Material) payload.data;
            // The name is skipped when empty. The null check here does not guard the lines after
            // it, which read material directly.
            if (material != null && !TextUtils.isEmpty(material.name)) {
                titleText.setText(material.name);
            }
            // total chooses the icon state: 3 shows it, checked when downloaded and unchecked when
            // not; 4 hides it; any other value leaves its visibility unchanged.
            if (material.total == 3) {
                choiceIcon.setVisibility(View.VISIBLE);
                if (material.downloaded) {
                    choiceIcon.setImageResource(R.drawable.icon_cache_chouce);
                } else {
                    choiceIcon.setImageResource(R.drawable.icon_cache_uncheck);
                }
            } else if (material.total == 4) {
                choiceIcon.setVisibility(View.GONE);
            }

            typeText.setText(MaterialTypes.toLabel(material.materialType));

            if (material.materialType == MaterialTypes.MaterialType.EPUB || material.materialType == MaterialTypes.MaterialType.PDF) {
                // The sync record is looked up by materialId; a missing record or an empty flag
                // falls to the zero-progress branch.
                MaterialSyncRecord record =  CourseDbUtils.getSynchronizeRecord(context, material.materialId);
                if (record!= null && !TextUtils.isEmpty(record.finishedFlag)) {
                    // Only the exact text "1" counts as finished; equalsIgnoreCase makes no
                    // difference for a digit.
                    if (record.finishedFlag.equalsIgnoreCase("1")) {
                        progressText.setText(R.string.str_finished);
                        progressText.setTextColor(context.getResources().getColor(R.color.colorLightGrey4));
                    } else {
                        long duration = 0;
                        if (record != null) {
                            duration = record.totalDuration;
                        }
                        // totalDuration is multiplied by 1000 before formatting, so a stored 90
                        // becomes 90000. Multiplying by 1000L keeps the product in long
                        // arithmetic.
                        progressText.setText("已学习：" + DateUtil.formatDuration(duration * 1000L));
                        progressText.setTextColor(context.getResources().getColor(R.color.colorBlueGreen2));
                    }
                } else {
                    progressText.setText("已学习：" + DateUtil.formatDuration(0L));
                    progressText.setTextColor(context.getResources().getColor(R.color.colorBlueGreen2));
                }

            } else if (material.materialType == MaterialTypes.MaterialType.MEDIA || material.materialType == MaterialTypes.MaterialType.AUDIO) {
                MaterialSyncRecord record =  CourseDbUtils.getSynchronizeRecord(context, material.materialId);
                if (record!= null && !TextUtils.isEmpty(record.finishedFlag)) {
                    if (record.finishedFlag.equalsIgnoreCase("1")) {
                        progressText.setText(R.string.str_finished);
                        progressText.setTextColor(context.getResources().getColor(R.color.colorLightGrey4));
                    } else {
                        // The progress is a fraction shown times 100. For example, 0.25
                        // displays as "25.0%".
                        float percent = record.getProgressRatio();
                        progressText.setText("学习进度：" + percent*100 + "%");
                        progressText.setTextColor(context.getResources().getColor(R.color.colorBlueGreen2));
                    }
                } else {
                    // Unlike the float branch, this builds "0%" with no decimal.
                    progressText.setText("学习进度：" + 0 + "%");
                    progressText.setTextColor(context.getResources().getColor(R.color.colorBlueGreen2));
                }
            }

            if (!TextUtils.isEmpty(material.size)) {
                sizeText.setText(material.size);
            }
        }
    }
}
