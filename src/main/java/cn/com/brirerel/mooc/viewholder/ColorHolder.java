/*
 * Fills the whole row with the colour carried by the payload, falling back to a fixed blue when
 * the value cannot be parsed. A tap on the row goes to the item listener.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 * 以背景色展示颜色的Holder
 *
 */
public class ColorHolder extends ItemHolder {
    private Context context;
    // 颜色
    private View colorView;

    public ColorHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        this.colorView = itemView;
    }

    /**
     * 展示颜色，解析失败时使用默认颜色
     */
    @Override
    public void bind(Payload payload, int position) {
        // payload.data must be a String; any other type throws ClassCastException here, outside
        // the try.
        String color = (String) payload.data;
        int result, defaultColor = 0xff2ea6f2;    // 默认颜色
        try {
            // Values Color.parseColor rejects, such as null or "#12", fall back to the default,
            // which is an opaque colour because its alpha byte is ff.
            result = Color.parseColor(color);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            result = defaultColor;
        }
        colorView.setBackgroundColor(result);
    }
}
