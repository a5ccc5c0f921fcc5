/*
 * Shows a bottom panel where the user rates a course, writes a comment, and posts both to the
 * server. The course arrives as a serialized extra built by newIntent. CommentLimitWatcher caps
 * the comment box at 100 characters, and the box cannot open a selection menu. Submitting sends
 * the text and the whole-number rating through MoocApi and finishes with RESULT_OK on success.
 * Taps outside the panel inject a back key that reaches onBackPressed and close the screen with a
 * slide animation, while a scheduled task fades in the dim background after half a second.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.event.BackKeyNotifier;
import cn.com.brirerel.mooc.event.KeyEventListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.scheduler.RepeatTask;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.StatusBarUtil;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.view.RatingBar;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;

public class BottomCommentActivity extends Activity {
    /**
     * Trims text beyond maxLength after every edit. When both views are given, it also shows the
     * remaining character count in hintView.
     */
    public class CommentLimitWatcher implements TextWatcher {
        private int maxLength;
        /**
         * Index just past the most recently inserted text, set in onTextChanged; trimming deletes
         * backwards from this point.
         */
        private int endPosition = 0;

        private EditText editText;
        private TextView hintView;

        public CommentLimitWatcher(int maxChars, EditText editText, TextView hintView) {
            setMaxLength(maxChars);
            this.editText = editText;
            this.hintView = hintView;
            if (editText != null && hintView != null) {
                final String oldContent = editText.getText().toString();
                hintView.setVisibility(View.VISIBLE);
                // The remaining count is maxChars minus the existing length, so a limit of 100
                // with 30 characters shows 70. The count goes negative if the existing text is
                // already longer than the limit.
                hintView.setText("还可以输入 " + String.valueOf(maxChars - oldContent.length()) + "字");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start + count is the end of the newly inserted range: pasting 5 characters at index
            // 98 gives 103.
            endPosition = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletes one character at a time just before endPosition until the length fits. With
            // a limit of 100 and 103 characters after that paste, indices 102, 101 and 100 are
            // removed, leaving 100. Each delete re-enters this watcher, which resets endPosition
            // to the deletion point, so trimming still walks left from the end of the inserted
            // text.
            while (lengthOf(s) > maxLength) {
                s.delete(--endPosition, endPosition + 1);
            }
            // This step is skipped for the comment box, which is created with a null hintView.
            if (editText != null && hintView != null) {
                final String oldContent = editText.getText().toString();
                hintView.setVisibility(View.VISIBLE);
                hintView.setText("还可以输入 " + String.valueOf(maxLength - oldContent.length()) + "字");
            }

            // 延迟刷新UI
            handler.obtainMessage(WHAT_UPDATE).sendToTarget();
        }

        /**
         * Counts UTF-16 chars, so the limit is measured in chars, not code points.
         */
        int lengthOf(CharSequence s) {
            return s.length();
        }

        /**
         * Negative limits are clamped to 0. Because the method is final, calling it from the
         * constructor cannot reach a subclass override.
         */
        public final void setMaxLength(int length) {
            if (length >= 0) {
                this.maxLength = length;
            } else {
                this.maxLength = 0;
            }
        }
    }

    /**
     * The extra key must match the one onCreate reads, where Course is restored with
     * getSerializableExtra.
     */
    public static Intent newIntent(Context context, Course commentBean) {
        final Intent intent = new Intent();
        intent.setClass(context, BottomCommentActivity.class);
        intent.putExtra("course_bean", commentBean);
        return intent;
    }

    private Activity activity;
    private EditText commentEdit;
    private RelativeLayout rootView;
    private LinearLayout shareMoreLayout;
    private Course courseBean;
    private TextView submitView;

    // 延迟刷新
    private static int WHAT_UPDATE = 101;
    /**
     * A static handler class holding a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    private UpdateHandler handler = new UpdateHandler(this);

    /**
     * Starts at five stars, and the rating bar listener overwrites it.
     */
    private float rating = 5.00f;

    private void submitComment() {
        final String content = commentEdit.getText().toString().trim();
        // The submit button refuses empty text, so content is never empty here.
        String comment = "";
        if (!TextUtils.isEmpty(content)) {
            comment = content;
        }
        final String userId = AppUtils.getUserToken();
        // The rating is truncated to a whole number, so 4.5 stars is sent as 4.
        MoocApi.addCourseComment(activity, userId, courseBean.courseId, comment, String.valueOf((int) rating), new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
                dismissByKey();
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
                // RESULT_OK tells the launching screen that a comment was added before this screen
                // finishes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Posts a listener to BackKeyNotifier whose onKeyDown injects a BACK key press.
     * Instrumentation.sendKeyDownUpSync waits for the event to be handled and throws if called on
     * the main thread; any exception is printed and dropped. The injected key ends in
     * onBackPressed, which closes the screen.
     */
    private void dismissByKey() {
        BackKeyNotifier.getInstance().post(new KeyEventListener() {
            @Override
            public void onKeyDown(int step) {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onKeyUp(int step) {
            }
        });
    }

    /**
     * Recolours the panel and clears the dim layer, then finishes on the next pass of the main
     * loop. overridePendingTransition must follow finish so that the slide applies to this exit.
     */
    private void closeWithAnimation() {
        shareMoreLayout.setBackgroundColor(activity.getResources().getColor(R.color.background));
        rootView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        rootView.post(new Runnable() {
            @Override
            public void run() {
                finish();
                activity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        });
    }

    /**
     * Target of every WHAT_UPDATE message; its body is empty.
     */
    public void onUpdate() {

    }

    @Override
    public void onBackPressed() {
        // Every back press, real or injected by dismissByKey, closes through the animation instead
        // of the default finish.
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.activity_bottomcomment);
        // Pan mode moves the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        activity = this;
        courseBean = (Course) getIntent().getSerializableExtra("course_bean");

        rootView = (RelativeLayout) findViewById(R.id.root_View);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the dim area outside the panel close the screen.
                dismissByKey();
            }
        });

        commentEdit = (EditText) findViewById(R.id.et_comment);
        // Caps the comment at 100 characters. No hint view is passed, so no remaining count is
        // shown.
        commentEdit.addTextChangedListener(new CommentLimitWatcher(100, commentEdit, null));
        // Returning false from onCreateActionMode cancels the selection mode, so no copy or paste
        // menu appears. Long press is also turned off below.
        commentEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        commentEdit.setLongClickable(false);

        submitView = (TextView) findViewById(R.id.tv_comment_submit);

        shareMoreLayout = (LinearLayout) findViewById(R.id.ll_share_more);
        // The empty listener makes the panel clickable, so taps inside the panel are consumed and
        // do not reach rootView's dismiss handler.
        shareMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RatingBar bar = (RatingBar) findViewById(R.id.rb_comment);
        bar.setStar(rating);
        if (bar != null) {
            bar.setStarEmptyDrawable(getResources().getDrawable(R.drawable.star_empty));
            bar.setStarHalfDrawable(getResources().getDrawable(R.drawable.star_half));
            bar.setStarFillDrawable(getResources().getDrawable(R.drawable.star_full));

            bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(float ratingCount) {
                    // Keeps the latest star value for submitComment.
                    rating = ratingCount;
                    handler.obtainMessage(WHAT_UPDATE).sendToTarget();
                }
            });
        }

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                // Empty or whitespace-only text shows a toast. A rating of 0 does nothing and
                // shows no message.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_empty_content));
                } else if (rating != 0) {
                    submitComment();
                }
            }
        });

        // Half a second after creation, a repeating task fades in the dim background.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RepeatTask repeatTask = new RepeatTask(new KeyEventListener() {
                    @Override
                    public void onKeyDown(final int step) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Alpha grows with the step number: step 5 gives 150 of 255.
                                // runOnUiThread keeps the drawable change on the main thread,
                                // whatever thread the scheduler uses.
                                rootView.getBackground().setAlpha(step * 30);
                            }
                        });
                    }

                    @Override
                    public void onKeyUp(int step) {
                    }
                }, 5);
                TaskScheduler.getInstance().schedule(repeatTask, 0, 100);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending WHAT_UPDATE messages so none are delivered after destruction.
        handler.removeCallbacksAndMessages(null);
        // When a leak watcher exists, asks it to check that this activity is garbage-collected
        // after destruction.
        final RefWatcher refWatcher = HJApplication.getRefWatcher(activity);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Queues an update so onUpdate runs each time the screen returns to the foreground.
        handler.obtainMessage(WHAT_UPDATE).sendToTarget();
    }

    private static class UpdateHandler extends Handler {
        private final WeakReference<BottomCommentActivity> activityRef;

        private UpdateHandler(BottomCommentActivity activity) {
            activityRef = new WeakReference<BottomCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are ignored.
            BottomCommentActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == BottomCommentActivity.WHAT_UPDATE) {
                    activity.onUpdate();
                }
            }
        }

    }
}
