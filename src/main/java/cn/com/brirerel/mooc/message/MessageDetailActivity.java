/*
 * Displays one message's title, date and content, which onCreate reads from the intent extra
 * MESSAGE_BEAN. On each resume a message 100 goes to a weakly bound handler, which calls
 * markMessageRead. That method sends the message id, the current user token and the string "true"
 * to the server. Every callback of that request is empty, so its outcome never changes what the
 * screen shows.
 */
package cn.com.brirerel.mooc.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.api.MoocApi;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.MessageBean;
import cn.com.brirerel.mooc.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Shows one message passed in through createIntent, and reports it through
 * MoocApi.setMessageState on every resume.
 */
public class MessageDetailActivity extends ThemeActivity {
    /**
     * Looked up once in onCreate and given text only there.
     */
    private TextView titleView ;
    private TextView dateView;
    private TextView contentView ;

    /**
     * Null when the extra is absent; both the view setup and markMessageRead check for that.
     */
    MessageBean message ;
    private Activity activity;

    /**
     * The key must match the one loadMessage reads with getSerializableExtra.
     */
    public static Intent createIntent(Context context, MessageBean message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("MESSAGE_BEAN",message);
        return intent;
    }

    /**
     * Weak reference so a pending message cannot keep a finished activity alive; once it is
     * collected, nothing is sent.
     */
    private static class MessageDetailActivityHandler extends Handler {
        private final WeakReference<MessageDetailActivity> activityRef;

        private MessageDetailActivityHandler(MessageDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageDetailActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 100:
                    activity.markMessageRead();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so markMessageRead runs
     * there.
     */
    private MessageDetailActivityHandler handler = new MessageDetailActivityHandler(this);

    // Marks the message read on the server
    private void markMessageRead() {
        // Without a message nothing is sent. Otherwise the call repeats on every resume.
        if(message != null ){
            // The token is read at send time, so each resume uses whatever token is current then.
            String token = AppUtils.getUserToken();
            // The callback ignores start, response, error, progress and success alike, so a failed
            // request is not retried or shown.
            MoocApi.setMessageState(activity,token,message.messageId,"true",new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(Object response) {

                }


                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onProgress(int p) {

                }

                @Override
                public void onSuccess(Object data) {
                }

            });

        }
    }

    /**
     * Unchecked cast of the serialized extra; a missing extra leaves message null.
     */
    private void loadMessage(){
        message = (MessageBean)(getIntent().getSerializableExtra("MESSAGE_BEAN"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_my_message_detail);
        // Read before the views are filled further down, because filling them depends on message.
        loadMessage();
        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        contentView = (TextView) findViewById(R.id.tv_content);

        setViewBackgroundColor((RelativeLayout) findViewById(R.id.layout_message_detail_top_view),blueColor);
        TextView mTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        // Used without a null check, so the layout must contain tv_toolbar_title.
        mTitle.setText("我的消息");

        TextView tvSubmit = (TextView) findViewById(R.id.tv_toolbar_clear);
        if (tvSubmit != null) {
            tvSubmit.setText(R.string.str_action_clear);
            tvSubmit.setVisibility(View.GONE);
        }
        ImageView imageViewReturn = (ImageView) findViewById(R.id.iv_toolbar_back);
        if (imageViewReturn != null) {
            imageViewReturn.setImageResource(R.drawable.icon_return_selector);
            imageViewReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Each field is set only when the message exists and the value is non-empty; otherwise the
        // view keeps the text its layout defines.
        if(message != null && !TextUtils.isEmpty(message.title))titleView.setText(message.title);
        if(message != null && !TextUtils.isEmpty(message.date))dateView.setText(message.date);
        if(message != null && !TextUtils.isEmpty(message.content))contentView.setText(message.content);
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.obtainMessage(100).sendToTarget();
    }

}
