/*
 * Binds the editable certificate row for payload code 161, with two states in one row. With null
 * data, only the add area is visible, and tapping it sends action 101 and the row position to
 * listener4. With a CertificateTitle, only the details area is visible, showing the certificate's
 * name and picture, and tapping the edit text sends action 100 with the same position.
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

public class CertificateHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();
    private CertificateTitle certificate;

    private RelativeLayout certificateLayout;
    private TextView editView;
    private TextView nameView;
    private ImageView picView;
    private RelativeLayout addLayout;

    /**
     * Optional: every callback below checks for null before calling it.
     */
    private ItemClickListener listener4;

    public CertificateHolder(Context context, View itemView,
                             OnItemClickListener listener, ItemClickListener listener4) {
        super(itemView, listener);

        this.listener4 = listener4;

        this.context = context;
        itemView.setOnClickListener(this);

        certificateLayout = (RelativeLayout) itemView.findViewById(R.id.rl_certificate);
        editView = (TextView) itemView.findViewById(R.id.tv_certificate_edit);
        nameView = (TextView) itemView.findViewById(R.id.tv_certificate_name);
        picView = (ImageView) itemView.findViewById(R.id.iv_certificate);
        addLayout = (RelativeLayout) itemView.findViewById(R.id.rl_certificate_add);

    }

    @Override
    public void bind(final Payload payload, final int position) {
        if (payload.code == 161) {

            certificate = (CertificateTitle) payload.data;
            if (certificate == null) {
                // Each branch sets both areas, so whichever state a recycled row showed before is
                // fully replaced.
                addLayout.setVisibility(View.VISIBLE);
                certificateLayout.setVisibility(View.GONE);

                // Recreated on every bind so that the captured position matches the row's current
                // place in the list, not the one it had before recycling.
                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener4 != null) {
                            listener4.onClick(101, position);
                        }
                    }
                });
            } else {
                addLayout.setVisibility(View.GONE);
                certificateLayout.setVisibility(View.VISIBLE);

                // A null or empty name clears the text, so a reused row does not show the previous
                // certificate's name.
                if (!TextUtils.isEmpty(certificate.certificateName)) {
                    nameView.setText(certificate.certificateName);
                } else {
                    nameView.setText("");
                }

                // Without a picture URL nothing is loaded, and the view keeps the image it already
                // had.
                if (!TextUtils.isEmpty(certificate.certificatePicture)) {
                    ImageLoader.getInstance().displayImage(context, picView, certificate.certificatePicture);
                }

                // Reports 100, the edit action, in contrast to 101 from the add area.
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener4 != null) {
                            listener4.onClick(100, position);
                        }
                    }
                });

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
