/*
 * Binds a section header row. For code 100 payloads, data is the header text and extra is a colour
 * string passed to Color.parseColor; other codes change nothing.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class GlobalPracticeViewHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();
    private TextView headerText;

    public GlobalPracticeViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        headerText = (TextView) itemView.findViewById(R.id.tv_global_practice_header);
    }

    @Override
    public void bind(Payload payload, int position) {
        // A listener on the header text takes clicks on that text itself, so those clicks go to
        // ClickHandler rather than to the listener registered on the whole item view.
        headerText.setOnClickListener(clickHandler);

        if (payload.code == 100) {
            String header = (String) payload.data;
            String color = (String) payload.extra;

            // An empty header or colour leaves the earlier value in place.
            if (!TextUtils.isEmpty(header)) {
                headerText.setText(header);
            }

            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for strings like "#12". The catch keeps the previous text colour.
            if (!TextUtils.isEmpty(color)) {
                try {
                    headerText.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    }
}
