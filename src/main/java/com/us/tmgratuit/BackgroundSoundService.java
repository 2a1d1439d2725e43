/*
 * Runs a looping music player in the background that is driven only by broadcasts: other
 * components send actions to load a track, pause, resume or seek, and the service answers once a
 * second with a status broadcast. onCreate registers the receiver, clears any player and starts
 * the status thread. playMusic, sendStatus and onDestroy are synchronized on the service, so a
 * status read never overlaps the player being replaced. onDestroy ends the thread loop,
 * unregisters the receiver and releases the player.
 */
package com.us.tmgratuit;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

public class BackgroundSoundService extends Service {

    private static final String TAG = null;
    MediaPlayer player;
    String fileName = "";
    /**
     * Cleared only by onDestroy; volatile so the status thread sees the change and leaves its loop
     * within about one second.
     */
    volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sendplayer.music");
        filter.addAction("com.sendplayer.stop");
        filter.addAction("com.sendplayer.play");
        filter.addAction("com.sendplayer.seek");
        registerReceiver(receiver, filter);
        // An empty path only releases any existing player, so the service starts silent until a
        // music broadcast arrives.
        playMusic("");
        new Thread() {
            @Override
            public void run() {
                while (running) {
                    sendStatus();
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    public synchronized void sendStatus() {
        Intent intent = new Intent();
        intent.setAction("com.sendplayer.player");
        intent.putExtra("filename", fileName);
        if (player != null) {
            intent.putExtra("status", player.isPlaying());
            // For example, position 30000 ms of a 120000 ms track gives 0.25, reported as progress
            // 25.
            float percent = (float) player.getCurrentPosition() / player.getDuration();
            int progress = (int) (percent * 100);
            intent.putExtra("progress", progress);
        } else {
            intent.putExtra("status", false);
            intent.putExtra("progress", 0);

        }
        sendBroadcast(intent);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals("com.sendplayer.music")) {
                String path = intent.getStringExtra("path");
                // The file name is echoed back in every status broadcast, so listeners can tell
                // which track the progress refers to.
                fileName = intent.getStringExtra("filename");
                playMusic(path);

            } else if (strAction.equals("com.sendplayer.stop")) {

                if (player != null) {
                    player.pause();
                }
            } else if (strAction.equals("com.sendplayer.play")) {
                if (player != null) {
                    player.start();
                }
            } else if (strAction.equals("com.sendplayer.seek")) {
                // For example, progress 25 on a 200000 ms track seeks to 50000 ms; a missing extra
                // seeks to the start.
                int progress = intent.getIntExtra("progress", 0);
                if (player != null) {
                    // progress is a percentage of the track length
                    player.seekTo((int) ((float) player.getDuration() * progress / 100));
                }
            }
        }
    };
    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each startService call resumes the current player, if there is one; START_STICKY asks
        // the system to recreate the service if it is killed.
        if (player != null) {
            player.start();
        }
        return START_STICKY;
    }

    public IBinder onUnBind(Intent intent) {

        return null;

    }

    public void onStop() {

    }

    public void onPause() {

    }

    @Override
    public synchronized void onDestroy() {
        running = false;
        unregisterReceiver(receiver);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Always releases the previous player first; a null or empty path, or MediaPlayer.create
     * returning null, leaves player null, so every other method checks for null before using it.
     */
    public synchronized void playMusic(String path) {
        killMediaPlayer();
        if (path != null && !path.equals("")) {
            player = new MediaPlayer();
            player = MediaPlayer.create(this, Uri.parse(path));
            if (player != null) {
                player.setLooping(true);
                player.setVolume(100, 100);
                player.start();
            }
        }
    }

    private void killMediaPlayer() {
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
