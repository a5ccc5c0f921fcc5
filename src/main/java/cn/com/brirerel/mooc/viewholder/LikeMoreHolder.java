/*
 * "More" entry row for the guess-you-like section. Each bind attaches its own listener to the more
 * layout, so taps there are handled by that listener rather than reaching the item listener, while
 * taps elsewhere on the row do reach it.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 * “猜你喜欢”的更多入口
 *
 */
public class LikeMoreHolder extends ItemHolder {
    private Context context;

    private RelativeLayout moreLayout;
    private LikeMoreClickListener clickListener = new LikeMoreClickListener();

    public LikeMoreHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_like_more);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Re-setting the same listener instance on each bind has no further effect.
        moreLayout.setOnClickListener(clickListener);
    }

    private class LikeMoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_like_more:
                    break;
            }
        }
    }
}
