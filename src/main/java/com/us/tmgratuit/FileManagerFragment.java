/*
 * Lists the files in the music folder on external storage and serves as the screen of a player
 * that is driven only by broadcasts. Tapping an .mp3 row sends "com.sendplayer.music" with its
 * path and name, and the button and seek bar send play, stop and seek actions. The receiver for
 * "com.sendplayer.player" copies the reported state back into these controls. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so it only touches views that
 * exist. The list is reloaded each time the page becomes visible.
 */
package com.us.tmgratuit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileManagerFragment extends Fragment implements View.OnClickListener {

    RecyclerView recyclerView;
    TextView txtPlaying;
    Button btnPlay;
    SeekBar seekBar;
    /**
     * This object is handed to FileAdapter, and loadFiles clears and refills it in place before
     * notifying that adapter.
     */
    List<String> fileNames = new ArrayList<>();
    /**
     * Holds the last play state reported by the player, not the button text. It starts false, so
     * before any status arrives the button sends play.
     */
    boolean playing;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to false and 0, so an empty status shows Play and an empty
            // bar.
            playing = intent.getBooleanExtra("status", false);
            txtPlaying.setText(intent.getStringExtra("filename"));
            btnPlay.setText(playing ? "Pause" : "Play");
            seekBar.setProgress(intent.getIntExtra("progress", 0));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_file_manager, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new FileAdapter(fileNames, this));
        txtPlaying = v.findViewById(R.id.txtPlaying);
        btnPlay = v.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().sendBroadcast(new Intent(playing ? "com.sendplayer.stop" : "com.sendplayer.play"));
            }
        });
        seekBar = v.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // A setProgress from the receiver also fires this listener with fromUser false.
                // Without the check, every status update would be sent back to the player as a
                // seek.
                if (fromUser)
                    getActivity().sendBroadcast(new Intent("com.sendplayer.seek").putExtra("progress", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        getActivity().registerReceiver(receiver, new IntentFilter("com.sendplayer.player"));
        loadFiles();
        return v;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager can set the hint before onCreateView has run. A null recyclerView means there
        // is no view to refresh yet, and onCreateView will load the list itself.
        if (isVisibleToUser && recyclerView != null)
            loadFiles();
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Constants.musicFolder);
    }

    void loadFiles() {
        fileNames.clear();
        // list() gives null when the folder is missing or unreadable, for example before storage
        // permission is granted. The list then stays empty, but the adapter is still notified.
        String[] names = folder().list();
        if (names != null) {
            // The natural String order is case-sensitive, so "B.mp3" sorts before "a.mp3".
            Arrays.sort(names);
            fileNames.addAll(Arrays.asList(names));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        String fileName = fileNames.get(recyclerView.getChildAdapterPosition(v));
        // Only names ending in lowercase ".mp3" start playback: "SONG.MP3" and non-audio files do
        // nothing when tapped.
        if (fileName.endsWith(".mp3")) {
            Intent intent = new Intent("com.sendplayer.music");
            intent.putExtra("path", new File(folder(), fileName).getPath());
            intent.putExtra("filename", fileName);
            getActivity().sendBroadcast(intent);
        }
    }
}
