/*
 * Drives ServerService under Robolectric with the AppTestBase helpers and checks two outcomes of
 * its licence check. A refusal shows a toast and starts FinishAllApp as a new task. Failed or
 * unclear replies stop after three requests in all, and no activity is started.
 */
package com.sytelor.app.soorin.services;

import static org.junit.Assert.*;

import android.content.Intent;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.OwnServer;
import com.sytelor.app.soorin.activity.FinishAllApp;
import com.sytelor.app.soorin.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServerServiceTest extends AppTestBase {

    @Test
    public void refusedLicenceClosesTheApp() {
        start(MainActivity.class, launch());
        // Starting MainActivity only queues the service, and Robolectric does not run queued
        // services, so it is built by hand next.
        Intent service = shadowApp.getNextStartedService();
        assertEquals(ServerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ServerService.class, service).create();
        Intent close = nextStarted();
        assertEquals(FinishAllApp.class.getName(), close.getComponent().getClassName());
        // The service is not an activity, and Android requires this flag when a non-activity
        // context starts an activity.
        assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("لایسنس ثبت نشده است ، لطفا با پشتیبانی تماس بگیرید", ShadowToast.getTextOfLatestToast());
        assertTrue(start(FinishAllApp.class, close).isFinishing());
    }

    @Test
    public void failedOrUnclearChecksAreSentThreeTimesInAll() throws Exception {
        // Replies are indexed by hit number from 1. The fourth entry only answers an extra
        // request, which the hit count would then reveal.
        Object[][] replies = {{500, "x"}, {200, "not json"}, {200, "{\"status\":\"maybe\"}"}, {200, "{\"status\":\"maybe\"}"}};
        try (OwnServer checker = new OwnServer(server, n -> replies[n - 1])) {
            Robolectric.buildService(ServerService.class).create();
            await(() -> checker.hits.get() == 3);
            // One more second passes so that a late fourth request would show in the count.
            long end = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > end);
            assertEquals(3, checker.hits.get());
            assertNull(shadowApp.peekNextStartedActivity());
        }
    }
}
