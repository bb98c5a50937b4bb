/*
 * Checks that the full-screen player hands its position and play state back to its caller when the
 * user goes back. playAndGoBack attaches a listener to the player after create and before start,
 * so the listener is in place before playback can become ready. It then pumps the main looper in 5
 * ms steps until the back press finishes the activity, failing after 15 seconds, and reads the
 * result intent before tearing the activity down.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.sytelor.app.soorin.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FullScreenVideoExoplayerTest extends AppTestBase {

    /** Plays a clip full screen from seek, presses back as soon as the player is ready, returns the result. */
    private Intent playAndGoBack(long seek, boolean playing) throws InterruptedException {
        ActivityController<FullScreenVideoExoplayer> screen = Robolectric.buildActivity(FullScreenVideoExoplayer.class,
                new Intent(app, FullScreenVideoExoplayer.class).putExtra("url", server.baseUrl() + "media/clip.wav")
                        .putExtra("seek", seek).putExtra("isPlaying", playing)).create();
        FullScreenVideoExoplayer a = screen.get();
        a.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Later state changes find the activity already finishing, so back is pressed only
                // once.
                if (state == Player.STATE_READY && !a.isFinishing())
                    a.onBackPressed();
            }
        });
        screen.start().resume().visible();
        long end = System.currentTimeMillis() + 15000;
        while (!a.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the paused Robolectric main looper delivers the player's callbacks, and the
            // real sleep gives the player's own threads time to advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        screen.pause().stop().destroy();
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void backReturnsPositionAndPlayState() throws Exception {
        Intent playing = playAndGoBack(100, true);
        assertTrue(playing.getBooleanExtra("isPlaying", false));
        // A playing clip may have moved past its start, so the returned seek is only at least 100,
        // while a paused clip reports exactly 200.
        assertTrue(playing.getLongExtra("seek", 0) >= 100);

        Intent paused = playAndGoBack(200, false);
        assertFalse(paused.getBooleanExtra("isPlaying", true));
        assertEquals(200, paused.getLongExtra("seek", 0));
    }
}
