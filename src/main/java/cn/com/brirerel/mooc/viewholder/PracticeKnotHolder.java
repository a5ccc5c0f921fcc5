/*
 * Shows one training-point row for payloads with code 101, taking its data from a Course. It shows
 * a 1-based position, the course name and a cleared progress text. The arrow gets a listener on
 * each bind, and a tap on the row goes to the item listener.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 *实训点单个条目
 *
 */
public class PracticeKnotHolder extends ItemHolder {
    // 对应实训点的位置
    private TextView positionView;
    // 对应实训点的进度(完成进度)
    private TextView progressView;
    // 对应实训点的名称
    private TextView nameView;
    // 进入实训点的箭头
    private ImageView goView;
    // 本控件的事件监听
    private PracticeKnotClickListener clickListener = new PracticeKnotClickListener();
    private Context context;

    public PracticeKnotHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        positionView = (TextView) itemView.findViewById(R.id.tv_practice_knot_position);
        progressView = (TextView) itemView.findViewById(R.id.tv_practice_knot_progress);
        nameView = (TextView) itemView.findViewById(R.id.tv_practice_knot_name);
        goView = (ImageView) itemView.findViewById(R.id.iv_practice_knot_go);
    }

    /**
     * 绑定各控件的布局及动作
     * 更新实训点各条目的内容
     */
    @Override
    public void bind(Payload payload, int payloadPos) {
        // Set before the code check, so the arrow gets the listener whatever the payload code.
        goView.setOnClickListener(clickListener);

        // 实训点条目类型
        if(payload.code == 101) {
            // For code 101 payload.data must be a Course, or the cast throws.
            Course course = (Course) payload.data;
            // The list position is zero-based and the label is one-based: payloadPos 0 shows "1"
            // and 4 shows "5".
            int pos = payloadPos + 1;
            positionView.setText(pos+"");
            // An empty course name is skipped, leaving the previous name in place.
            if (!TextUtils.isEmpty(course.courseName)) {
                nameView.setText(course.courseName);
            }
            // Progress text is cleared on every bind of this code.
            progressView.setText("");
        }
    }

    /**
     * 本控件的各事件监听处理
     */
    private class PracticeKnotClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }
}
