/*
 * Backs a ListView of course materials, caching each row's three text views in a ViewHolder tag so
 * a recycled row skips the lookups. The name comes from the Material and the type label from
 * typeText.
 */
package cn.com.brirerel.mooc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;

import java.util.List;

/**
 * 课程资料列表适配器：名字、类型，以及下载或学习状态（tv_action，由界面按下载事件填写）
 */
public class MaterialAdapter extends BaseAdapter {

    private Activity activity;
    private List<Material> materials;

    public MaterialAdapter(Activity activity, List<Material> materials) {
        this.activity = activity;
        this.materials = materials;
    }

    /**
     * Replaces the list without notifying, so callers call notifyDataSetChanged afterwards. A null
     * list shows no rows.
     */
    public void setData(List<Material> materials) {
        this.materials = materials;
    }

    @Override
    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_course_detail_material, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_material_name);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_material_type);
            holder.tv_action = (TextView) convertView.findViewById(R.id.tv_material_action);
            // The holder rides on the row view, so the else branch finds it when ListView hands
            // this row back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Material material = materials.get(position);
        holder.tv_name.setText(material.name);
        holder.tv_type.setText(typeText(material.materialType));
        return convertView;
    }

    /**
     * Maps the type to a string resource: MEDIA gives the video label, PPT the PPT label, and any
     * other value, null included, the e-book label.
     */
    private int typeText(MaterialTypes.MaterialType type) {
        if (type == MaterialTypes.MaterialType.MEDIA) {
            return R.string.str_video;
        } else if (type == MaterialTypes.MaterialType.PPT) {
            return R.string.str_ppt;
        }
        return R.string.str_ele_book;
    }

    /**
     * Public fields let code outside the adapter reach a row's views through its tag.
     */
    public static class ViewHolder {
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_action;
    }
}
