/*
 * Builds an overlay menu inside a caller's RelativeLayout. The constructor inflates
 * item_popup_menu, fills ll_menu with one text row per item, each followed by a 1 px divider, adds
 * the overlay to parentLayout and hides it. show and hide switch it between VISIBLE and INVISIBLE,
 * and isShowing reads that back. Taps on the background or the cancel view hide it, while item
 * taps go only to the caller's listener, which must call hide if the menu should close.
 */
package cn.com.brirerel.mooc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

@SuppressLint({"ResourceAsColor","InflateParams"})
public class PopupMenu {

	private RelativeLayout parentLayout;
	private LayoutInflater inflater;
	private RelativeLayout popupView;
    private LinearLayout menuContainer; //菜单的容器
    private TextView cancelView; //取消按钮
	private OnClickListener itemListener;
    private Context context;
    String[] items; //菜单项目
    
	// Each instance adds its own overlay to parentLayout, so building the menu twice stacks two
	// overlays.
	public PopupMenu(Activity context,RelativeLayout parentLayout,String[] items,OnClickListener listener){
		this.parentLayout = parentLayout;
		this.items = items;
		this.itemListener = listener;
		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = (RelativeLayout) inflater.inflate(R.layout.item_popup_menu, null);
		popupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
        menuContainer = (LinearLayout) popupView.findViewById(R.id.ll_menu);
        cancelView = (TextView) popupView.findViewById(R.id.tv_cancer);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	hide();
            }
        });
        
        buildMenuItems();
        // Hidden from the start; INVISIBLE views draw nothing and get no touches, though they
        // still take part in layout.
        hide();
	}
	
	private void buildMenuItems(){
		for(String item : items){
	        TextView bt_albumn = new TextView(context);
	        // In a vertical container, height 0 with weight 1 splits ll_menu's spare height
	        // equally among the items.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT, 
	        		0);
	        params.weight = 1.0f;
	        params.gravity = Gravity.CENTER;
	        bt_albumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	        bt_albumn.setTextColor(Color.BLACK);
	        bt_albumn.setText(item);
	        int padding = DimenUtil.dp2px(context, 10);
	        bt_albumn.setPadding(padding, padding, padding, padding);
	        bt_albumn.setBackgroundResource(R.drawable.menu_popup_state);
	        bt_albumn.setLayoutParams(params);
	        bt_albumn.setGravity(Gravity.CENTER_HORIZONTAL);
	        // No id or tag is set, so the shared listener can tell rows apart only through the
	        // clicked TextView, such as its text.
	        bt_albumn.setOnClickListener(itemListener);
	        menuContainer.addView(bt_albumn);
	        
	        TextView split = new TextView(context);
	        LinearLayout.LayoutParams paramsSplit = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT, 
	                LinearLayout.LayoutParams.WRAP_CONTENT
	        );
	        // Divider height is 1 raw pixel, not dp, and a divider follows every item, the last
	        // included.
	        paramsSplit.height = 1;
	        split.setBackgroundColor(context.getResources().getColor(R.color.gray));
	        split.setLayoutParams(paramsSplit);
	        menuContainer.addView(split);
		}
		// Added last, so the overlay is drawn above parentLayout's existing children.
		parentLayout.addView(popupView);
	}
	
	public void show(){
		popupView.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		popupView.setVisibility(View.INVISIBLE);
	}
    
    public boolean isShowing(){
        return popupView.getVisibility() == View.VISIBLE;
    }
}
