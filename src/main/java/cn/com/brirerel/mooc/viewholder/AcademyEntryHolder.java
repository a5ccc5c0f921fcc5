/*
 * Binds one academic-title entry row, and only for payloads with code 193. The payload's data is
 * read as an AcademicTitle, and its name and picture fill the row. The row view itself is the tap
 * target set up in the constructor. The ItemClickListener kept in listener5 is the channel for row
 * actions, which it receives as an action code plus the adapter position.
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
import cn.com.brirerel.mooc.teacher.AcademicTitle;

public class AcademyEntryHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();
    private AcademicTitle academy;

    private RelativeLayout academyLayout;
    private TextView nameView;
    private ImageView picView;
    private RelativeLayout addLayout;

    private ItemClickListener listener5;

    public AcademyEntryHolder(Context context, View itemView,
                              OnItemClickListener listener, ItemClickListener listener5) {
        super(itemView, listener);

        this.listener5 = listener5;

        this.context = context;
        // Registers the holder itself as the row's click listener, so the onClick inherited from
        // ItemHolder runs on every tap of the row.
        itemView.setOnClickListener(this);

        academyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_acade);
        nameView = (TextView) itemView.findViewById(R.id.tv_acade_name);
        picView = (ImageView) itemView.findViewById(R.id.iv_acade);

    }

    @Override
    public void bind(final Payload payload, final int position) {
        // Payloads with any other code are ignored, so the views keep whatever the previous bind
        // of this holder left in them.
        if (payload.code == 193) {

            // The cast throws ClassCastException if code 193 ever comes with data of another type;
            // null data passes the cast.
            academy = (AcademicTitle) payload.data;
            if (academy == null) {
                academyLayout.setVisibility(View.GONE);

                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener5 != null) {
                            listener5.onClick(101, position);
                        }
                    }
                });
            } else {
                // Set visible on every bind with data, because a recycled holder may have been
                // hidden by an earlier bind.
                academyLayout.setVisibility(View.VISIBLE);

                // as in AcademyHolder, an empty name is cleared, so a recycled row does not keep its
                // previous text.
                if (!TextUtils.isEmpty(academy.jtName)) {
                    nameView.setText(academy.jtName);
                } else {
                    nameView.setText("");
                }

                // Unlike the name, an empty picture URL skips the update, so picView keeps the
                // image from any earlier bind.
                if (!TextUtils.isEmpty(academy.picture)) {
                    ImageLoader.getInstance().displayImage(context, picView, academy.picture);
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
