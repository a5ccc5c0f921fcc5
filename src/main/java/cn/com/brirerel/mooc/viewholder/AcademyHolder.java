/*
 * Binds the editable academic-title row for payload code 159, switching one row between two
 * states. With null data, the add area is shown, and a tap on it reports action 101 with the row's
 * position to listener2. With an AcademicTitle, the details area shows its name and picture, and a
 * tap on the edit text reports action 100 instead. The listener therefore learns what was
 * requested from the code and which item from the position.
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

public class AcademyHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();
    private AcademicTitle academy;

    private RelativeLayout academyLayout;
    private TextView editView;
    private TextView nameView;
    private ImageView picView;
    private RelativeLayout addLayout;

    /**
     * May be null, so each click callback checks it before reporting.
     */
    private ItemClickListener listener2;

    public AcademyHolder(Context context, View itemView,
                         OnItemClickListener listener, ItemClickListener listener2) {
        super(itemView, listener);

        this.listener2 = listener2;

        this.context = context;
        itemView.setOnClickListener(this);

        academyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_acade);
        editView = (TextView) itemView.findViewById(R.id.tv_acade_edit);
        nameView = (TextView) itemView.findViewById(R.id.tv_acade_name);
        picView = (ImageView) itemView.findViewById(R.id.iv_acade);
        addLayout = (RelativeLayout) itemView.findViewById(R.id.rl_acade_add);

    }

    @Override
    public void bind(final Payload payload, final int position) {
        if (payload.code == 159) {

            academy = (AcademicTitle) payload.data;
            if (academy == null) {
                // Both areas get an explicit visibility in each branch, so a recycled row never
                // shows the add area and the details at the same time.
                addLayout.setVisibility(View.VISIBLE);
                academyLayout.setVisibility(View.GONE);

                // A new listener is attached on every bind because the position is captured in the
                // closure. Keeping an older listener would report the position the row had before
                // it was recycled.
                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener2 != null) {
                            listener2.onClick(101, position);
                        }
                    }
                });
            } else {
                addLayout.setVisibility(View.GONE);
                academyLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(academy.jtName)) {
                    nameView.setText(academy.jtName);
                } else {
                    nameView.setText("");
                }

                // An empty picture URL skips loading and leaves the image from an earlier bind in
                // place.
                if (!TextUtils.isEmpty(academy.picture)) {
                    ImageLoader.getInstance().displayImage(context, picView, academy.picture);
                }

                // Action 100 marks an edit request, as opposed to 101 for the add area. Both carry
                // the same adapter position.
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener2 != null) {
                            listener2.onClick(100, position);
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
