/*
 * Builds a centered, lightly dimmed loading dialog with an optional message and a spinning image,
 * created and shown through the static showLoading factory. The dialog keeps its context as an
 * Activity, and both showing and dismissing are skipped once that activity is finishing.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

/**
 * 加载弹框
 */
public class LoadingDialog extends Dialog {

	Activity activity;

	public LoadingDialog(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		activity = (Activity) context;
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}

	/**
	 * Builds and returns a new dialog and shows it only if its activity (context) is not
	 * finishing. Callers keep the returned instance.
	 */
	public static LoadingDialog showLoading(Context context, CharSequence message,
									 boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_custom);
		// A null or empty message hides the text view, so only the spinner remains.
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 0.2 gives a light dim behind the dialog; setAttributes applies this along with the
		// centered gravity set just above.
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		if (dialog.activity != null && !dialog.activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	@Override
	public void dismiss() {

		// A dismiss requested after the activity has begun finishing does nothing.
		if (activity != null && !(activity.isFinishing()))
			super.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// This runs on every focus change, gaining or losing. The layout's spinnerImageView must
		// have an AnimationDrawable background, or the cast fails.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();
		spinner.start();
	}
}
