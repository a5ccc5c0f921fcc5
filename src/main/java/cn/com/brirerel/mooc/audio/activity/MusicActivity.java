/*
 * Drives MusicService from this screen. Each button tap or seek release puts a command code on one
 * shared intent and broadcasts it on "activity.to.musicservice". The service answers on
 * "service.to.musicactivity", and stateReceiver turns each answer into the name, time, progress
 * and play icon. onStart asks for the current state whenever the service is running, and the
 * receiver stays registered from onCreate to onDestroy.
 */
package cn.com.brirerel.mooc.audio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.framework.MusicService;
import cn.com.brirerel.mooc.audio.util.AudioLifecycle;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.util.AppUtils;

/**
 * The controls of the audio that MusicService plays: name, time, progress, previous, play/pause
 * and next.
 */
public class MusicActivity extends Activity implements View.OnClickListener {

    private TextView nameText;
    private TextView timeText;
    private SeekBar seekBar;
    private ImageView playButton;
    /**
     * Reused for every command, so extras put on it earlier stay there. The service reads
     * progressvalue only with command 40005, so the other commands ignore any leftover value.
     */
    private final Intent controlIntent = new Intent("activity.to.musicservice");

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mpcode is not read, so a new item and a plain state change redraw the same way. A
            // broadcast without an item is skipped.
            PlayItem item = intent.getParcelableExtra("model");
            if (item == null) {
                return;
            }
            boolean playing = intent.getBooleanExtra("isplay", false);
            // nowtime is milliseconds left, so dividing by 1000 gives seconds left. With a 200 s
            // duration and nowtime 50000, left is 50, the text reads "02:30 / 03:20" and the bar
            // sits at 75.
            int left = intent.getIntExtra("nowtime", 0) / 1000;
            nameText.setText(item.name);
            timeText.setText(TimeFormatter.format((int) item.duration - left) + " / " + TimeFormatter.format((int) item.duration));
            // A zero duration would divide by zero, so the bar is set to 0 instead.
            seekBar.setProgress(item.duration > 0 ? (int) (100 * (item.duration - left) / item.duration) : 0);
            playButton.setImageResource(playing ? R.drawable.pause : R.drawable.play);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioLifecycle.attach(this);
        setContentView(R.layout.activity_music);

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.str_music_title);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_music_name);
        timeText = (TextView) findViewById(R.id.tv_music_time);
        seekBar = (SeekBar) findViewById(R.id.sb_music_progress);
        playButton = (ImageView) findViewById(R.id.iv_music_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.iv_music_prev).setOnClickListener(this);
        findViewById(R.id.iv_music_next).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // Only the release of the thumb sends a seek, with the bar's progress taken as a
            // percent of the track.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // progressvalue must be on the intent before send broadcasts it.
                controlIntent.putExtra("progressvalue", bar.getProgress());
                send(40005);
            }
        });
        AppUtils.registerReceiver(this, stateReceiver, new IntentFilter("service.to.musicactivity"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the service is not running, nothing would answer a state request, so the name shows
        // the no-music text instead.
        if (AppUtils.isServiceRunning(this, MusicService.class.getName())) {
            send(40001);
        } else {
            nameText.setText(R.string.str_music_none);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the screen.
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_toolbar_back) {
            finish();
        } else if (id == R.id.iv_music_play) {
            send(40002);
        } else if (id == R.id.iv_music_prev) {
            send(40004);
        } else if (id == R.id.iv_music_next) {
            send(40003);
        }
    }

    private void send(int command) {
        controlIntent.putExtra("musictype", command);
        sendBroadcast(controlIntent);
    }
}
