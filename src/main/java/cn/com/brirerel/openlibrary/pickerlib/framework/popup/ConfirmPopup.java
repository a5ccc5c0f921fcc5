/*
 * Builds a bottom-anchored dialog in code each time show is called. It has a grey header with
 * cancel, title and confirm labels, with the view from createContentView below it, which bindView
 * then fills. Cancel, a touch outside and confirm all close the dialog. Each close calls onDismiss
 * through the dialog's dismiss listener, and confirm calls onConfirm first. The title can be set
 * before or while showing.
 */
package cn.com.brirerel.openlibrary.pickerlib.framework.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A panel at the bottom of the screen with a cancel button, a title and a confirm button above
 * the content the subclass makes. Confirm calls onConfirm and closes the panel.
 */
public abstract class ConfirmPopup {
    protected Activity activity;
    private Dialog dialog;
    private CharSequence title = "";
    /**
     * Set only while the panel is built. It is null before the first show, so setTitle then just
     * stores the text for show to use.
     */
    private TextView titleView;

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    /** The content under the buttons. */
    protected abstract View createContentView();

    /** Fills the content after it was made, before the panel shows. */
    protected void bindView(View contentView) {
    }

    /** The confirm button was pressed. */
    protected void onConfirm() {
    }

    /** The panel closed. */
    public void onDismiss() {
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // A second show while open does nothing. After a close, show builds a new dialog and a new
        // content view.
        if (isShowing()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        int headerHeight = (int) (44 * density);
        TextView cancelView = createButton("取消", Color.GRAY);
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        TextView confirmView = createButton("确定", Color.rgb(0x21, 0x96, 0xF3));
        header.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight));
        header.addView(titleView, new LinearLayout.LayoutParams(0, headerHeight, 1));
        header.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        View content = createContentView();
        // A content view without layout params fills the width and takes its own height.
        if (content.getLayoutParams() == null) {
            content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(content);
        // bindView runs after the content is attached to the root but before the dialog exists or
        // shows.
        bindView(content);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // A touch outside the panel closes it without calling onConfirm.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs however the dialog closes: cancel, an outside touch, back or confirm.
                ConfirmPopup.this.onDismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before the dialog closes, so onDismiss comes after it.
                onConfirm();
                dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width make the panel sit
            // along the bottom edge of the screen instead of as a centered dialog box.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        // Before the first show there is no dialog, and this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private TextView createButton(String text, int color) {
        TextView button = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(color);
        return button;
    }
}
