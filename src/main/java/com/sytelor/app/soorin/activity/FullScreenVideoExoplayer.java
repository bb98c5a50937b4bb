/*
 * Plays the video at the "url" extra full screen, starting at the passed "seek" position and play
 * state. On back it returns the current position and whether playback was running, so the caller
 * can resume from there. The player is stopped and released in onDestroy.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import com.sytelor.app.soorin.utils.StreamPlayerFactory;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;

import ir.talisa.sr.android.R;

public class FullScreenVideoExoplayer extends AppCompatActivity {
    ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_video_player_activity);

        String videoUrl;

        // The url is required; if the intent has no extras, this call throws.
        videoUrl = getIntent().getExtras().getString("url");

        long seek = 0;
        // seek and isPlaying are optional; getLong returns 0 and getBoolean returns false when the
        // key is absent.
        try {
            seek = getIntent().getExtras().getLong("seek");
        } catch (Exception e) {

        }

        boolean isPlaying = false;
        try {
            isPlaying = getIntent().getExtras().getBoolean("isPlaying");
        } catch (Exception e) {

        }

        StreamPlayerFactory exoPlayerFactory = new StreamPlayerFactory();
        player = exoPlayerFactory.createPlayer(this, videoUrl);

        // The player seeks first, so with isPlaying true playback begins at the passed position.
        player.seekTo(seek);
        player.setPlayWhenReady(isPlaying);

        PlayerView playerView = findViewById(R.id.exoPlayerView);
        playerView.setPlayer(player);
        playerView.showController();
    }

    @Override
    public void onBackPressed() {
        Player s = player;
        if (s != null) {
            try {
                // 3 is the player's ready state
                boolean isPlaying = s.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
                Intent myIntent = new Intent();
                myIntent.putExtra("isPlaying", isPlaying);
                myIntent.putExtra("seek", player.getCurrentPosition());
                // The result is set before super.onBackPressed finishes the activity, so the
                // caller receives these extras.
                setResult(RESULT_OK, myIntent);
            } catch (Exception e) {
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before it is released, and the field is cleared.
        player.stop();
        player.release();
        player = null;
    }
}
