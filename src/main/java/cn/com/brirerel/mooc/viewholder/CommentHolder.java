/*
 * Renders one user comment from a Payload with code 221 whose data is a Lesson, showing an avatar,
 * author, date, text, a star rating and a delete button. Lesson fields are used by role: name as
 * the avatar image, id as the author, md5 as the date in milliseconds, url as the text, finished
 * as whether delete shows, and progress as the star count. A tap on delete is reported through the
 * separate commentListener with the bound position, while taps on the row go through the inherited
 * click handling.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Lesson;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentHolder extends ItemHolder {

    private ClickHandler clickHandler = new ClickHandler();
    private Context context;
    private RatingBar ratingBar;
    private TextView contentView;
    private TextView timeView;
    private TextView authorView;
    private CircleImageView avatarView;
    private ImageView deleteView;
    private ItemClickListener commentListener;

    public CommentHolder(Context context, View itemView, OnItemClickListener listener, ItemClickListener commentListener) {
        super(itemView, listener);
        this.context = context;
        this.commentListener = commentListener;
        itemView.setOnClickListener(this);

        ratingBar = (RatingBar) itemView.findViewById(R.id.rb_comment);
        ratingBar.setmClickable(false);
        contentView = (TextView) itemView.findViewById(R.id.tv_commend_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_commend_time);
        authorView = (TextView) itemView.findViewById(R.id.tv_comment_author);
        avatarView = (CircleImageView) itemView.findViewById(R.id.iv_comment_header);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_comment_delete);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        switch (payload.code) {
            case 221:
                Lesson comment = (Lesson) payload.data;
                // With an empty name no image call is made, so the avatar view is left as it is.
                if (!TextUtils.isEmpty(comment.name)) {
                    ImageLoader.getInstance().displayImage(context, avatarView, comment.name, R.drawable.img_head_portrait);
                }
                if (!TextUtils.isEmpty(comment.id)) {
                    authorView.setText(comment.id);
                } else {
                    authorView.setText("匿名");
                }
                // The current time is the fallback: if md5 is not a number, the parse fails, the
                // trace is printed and the current date is shown. An empty md5 clears the time
                // text instead.
                long dateMillis = System.currentTimeMillis();
                if (!TextUtils.isEmpty(comment.md5)) {
                    try {
                        dateMillis = Long.parseLong(comment.md5);
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String dateString = DateUtil.formatDate(dateMillis);
                    timeView.setText(dateString);
                } else {
                    timeView.setText("");
                }
                if (!TextUtils.isEmpty(comment.url)) {
                    contentView.setText(comment.url);
                } else {
                    contentView.setText("");
                }

                if (comment.finished) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.INVISIBLE);
                }
                // A new listener is attached on every bind so it captures this bind's position,
                // which it reports together with 0.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentListener != null) {
                            commentListener.onClick(0, position);
                        }
                    }
                });

                ratingBar.setStar(comment.progress);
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
