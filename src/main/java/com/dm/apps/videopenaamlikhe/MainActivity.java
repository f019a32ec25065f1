/*
 * Inflates the home layout and wires its two buttons to start FileListActivity and MyFilesActivity
 * with explicit intents and no extras; the home screen stays below them in the back stack.
 */
package com.dm.apps.videopenaamlikhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: pick a video to edit, or open the saved videos.
 */
public class MainActivity extends AppCompatActivity {

    Button btn_pick_video, btn_my_videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both views must exist in activity_main, or the listener calls below fail with a
        // NullPointerException.
        btn_pick_video = findViewById(R.id.btn_pick_video);
        btn_my_videos = findViewById(R.id.btn_my_videos);

        btn_pick_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FileListActivity.class));
            }
        });
        btn_my_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyFilesActivity.class));
            }
        });
    }
}
