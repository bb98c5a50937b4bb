/*
 * Builds a SimpleExoPlayer for one progressive media URL, loads it over HTTP with fixed timeouts,
 * and returns it prepared but paused. The caller then decides when playback starts, by setting
 * playWhenReady, and when the player is released.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.net.Uri;

import com.wang.avi.R;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public class StreamPlayerFactory {

    public ExoPlayer createPlayer(Context context, String url ){

        Uri uri = Uri.parse(url);
        // The track selector and load control are the library defaults, passed in explicitly.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context)).setLoadControl(new DefaultLoadControl()).build();

        new DefaultBandwidthMeter();
        // The user agent combines the app_name string of the imported R class with the app version
        // and device details.
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        boolean allowCrossProtocalRedirects = true;
        // Connect and read timeouts are 8000 ms each. Cross-protocol redirects let an http URL
        // redirect to https and the reverse. The null argument attaches no transfer listener.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, allowCrossProtocalRedirects);

        // ProgressiveMediaSource plays a single media file, not adaptive streams such as HLS or
        // DASH. prepare starts loading at once.
        player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
        // With playWhenReady false, the player buffers but stays paused until the caller sets it
        // to true.
        player.setPlayWhenReady(false);

        // Every callback except the error one is passed to the default method unchanged. Errors are only printed,
        // so nothing reaches the caller.
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.EventListener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onSeekProcessed() {
                Player.EventListener.super.onSeekProcessed();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.EventListener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onPositionDiscontinuity(int value) {
                Player.EventListener.super.onPositionDiscontinuity(value);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // After an error the player falls back to its idle state, and it must be prepared
                // again before it can play.
                error.printStackTrace();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
            }
        });

        // The caller owns the returned player and must call release on it when done, or its
        // threads and connection stay open.
        return player;
    }
}
