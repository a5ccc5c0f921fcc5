/*
 * Handles three system broadcasts for a media screen. On a battery change it writes the charge
 * percentage and picks one of six battery icons. On each clock tick it writes the current time as
 * HH:mm. A headset plug change is passed to the HeadsetListener. The receiver only holds the views
 * and the listener it is given. Which broadcasts arrive depends on the IntentFilter used where it
 * is registered.
 */
package cn.com.brirerel.mooc.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HeadsetListener;
import cn.com.brirerel.mooc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Updates the battery text and icon, the clock text, and forwards headset plug and unplug to the
 * listener's onHeadsetPlugged or onHeadsetUnplugged.
 */
public class SystemEventReceiver extends BroadcastReceiver {

    TextView batteryText, timeText;
    ImageView batteryIcon;
    HeadsetListener headsetListener;

    public SystemEventReceiver(TextView batteryText, ImageView batteryIcon, TextView timeText, HeadsetListener headsetListener) {
        this.batteryText = batteryText;
        this.batteryIcon = batteryIcon;
        this.timeText = timeText;
        this.headsetListener = headsetListener;
    }

    /**
     * This constructor leaves timeText null, so the time-tick branch skips its update for
     * receivers built this way.
     */
    public SystemEventReceiver(TextView batteryText, ImageView batteryIcon, HeadsetListener headsetListener) {
        this.batteryText = batteryText;
        this.batteryIcon = batteryIcon;
        this.headsetListener = headsetListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // The percentage is integer division of level scaled to 100 by scale. Level 50 with
            // scale 200 gives 25, and the missing-extra defaults of 0 and 100 give 0.
            int num = (level * 100) / scale;

            batteryText.setText(num + "%");
            // The ranges share their end points, so the first matching branch wins. Exactly 15
            // takes icon 0, 28 takes icon 1, and 71 takes icon 4. A value of 25 falls in the
            // second range and shows icon 1.
            if (num <= 15) {
                batteryIcon.setImageResource(R.drawable.icon_statusbar_battery_0);
            } else if (num >= 15 && num <= 28) {
                batteryIcon.setImageResource(R.drawable.icon_statusbar_battery_1);
            } else if (num >= 28 && num <= 43) {
                batteryIcon.setImageResource(R.drawable.icon_statusbar_battery_2);
            } else if (num >= 43 && num <= 57) {
                batteryIcon.setImageResource(R.drawable.icon_statusbar_battery_3);
            } else if (num >= 57 && num <= 71) {
                batteryIcon.setImageResource(R.drawable.icon_statusbar_battery_4);
            } else if(num >= 71) {
                batteryIcon.setImageResource(R.drawable.icon_statusbar_battery_5);
            }
        } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            if (timeText != null){
                Calendar ca = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String time = df.format(ca.getTime());
                timeText.setText(time);
            }
        } else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

            //   state     1 :插入耳机
            //   state     0 :耳机拔出
            if (intent.hasExtra("state")) {
                // Only states 0 and 1 reach the listener, and any other value is ignored. A
                // missing listener simply drops the event.
                if (intent.getIntExtra("state", 0) == 0) {
                    if (headsetListener != null) {
                        headsetListener.onHeadsetUnplugged();
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    if (headsetListener != null) {
                        headsetListener.onHeadsetPlugged();
                    }
                }
            }
        }
    }
}
