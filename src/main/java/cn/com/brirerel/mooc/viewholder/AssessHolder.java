/*
 * Binds an assessment record onto a reused list row and chooses between two layouts based on
 * whether the record has a history id. Both layouts show or hide the selection icon according to
 * the edit mode, and pick its checked or unchecked image from the selected flag. The history
 * layout then fills in the course name and an approval status with its own text and color. The
 * other layout only shows the formatted creation date. Each layout sets the visibility of every
 * view it uses, so a reused row can switch cleanly from one layout to the other.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.AssessInfo;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.DateUtil;

/**
 * Row for an AssessInfo, payload code 120. A non-empty historyId gives a title and status row; an
 * empty one gives a row showing only the creation date.
 */
public class AssessHolder extends ItemHolder {
    /**
     * Kept so that bind can look up the status text colors from the app resources.
     */
    private Context context;
    private ClickListener clickListener = new ClickListener();

    private ImageView chouceIcon;
    private TextView titleView;
    private TextView createTimeView;
    private TextView statusView;
    /**
     * A block that is visible only in the date-only layout; the history layout sets it to GONE, so
     * it takes no space there.
     */
    private View locationView;

    public AssessHolder(Context context, View itemView, OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        // Registers the holder itself as the row's click listener, so ItemHolder, which receives
        // the callback, has to be a View.OnClickListener.
        itemView.setOnClickListener(this);

        locationView = itemView.findViewById(R.id.view_location);
        chouceIcon = (ImageView) itemView.findViewById(R.id.iv_curriculum_assess_chouce);
        titleView = (TextView) itemView.findViewById(R.id.tv_curriculum_assess_title);
        createTimeView = (TextView) itemView.findViewById(R.id.tv_curriculum_assess_createtime);
        statusView = (TextView) itemView.findViewById(R.id.tv_curriculum_assess_status);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Any other payload code leaves the row untouched. For code 120 the data must be an
        // AssessInfo, or the cast below throws ClassCastException.
        if (payload.code == 120) {
            AssessInfo assessInfo = (AssessInfo) payload.data;
            if(!TextUtils.isEmpty(assessInfo.historyId)){
                locationView.setVisibility(View.GONE);
                // Only edit mode 3 shows the selection icon. Mode 4 and every other value set it
                // to GONE, so it takes no layout space.
                if (assessInfo.editMode == 4) {
                    // 该课程完成编辑
                    chouceIcon.setVisibility(View.GONE);
                } else if (assessInfo.editMode == 3) {
                    // 该课程处于编辑
                    chouceIcon.setVisibility(View.VISIBLE);
                } else {
                    // 默认缓存的模式
                    chouceIcon.setVisibility(View.GONE);
                }
                // The image is chosen separately from the icon's visibility, so even a hidden icon
                // holds the current selection state.
                if (assessInfo.selected) {
                    // 选中
                    chouceIcon.setImageResource(R.drawable.icon_cache_chouce);
                } else {
                    // 未选中
                    chouceIcon.setImageResource(R.drawable.icon_cache_uncheck);
                }
                // 考查主题
                titleView.setVisibility(View.VISIBLE);
                // An empty or null course name falls back to a fixed placeholder, so the title
                // view always gets a value from this bind.
                if(!TextUtils.isEmpty(assessInfo.courseName)){
                    titleView.setText(assessInfo.courseName);
                }else{
                    titleView.setText("课程名");
                }
                // 创建日期 隐藏时间
                createTimeView.setVisibility(View.INVISIBLE);
                // 状态
                statusView.setVisibility(View.VISIBLE);
                // approved is matched as a string. "4" and "0" use the pass color, "5" uses the
                // reject color, "1" and "2" show the same pending text in black, and "3" shows the
                // in-progress text in black. For example, approved "2" shows black pending text.
                // Every comparison calls a method on approved, so it must be non-null here.
                if(assessInfo.approved.equalsIgnoreCase("4")){
                    // 合格
                    statusView.setText(R.string.str_pass);
                    statusView.setTextColor(context.getResources().getColor(R.color.colorAssessActionPass));
                }else if(assessInfo.approved.equalsIgnoreCase("5")){
                    // 不合格
                    statusView.setText(R.string.str_inject);
                    statusView.setTextColor(context.getResources().getColor(R.color.colorAssessActionInject));
                }else if(assessInfo.approved.equalsIgnoreCase("0")){
                    statusView.setText("免审批通过");
                    statusView.setTextColor(context.getResources().getColor(R.color.colorAssessActionPass));
                }else if(assessInfo.approved.equalsIgnoreCase("1")){
                    statusView.setText("待审批");
                    statusView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }else if(assessInfo.approved.equalsIgnoreCase("2")){
                    statusView.setText("待审批");
                    statusView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }else if(assessInfo.approved.equalsIgnoreCase("3")){
                    statusView.setText("审批中");
                    statusView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }else{
                    // Any value not listed above hides the status with INVISIBLE, which keeps its
                    // layout space.
                    statusView.setVisibility(View.INVISIBLE);
                }
            }else{
                // Date-only layout: the location block becomes visible and the title and status
                // are hidden, the reverse of the history layout.
                locationView.setVisibility(View.VISIBLE);
                // This applies the same edit-mode rule as the history layout: only mode 3 shows
                // the icon.
                if (assessInfo.editMode == 4) {
                    // 该课程完成编辑
                    chouceIcon.setVisibility(View.GONE);
                } else if (assessInfo.editMode == 3) {
                    // 该课程处于编辑
                    chouceIcon.setVisibility(View.VISIBLE);
                } else {
                    // 默认缓存的模式
                    chouceIcon.setVisibility(View.GONE);
                }
                if (assessInfo.selected) {
                    // 选中
                    chouceIcon.setImageResource(R.drawable.icon_cache_chouce);
                } else {
                    // 未选中
                    chouceIcon.setImageResource(R.drawable.icon_cache_uncheck);
                }
                // INVISIBLE keeps the title and status slots in the layout while only the date is
                // shown.
                titleView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                // createTime is read with Long.parseLong and then formatted by
                // DateUtil.formatSlashDate. An empty or non-numeric createTime makes parseLong
                // throw NumberFormatException, so records in this layout must carry only digits
                // there.
                createTimeView.setVisibility(View.VISIBLE);
                // 创建日期
                String time = DateUtil.formatSlashDate(Long.parseLong(assessInfo.createTime));
                createTimeView.setText(time);
            }
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                default:
                    break;
            }
        }
    }
}
