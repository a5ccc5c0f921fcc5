/*
 * Binds a ranking row for code 250 payloads holding a ScoredItem. Orders 1 to 3 get a medal image
 * and any other order shows its number. The name follows, then the score from
 * ScoredItem.parseScore with a 分 suffix.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.model.ScoredItem;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class RankViewHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();

    RelativeLayout rankLayout;
    ImageView rankIcon;
    TextView rankText, nameText, scoreText;
    View divider;

    public RankViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        rankLayout = (RelativeLayout) itemView.findViewById(R.id.ll_text_rank);
        rankIcon = (ImageView) itemView.findViewById(R.id.iv_rank_image);
        rankText = (TextView) itemView.findViewById(R.id.tv_rank);
        nameText = (TextView) itemView.findViewById(R.id.tv_rank_name);
        scoreText = (TextView) itemView.findViewById(R.id.tv_rank_score);
        divider = itemView.findViewById(R.id.view_divider);
    }

    @Override
    public void bind(Payload payload, int position) {
        if (payload.code == 250) {
            ScoredItem scoredItem = (ScoredItem) payload.data;
            // Each branch sets the visibility of both the icon and the number layout, so nothing
            // from a previously bound row stays visible. For example, order 2 hides the number and
            // shows the silver icon, while order 7 hides the icon and shows "7". Zero and negative
            // orders also take the number branch.
            switch (scoredItem.order) {
                case 1:
                    rankLayout.setVisibility(View.GONE);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.exam_icon_gold);
                    break;
                case 2:
                    rankLayout.setVisibility(View.GONE);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.exam_icon_silver);
                    break;
                case 3:
                    rankLayout.setVisibility(View.GONE);
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageResource(R.drawable.exam_icon_copper);
                    break;
                default:
                    rankIcon.setVisibility(View.GONE);
                    rankLayout.setVisibility(View.VISIBLE);
                    rankText.setText(scoredItem.order + "");
                    break;
            }
            nameText.setText(scoredItem.name);
            // parseScore is given the whole item, and its result is joined with the unit suffix.
            scoreText.setText(ScoredItem.parseScore(scoredItem) + "分");
        }
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    }
}
