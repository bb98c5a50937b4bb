/*
 * Builds one row of audio controls around a MediaPlayer that streams sourceUrl: a seek bar, a
 * buffering spinner, play, pause and stop buttons and an optional title. createView must run
 * before any playback call, because the seek bar helpers look up their views in rootView. The
 * first play tap prepares the stream asynchronously and starts it once it is ready; after that,
 * the prepared flag sends later taps straight to start. While playing, a Handler polls the player
 * every 500 ms to move the seek bar, and drags by the user seek the player.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.talisa.sr.android.R;

public class AudioRowPlayer {
    public MediaPlayer mediaPlayer;
    Context context;
    String title = null;
    String sourceUrl;
    /**
     * Set true only in onPrepared and back to false by the error listener; it decides whether a
     * play tap starts the player or prepares it first.
     */
    boolean prepared = false;
    ProgressBar bufferingBar;
    View rootView;


    public AudioRowPlayer(Context context, String sourceUrl, String title1) {
        this.title = title1;
        this.context = context;
        this.sourceUrl = sourceUrl;
        mediaPlayer = new MediaPlayer();

        // Set while the player is still idle, before any data source is given.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }


    private void setupSeekBar(){

        try {
            SeekBar seekBar = rootView.findViewById(R.id.seek_bar);

            final Handler handler = new Handler();
            // The loop reschedules itself only while the player is playing, so pause, stop or
            // completion ends it; the next play calls setupSeekBar again to start a new one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(mediaPlayer != null){
                            if(mediaPlayer.isPlaying()){
                                seekBar.setMax(mediaPlayer.getDuration());
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                handler.postDelayed(this, 500);
                            }
                        }
                    }catch (Exception ex){}
                }
            }, 500);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int i, boolean b) {
                    // Only drags by the user seek. Progress set by the polling loop also fires
                    // this listener, but with b false.
                    if(b){
                        if(mediaPlayer != null){
                            seekBar1.setMax(mediaPlayer.getDuration());
                            mediaPlayer.seekTo(i);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what){
                        // Shows the spinner while the stream stalls to buffer and hides it when
                        // playback can continue.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:{
                            bufferingBar.setVisibility(View.VISIBLE);
                            break;}
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:{
                            bufferingBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    return false;
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rewinds to the start but leaves the player prepared, so the next play tap starts at 0
     * without preparing again.
     */
    private void stop(){
        resetSeekBar(0);
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);


    }
    private void pause(){
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }
    /**
     * A tap while playing restarts from 0, and a tap while paused resumes where pause left off.
     * Before preparation, the tap prepares instead, and playback starts from onPrepared.
     */
    private void playOrResume(){

        if(prepared){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
            setupSeekBar();
        }
        else {
            prepare();
        }
    }
    private void prepare(){

        try {
            // Any exception thrown in this block ends in the empty catch below and leaves prepared
            // false.
            mediaPlayer.setDataSource(sourceUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer player) {
                    AudioRowPlayer.this.prepared = true;

                    // On completion the player is paused and rewound rather than stopped, so it
                    // stays prepared and a later play starts again from the beginning.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            player.pause();
                            player.seekTo(0);
                            resetSeekBar(0);

                        }
                    });

                    player.start();
                    setupSeekBar();

                }
            });
            // A failure, such as a lost connection, is told and returns the player to idle, so the
            // next play tap prepares it again.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    prepared = false;
                    player.reset();
                    Toast.makeText(context, R.string.connection_failed, Toast.LENGTH_SHORT).show();
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

        }catch (Exception ex){

        }
    }

    /**
     * Does nothing if rootView is not yet set, because the lookup's exception is caught.
     */
    private void resetSeekBar(int progress){
        try {
            if(mediaPlayer != null) {
                final SeekBar seekBar = rootView.findViewById(R.id.seek_bar);
                seekBar.setMax(mediaPlayer.getDuration());
                seekBar.setProgress(progress);
            }
        }catch (Exception ex){}
    }

    public View createView(){
        rootView = LayoutInflater.from(context).inflate(R.layout.audio_row,null);
        SeekBar seekBar = rootView.findViewById(R.id.seek_bar);
        bufferingBar = rootView.findViewById(R.id.is_buffering_progressbar);
        // Only a starting value; the polling loop and resetSeekBar set the max from getDuration
        // again once the stream is prepared.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(0);

        ImageView play = rootView.findViewById(R.id.play_iv);
        ImageView pause = rootView.findViewById(R.id.pause_iv);
        ImageView stop = rootView.findViewById(R.id.stop_iv);
        TextView titleTextView = rootView.findViewById(R.id.sound_title);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playOrResume();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
            }
        });

        // A null title hides the label entirely, while an empty string still shows it.
        if(title == null){
            titleTextView.setVisibility(View.GONE);
        }else{
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        return rootView;
    }
}
