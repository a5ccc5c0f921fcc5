/*
 * Builds modal alerts from the dialog_alert layout and keeps at most one open through the static
 * currentDialog, so a call made while it is showing returns it unchanged. showAlert and
 * showAlertText run the same steps: fill the title or icon, the content and the buttons, size the
 * window to two thirds of the screen width, then record and show the dialog. showAlert can also
 * place a custom view when content is empty. Each dialog's dismiss listener clears currentDialog,
 * and dismissAlert cancels and clears it from outside.
 */
package cn.com.brirerel.mooc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DialogUtils {
	/**
	 * Shared by every caller and screen, so an alert open anywhere blocks new ones until it is
	 * dismissed.
	 */
	private static Dialog currentDialog;

	/**
	 * 显示提示框<br>
	 * yesString/noString为空 该按钮隐藏
	 * @param context 上下文
	 * @param title 标题
	 * @param imageid 图片
	 * @param customView 自定义View显示到提示框的ll_container位置,当content为空时才起作用
	 * @param content 内容文本
	 * @param yesString yes文本
	 * @param noString no文本
	 * @param yesOnclickListener yes监听
	 * @param noOnclickListener no监听
	 * @param isCancelable 是否可以取消
	 * @return dialog 对象
	 */
	public static Dialog showAlert(Activity context, String title, int imageid,View customView,
			String content, String yesString, String noString,
			OnClickListener yesOnclickListener,
			OnClickListener noOnclickListener, boolean isCancelable) {

		// The new arguments, listeners included, are discarded here, and callers get back the
		// dialog already on screen.
		if (currentDialog != null && currentDialog.isShowing())
			return currentDialog;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); // 获取布局加载器
		final View mContentView = layoutInflater.inflate(
				R.layout.dialog_alert, null);
		
		// 标题
		if(!TextUtils.isEmpty(title)){
			// A non-empty title takes the header and imageid is ignored; otherwise the icon is
			// shown with imageid.
			TextView titleTextView = (TextView) mContentView.findViewById(R.id.alert_title);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title); 
		}else{
			// 图片
			CircleImageView imageView = (CircleImageView) mContentView.findViewById(R.id.alert_icon);
			imageView.setImageResource(imageid);
			imageView.setVisibility(View.VISIBLE);
		}
		
		LinearLayout ll_container = (LinearLayout) mContentView.findViewById(R.id.ll_container);
		// 内容
		if (!TextUtils.isEmpty(content)) {
			TextView contextTextView = (TextView) mContentView
					.findViewById(R.id.alert_content);
			contextTextView.setText(content);
		}else if(customView !=null){
			// Used only when content is null or empty. The container's inflated children are
			// removed first, so the custom view replaces them. A view that already has a parent
			// makes addView throw IllegalStateException.
			ll_container.removeAllViews();
			ll_container.addView(customView);
		}

		final Dialog dialog = new Dialog(context, R.style.alertdialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Identity check so that a late dismiss of an older dialog cannot clear a newer
				// one recorded after it.
				if (currentDialog == dialog)
					currentDialog = null;
			}
		});

		final TextView yesTextView = (TextView) mContentView.findViewById(R.id.alert_yes);
		final TextView noTextView = (TextView) mContentView.findViewById(R.id.alert_no);
		final TextView splitter = (TextView) mContentView.findViewById(R.id.alert_splitter);
		dialog.setContentView(mContentView);

		Window window = dialog.getWindow();
		LayoutParams layoutParams = window.getAttributes();
		// Two thirds of index 0 of AppUtils.getScreenSize, e.g. 1080 becomes 720; integer division
		// rounds down.
		layoutParams.width = (AppUtils.getScreenSize(context)[0] * 2) / 3;
		window.setAttributes(layoutParams);

		// One flag drives both the back key and taps outside the window.
		dialog.setCanceledOnTouchOutside(isCancelable);
		dialog.setCancelable(isCancelable);

		// yes按钮操作
		if (TextUtils.isEmpty(yesString)) {
			yesTextView.setVisibility(View.GONE);
			// The splitter shows only when both buttons do; a missing yes or no text hides it.
			splitter.setVisibility(View.GONE);
		} else {
			yesTextView.setText(yesString);

			yesTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (yesOnclickListener != null) {
						yesOnclickListener.onClick(v);
					}
					// Always closes after the caller's listener; cancel fires the dismiss
					// listener, which clears currentDialog.
					dialog.cancel();
				}
			});
		}
		// no按钮操作
		if (TextUtils.isEmpty(noString)) {
			noTextView.setVisibility(View.GONE);
			splitter.setVisibility(View.GONE);
		} else {
			noTextView.setText(noString);
			// Without a listener the no button just cancels. A supplied listener replaces that
			// default, so the dialog stays open unless the listener closes it.
			if (noOnclickListener == null) {
				noTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			} else {
				noTextView.setOnClickListener(noOnclickListener);
			}
		}
		
		// Recorded before show() so the guard at the top sees it on the next call.
		currentDialog = dialog;
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same flow as showAlert without a custom view: with empty content, ll_container keeps what
	 * the layout inflated.
	 */
	public static Dialog showAlertText(Activity context, String title, int imageid,
			String content, String yesString, String noString,
			OnClickListener yesOnclickListener,
			OnClickListener noOnclickListener, boolean isCancelable) {

		if (currentDialog != null && currentDialog.isShowing())
			return currentDialog;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); // 获取布局加载器
		final View mContentView = layoutInflater.inflate(
				R.layout.dialog_alert, null);
		
		// 标题
		if(!TextUtils.isEmpty(title)){
			TextView titleTextView = (TextView) mContentView.findViewById(R.id.alert_title);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title); 
		}else{
			// 图片
			CircleImageView imageView = (CircleImageView) mContentView.findViewById(R.id.alert_icon);
			imageView.setImageResource(imageid);
			imageView.setVisibility(View.VISIBLE);
		}

		// 内容
		if (!TextUtils.isEmpty(content)) {
			TextView contextTextView = (TextView) mContentView
					.findViewById(R.id.alert_content);
			contextTextView.setText(content);
		}

		final Dialog dialog = new Dialog(context, R.style.alertdialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (currentDialog == dialog)
					currentDialog = null;
			}
		});

		final TextView yesTextView = (TextView) mContentView.findViewById(R.id.alert_yes);
		final TextView noTextView = (TextView) mContentView.findViewById(R.id.alert_no);
		final TextView splitter = (TextView) mContentView.findViewById(R.id.alert_splitter);
		dialog.setContentView(mContentView);

		Window window = dialog.getWindow();
		LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = (AppUtils.getScreenSize(context)[0] * 2) / 3;
		window.setAttributes(layoutParams);

		dialog.setCanceledOnTouchOutside(isCancelable);
		dialog.setCancelable(isCancelable);

		// yes按钮操作
		if (TextUtils.isEmpty(yesString)) {
			yesTextView.setVisibility(View.GONE);
			splitter.setVisibility(View.GONE);
		} else {
			yesTextView.setText(yesString);

			yesTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (yesOnclickListener != null) {
						yesOnclickListener.onClick(v);
					}
					dialog.cancel();
				}
			});
		}
		// no按钮操作
		if (TextUtils.isEmpty(noString)) {
			noTextView.setVisibility(View.GONE);
			splitter.setVisibility(View.GONE);
		} else {
			noTextView.setText(noString);
			if (noOnclickListener == null) {
				noTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			} else {
				noTextView.setOnClickListener(noOnclickListener);
			}
		}
		
		currentDialog = dialog;
		dialog.show();
		return dialog;
	}

	/**
	 * cancel() runs the dismiss listener, and the reference is cleared even when the dialog is no
	 * longer showing.
	 */
	public static void dismissAlert() {
		if (currentDialog != null && currentDialog.isShowing())
			currentDialog.cancel();
		currentDialog = null;
	}
}
