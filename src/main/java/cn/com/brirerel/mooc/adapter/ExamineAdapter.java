/*
 * Backs a ListView of exams held as KnowledgePoint items. Each row shows the exam's name and its
 * start and end dates, each formatted by DateUtil.
 */
package cn.com.brirerel.mooc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.util.DateUtil;

import java.util.List;

/**
 * 课程考试列表适配器：考试名字和起止日期
 */
public class ExamineAdapter extends BaseAdapter {

    private Activity activity;
    private List<KnowledgePoint> examines;

    public ExamineAdapter(Activity activity, List<KnowledgePoint> examines) {
        this.activity = activity;
        this.examines = examines;
    }

    /**
     * Swaps in the list without calling notifyDataSetChanged, so the caller must notify before the
     * rows change. A null list shows no rows.
     */
    public void setData(List<KnowledgePoint> examines) {
        this.examines = examines;
    }

    @Override
    public int getCount() {
        return examines == null ? 0 : examines.size();
    }

    @Override
    public Object getItem(int position) {
        return examines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Both text views are looked up again on each bind,
        // since no holder is kept in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_course_detail_examine, parent, false);
        }
        KnowledgePoint examine = examines.get(position);
        ((TextView) convertView.findViewById(R.id.tv_examine_name)).setText(examine.name);
        ((TextView) convertView.findViewById(R.id.tv_examine_time)).setText(
                DateUtil.formatDate(examine.startTime) + " - " + DateUtil.formatDate(examine.endTime));
        return convertView;
    }
}
