/*
 * Keeps one MediaPlayer for the item at index and moves it along the play list. play releases any
 * old player, builds a new one and prepares it asynchronously. onPrepared then starts it, stores
 * the item's duration and announces the new item, and completion chains on to the next audio item.
 * Play/pause and seek act only while prepared is true. Each of them, and a 40001 request, ends in
 * report, which broadcasts a snapshot of the current item.
 */
package cn.com.brirerel.mooc.audio.framework;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.IBinder;

import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;

import java.util.ArrayList;

/**
 * Plays the audio items of a play list in the background.
 * <p>
 * Started with the list in the extra "musics". Broadcast "mainActivity.To.MusicService" with
 * "mIntent" = index plays that item; "activity.to.musicservice" with "musictype" 40001 asks for
 * the state, 40002 plays/pauses, 40003 next, 40004 previous, 40005 seeks to "progressvalue"
 * percent, and "speedvalue" sets the speed. Each change is told on "service.to.musicactivity":
 * "mpcode" (41001 a new item started, 41002 any other change), "isplay", "model" (the item, its
 * duration and totalTime in seconds) and "nowtime" (ms left).
 */
public class MusicService extends Service {

    public static final int CODE_NEW_ITEM = 41001;
    public static final int CODE_STATE = 41002;

    private static final String TAG = "MusicService";

    private final ArrayList<PlayItem> items = new ArrayList<>();
    private MediaPlayer player;
    /**
     * -1 until the first play. Report and the 40001 request stay silent while no item is chosen,
     * and nextAudio from -1 with step 1 starts at item 0.
     */
    private int index = -1;
    /**
     * True only between onPrepared and the next release or error. It keeps pause, seekTo and
     * getDuration away from a MediaPlayer that is not yet prepared, where they are illegal states.
     */
    private boolean prepared;
    /**
     * Kept across items, so a speed chosen once is applied to each item as it starts.
     */
    private float speed = 1.0f;

    private final BroadcastReceiver indexReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            play(intent.getIntExtra("mIntent", 0));
        }
    };

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Speed is read before the command and may arrive alone; without musictype the switch
            // falls to the default branch.
            if (intent.hasExtra("speedvalue")) {
                setSpeed(intent.getFloatExtra("speedvalue", 1.0f));
            }
            switch (intent.getIntExtra("musictype", 0)) {
                case 40001:
                    if (index >= 0) {
                        report(CODE_STATE);
                    }
                    break;
                case 40002:
                    togglePlay();
                    break;
                case 40003:
                    play(nextAudio(index, 1));
                    break;
                case 40004:
                    play(nextAudio(index, -1));
                    break;
                case 40005:
                    seekToPercent(intent.getIntExtra("progressvalue", 0));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.registerReceiver(this, indexReceiver, new IntentFilter("mainActivity.To.MusicService"));
        AppUtils.registerReceiver(this, controlReceiver, new IntentFilter("activity.to.musicservice"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A start without the extra keeps the old list. START_NOT_STICKY means the system does
            // not recreate the service after killing it.
            ArrayList<PlayItem> list = intent.getParcelableArrayListExtra("musics");
            if (list != null) {
                items.clear();
                items.addAll(list);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(indexReceiver);
        unregisterReceiver(controlReceiver);
        releasePlayer();
        super.onDestroy();
    }

    /** The next audio item from position from in direction step, or -1. */
    private int nextAudio(int from, int step) {
        // Walks in the step's direction until it leaves the list, skipping items whose type is not
        // 3. With types [3, 1, 3], from 0 with step 1 it tests 1, skips it and returns 2; from 0
        // with step -1 it returns -1 at once.
        for (int i = from + step; i >= 0 && i < items.size(); i += step) {
            if (items.get(i).type == 3) {
                return i;
            }
        }
        return -1;
    }

    private void play(int position) {
        // An out-of-range position, including the -1 that nextAudio gives at either end, leaves
        // the current player untouched.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Releasing first keeps only one player alive and clears prepared, so controls are ignored
        // until the new item is ready.
        releasePlayer();
        index = position;
        PlayItem item = items.get(position);
        if (item.playId == null) {
            item.playId = item.materialId;
        }
        String source = AppUtils.hasLocalCopy(item) ? AppUtils.getLocalPath(item) : item.url;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                PlayItem current = items.get(index);
                // getDuration is in milliseconds and both fields keep seconds, so 200000 ms gives
                // 200.
                current.duration = mp.getDuration() / 1000;
                current.totalTime = current.duration;
                mp.start();
                // Speed is applied after start because applySpeed does nothing unless the player
                // is playing.
                applySpeed();
                report(CODE_NEW_ITEM);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the last audio item nextAudio gives -1, so playback stops and a final state
                // is reported with isplay false.
                int next = nextAudio(index, 1);
                if (next >= 0) {
                    play(next);
                } else {
                    report(CODE_STATE);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error(TAG, "cannot play " + items.get(index).url + " (" + what + ")");
                prepared = false;
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion and move to the next item.
                return true;
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "cannot open " + source + ": " + e.getMessage());
        }
    }

    private void togglePlay() {
        if (player == null || !prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
            applySpeed();
        }
        report(CODE_STATE);
    }

    private void seekToPercent(int percent) {
        if (player == null || !prepared) {
            return;
        }
        // The long product avoids int overflow: a 200000 ms track at 75 percent seeks to 150000
        // ms.
        player.seekTo((int) ((long) player.getDuration() * percent / 100));
        report(CODE_STATE);
    }

    private void setSpeed(float value) {
        speed = value;
        if (player != null && prepared && player.isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // Setting playback params starts a paused player, so it is done only while playing.
        if (Build.VERSION.SDK_INT >= 23 && player != null && player.isPlaying()) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    private void report(int code) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // A player that is not prepared is reported as not playing, with 0 ms left.
        boolean playing = player != null && prepared && player.isPlaying();
        int left = 0;
        if (player != null && prepared) {
            left = Math.max(0, player.getDuration() - player.getCurrentPosition());
        }
        Intent intent = new Intent("service.to.musicactivity");
        // setPackage keeps the broadcast inside this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("mpcode", code);
        intent.putExtra("isplay", playing);
        intent.putExtra("model", items.get(index));
        intent.putExtra("nowtime", left);
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
