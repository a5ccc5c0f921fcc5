/*
 * Shows one read-only certificate entry in a list. bind acts only on payload code 194 and reads a
 * CertificateTitle from the payload. When the title is present, bind makes the certificate area
 * visible and fills its name and picture. bind attaches no per-view click handlers; the whole row,
 * wired in the constructor, is the only tap target.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.teacher.CertificateTitle;

public class CertificateEntryHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();
    private CertificateTitle certificate;

    private RelativeLayout certificateLayout;
    private TextView nameView;
    private ImageView picView;

    private ItemClickListener listener6;

    public CertificateEntryHolder(Context context, View itemView,
                                  OnItemClickListener listener, ItemClickListener listener6) {
        super(itemView, listener);

        this.listener6 = listener6;

        this.context = context;
        itemView.setOnClickListener(this);

        certificateLayout = (RelativeLayout) itemView.findViewById(R.id.rl_certi);
        nameView = (TextView) itemView.findViewById(R.id.tv_certi_name);
        picView = (ImageView) itemView.findViewById(R.id.iv_certi);

    }

    @Override
    public void bind(final Payload payload, final int position) {
        if (payload.code == 194) {

            certificate = (CertificateTitle) payload.data;
            // Null data changes nothing, so the area keeps the visibility and contents from the
            // previous bind of this holder.
            if (certificate != null) {
                certificateLayout.setVisibility(View.VISIBLE);

                // An empty name skips the update rather than clearing it, so the view keeps its
                // earlier text. The picture below follows the same rule.
                if (!TextUtils.isEmpty(certificate.certificateName)) {
                    nameView.setText(certificate.certificateName);
                }

                if (!TextUtils.isEmpty(certificate.certificatePicture)) {
                    ImageLoader.getInstance().displayImage(context, picView, certificate.certificatePicture);
                }
            }

        }
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                default:
                    break;
            }

        }

    }
}
