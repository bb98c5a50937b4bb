package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.net.Uri;

import com.wang.avi.R;

import d.c.a.b.f1.a0;
import d.c.a.b.h1.j;
import d.c.a.b.i1.l;
import d.c.a.b.i1.n;
import d.c.a.b.j1.h0;
import d.c.a.b.l0;
import d.c.a.b.n0;
import d.c.a.b.o0;
import d.c.a.b.t;
import d.c.a.b.w;
import d.c.a.b.w0;
import d.c.a.b.x;
import d.c.a.b.x0;
import d.c.a.b.y;

/**
 * Builds a player for one stream URL. Each call creates a new instance and keeps no reference, so
 * the caller owns it.
 */
public class StreamPlayerFactory {

    public x createPlayer(Context context, String url ){

        Uri uri = Uri.parse(url);
        w0 player = y.a(context, new d.c.a.b.h1.d_2(), new t());

        new l();
        // The user agent takes app_name from com.wang.avi.R, not from the app's own resources.
        String userAgent = h0.a(context, context.getString(R.string.app_name));
        boolean allowCrossProtocalRedirects = true;
        n dataSourceFactory = new n(userAgent, null, 8000, 8000, allowCrossProtocalRedirects);

        player.a(new d.c.a.b.f1.n.b_2(dataSourceFactory).a(uri));
        player.a(false);

        // Every callback except the error one is passed to o0 unchanged. Errors are only printed,
        // so nothing reaches the caller.
        player.a(new n0.b_2() {
            @Override
            public void a(boolean isLoading) {
                o0.a(this, isLoading);
            }

            @Override
            public void a() {
                o0.a(this);
            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                o0.a(this, playWhenReady, playbackState);
            }

            @Override
            public void a(l0 playbackParameters) {
                o0.a(this, playbackParameters);
            }

            @Override
            public void a(int repeatMode) {
                o0.b(this, repeatMode);
            }

            @Override
            public void b(int value) {
                o0.a(this, value);
            }

            @Override
            public void b(boolean shuffleModeEnabled) {
                o0.b(this, shuffleModeEnabled);
            }

            @Override
            public void a(w error) {
                error.printStackTrace();
            }

            @Override
            public void a(x0 timeline, Object manifest, int reason) {
                o0.a(this, timeline, manifest, reason);
            }

            @Override
            public void a(a0 trackGroups, j trackSelections) {
                o0.a(this, trackGroups, trackSelections);
            }
        });

        return player;
    }
}
