/*
 * Shows one downloadable material for payload code 51: a status icon chosen from its sortOrder,
 * its name and its size text. A tap on the status icon is forwarded to the callback with the row
 * view and the position from the latest bind, apart from the whole-row click handled by the
 * holder.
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
import cn.com.brirerel.mooc.model.Payload;

public class DownloadKnotHolder extends ItemHolder {
    private Context context;
    /**
     * Kept here as well as being passed to the base class, so that the icon listener can call it
     * directly.
     */
    private OnItemClickListener callback;

    private ImageView statusIcon;
    private TextView fileSizeView;
    private TextView titleView;
    private View itemView;

    public DownloadKnotHolder(Context context, View itemView, OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        this.callback = callback;
        this.itemView = itemView;
        itemView.setOnClickListener(this);
        statusIcon = (ImageView) itemView.findViewById(R.id.iv_download_knot_status);
        fileSizeView = (TextView) itemView.findViewById(R.id.tv_download_knot_filesize);
        titleView = (TextView) itemView.findViewById(R.id.tv_download_knot_title);
    }

    @Override
    public void bind(Payload payload, final int position) {
        if (payload.code == 51) {
            Material material = (Material) payload.data;
            // sortOrder 0 uses the not-downloaded icon, 3 and 4 use the downloaded icon, and 1
            // uses the downloading icon. Any other value leaves the icon unchanged.
            if (material.sortOrder == 0) {
                // 初始
                statusIcon.setImageResource(R.drawable.icon_nodownload);
            } else if (material.sortOrder == 3 || material.sortOrder == 4) {
                // 已下载
                statusIcon.setImageResource(R.drawable.icon_have_download);
            } else if (material.sortOrder == 1) {
                // 下载中
                statusIcon.setImageResource(R.drawable.icon_downloading);
            }

            if (!TextUtils.isEmpty(material.name)) {
                titleView.setText(material.name);
            }
            if (!TextUtils.isEmpty(material.size)) {
                fileSizeView.setText(material.size);
            }
            // A new listener is created on each bind so that it captures this bind's position,
            // which is why that parameter is final. With a null callback, a tap does nothing.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(itemView, position);
                    }
                }
            });
        }
    }
}
