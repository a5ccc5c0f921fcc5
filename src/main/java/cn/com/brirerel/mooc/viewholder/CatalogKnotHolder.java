/*
 * Renders one catalog row for a course material from a Payload with code 71: a type label whose
 * colours follow the download state, the title, a duration or size, a play-status icon, and two
 * views, upView and downView, whose visibility comes from bit flags in clickCount. The constructor
 * caches every child view and routes row taps to this holder. bind reads the Material, its sync
 * record from CourseDbUtils and its progress from CourseFilter, and writes only into those cached
 * views. Any other payload code leaves the row as it was.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.util.DateUtil;

public class CatalogKnotHolder extends ItemHolder{

    private ClickHandler clickHandler = new ClickHandler();
    private Context context;

    /**
     * May be null, in which case bind leaves the type label's colours as they are.
     */
    private DownloadManager downloadManager;

    private TextView typeView;
    private ImageView statusIcon;
    private View upView;
    private View downView;
    private TextView titleView;
    private TextView timeView;

    public CatalogKnotHolder(Context context, View itemView, OnItemClickListener listener, DownloadManager downloadManager) {
        super(itemView, listener);
        this.context = context;
        this.downloadManager = downloadManager;
        itemView.setOnClickListener(this);

        typeView = (TextView) itemView.findViewById(R.id.tv_catalogknot_type);
        statusIcon = (ImageView) itemView.findViewById(R.id.iv_catalogknot_status);
        upView = itemView.findViewById(R.id.view_catalogknot_status_up);
        downView = itemView.findViewById(R.id.view_catalogknot_status_down);
        titleView = (TextView) itemView.findViewById(R.id.tv_catalogknot_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_catalogknot_time);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        switch (payload.code) {
            case 71:
                Material material = (Material) payload.data;
                if (material != null) {
                    typeView.setText(MaterialTypes.toLabel(material.materialType));
                    if (downloadManager != null) {
                        // Status 4 picks the blue selected style; any other status gets the light
                        // grey default style.
                        if (downloadManager.getMaterialStatus(context, material.materialId) == 4) {
                            typeView.setTextColor(context.getResources().getColor(R.color.colorBlue));
                            typeView.setBackgroundResource(R.drawable.tv_selected_selector);
                        } else {
                            typeView.setTextColor(context.getResources().getColor(R.color.colorTextLightGrey));
                            typeView.setBackgroundResource(R.drawable.tv_selector);
                        }
                    }
                }

                if (material != null && !TextUtils.isEmpty(material.name)) {
                    titleView.setText(material.name);
                }

                // With no sync record totalDuration is 0, which selects the not-played icon below.
                MaterialSyncRecord record = CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(), material.materialId);
                long totalDuration = record == null ? 0 : record.totalDuration;
                // MEDIA and AUDIO show totalTime divided by 1000 as a short clock, e.g. 125000
                // becomes 125. EPUB and PDF show size as given. Other types leave the time text as
                // it was.
                if (material.materialType == MaterialTypes.MaterialType.MEDIA || material.materialType == MaterialTypes.MaterialType.AUDIO) {
                    timeView.setText(DateUtil.formatClockShort(material.totalTime / 1000));
                } else if (material.materialType == MaterialTypes.MaterialType.EPUB || material.materialType == MaterialTypes.MaterialType.PDF) {
                    timeView.setText(material.size);
                }

                // No synced duration gives the not-played icon. A synced duration gives notplayup,
                // which is replaced by the playing icon when CourseFilter reports a max progress
                // above 0.
                if (totalDuration == 0) {
                    statusIcon.setImageResource(R.drawable.icon_notplay);
                } else {
                    statusIcon.setImageResource(R.drawable.icon_notplayup);
                    if (CourseFilter.getMaxProgress(context, material) > 0) {
                        statusIcon.setImageResource(R.drawable.icon_has_playing);
                    }
                }

                // Later checks override earlier ones: clickCount 1 hides up and shows down, and 2
                // does the reverse. 5 (bits 1 and 4) shows both. 3 ends with both hidden because
                // the last check wins. With none of bits 1, 2 or 4 set, neither view is changed
                // here.
                if ((material.clickCount & 1) != 0) {
                    upView.setVisibility(View.INVISIBLE);
                    downView.setVisibility(View.VISIBLE);
                }
                if ((material.clickCount & 2) != 0) {
                    upView.setVisibility(View.VISIBLE);
                    downView.setVisibility(View.INVISIBLE);
                }
                if ((material.clickCount & 4) != 0) {
                    upView.setVisibility(View.VISIBLE);
                    downView.setVisibility(View.VISIBLE);
                }
                if (((material.clickCount & 2) != 0) &&
                        ((material.clickCount  & 1) != 0)) {
                    upView.setVisibility(View.INVISIBLE);
                    downView.setVisibility(View.INVISIBLE);
                }

                if (material.selected) {
                    titleView.setTextColor(context.getResources().getColor(R.color.colorTextIndi));
                } else {
                    titleView.setTextColor(context.getResources().getColor(R.color.colorTextCache));
                }
                break;
        }
    }


    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
