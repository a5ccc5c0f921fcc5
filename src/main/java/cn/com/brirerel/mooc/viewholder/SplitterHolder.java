/*
 * Draws a separator band for payload code 170. The payload's data gives the band's height in
 * pixels and its extra gives a color string. The band's layout params are cast to LinearLayout's,
 * so the splitter view must sit directly inside a LinearLayout or the cast fails.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**分隔带**/
public class SplitterHolder extends ItemHolder{

    private Context context;
    private View splitterView;

    private ItemClickListener clickListener = new ItemClickListener();

    public SplitterHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        splitterView = itemView.findViewById(R.id.view_splitter);
    }

    @Override
    public void bind(Payload payload, int position) {
        int type = payload.code;
        if (type == 170) {
            // data must be a non-null Integer. The cast and unboxing sit outside the try, so
            // anything else throws out of bind.
            int dimen = (Integer) payload.data;
            String color = (String) payload.extra;
            if (TextUtils.isEmpty(color)) {
                // A missing or empty color falls back to opaque white.
                color = "#FFFFFFFF";
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) splitterView.getLayoutParams();
            // 20, for example, gives a 20-pixel band whatever the screen density.
            layoutParams.height = dimen;
            splitterView.setLayoutParams(layoutParams);
            try {
                splitterView.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                // An unparseable color string makes parseColor throw. The band then has its new
                // height but keeps its previous background.
                e.printStackTrace();
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {

            }
        }
    }
}
