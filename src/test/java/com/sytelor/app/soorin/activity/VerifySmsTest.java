/*
 * Walks through the SMS login. LoginActivity's SMS form sends a code and starts VerifySms, which
 * checks the code with the server, logs in, stores the uid and number in AppPreferences, and then
 * opens MainActivity. The server records each code it sends, so tests submit it back through
 * lastCode. Network failures come from pointing the stored scheme at a closed port, and each
 * failed step shows error_ll with a retry that repeats it.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerifySmsTest extends AppTestBase {
    private static final String SARA = "09121234567";

    private AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    /** Sends a code from the login screen's SMS form and opens the code screen with the intent it starts. */
    private VerifySms verify(String number) {
        // The sms panel is set before LoginActivity starts, so the screen is built with it
        // selected.
        prefs().setSmsPanel("sms");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile_number_et)).setText(number);
        login.findViewById(R.id.login_sms_card).performClick();
        // The intent LoginActivity started is reused, so VerifySms gets the number exactly as the
        // form passed it.
        return start(VerifySms.class, nextStarted());
    }

    private void submit(VerifySms v, String code) {
        ((EditText) v.findViewById(R.id.code_et)).setText(code);
        v.findViewById(R.id.submit_card).performClick();
    }

    /**
     * Requests go to a closed port while down. The server keeps running, so the codes it sent stay
     * valid. The host is read when a request is made, so a reply already on its way still comes.
     */
    private void network(boolean up) {
        prefs().setScheme(up ? "http://" : "http://localhost:1/");
    }

    private void awaitRetryState(VerifySms v) {
        await(() -> v.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
    }

    private void assertLoggedIn(VerifySms v, String uid) {
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(v.getString(R.string.successfully_logged), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().isLogged());
        assertEquals(uid, prefs().getUid());
        assertTrue(v.isFinishing());
    }

    @Test
    public void rightCodeLogsInExistingUser() {
        VerifySms v = verify(SARA);
        // The code screen echoes the number the code was sent to.
        assertTrue(((TextView) v.findViewById(R.id.show_number_tv)).getText().toString().contains(SARA));
        submit(v, server.lastCode(SARA));
        assertLoggedIn(v, "2");
        assertEquals(SARA, prefs().getUserNumber());
    }

    @Test
    public void rightCodeRegistersNewNumber() {
        VerifySms v = verify("09130001122");
        submit(v, server.lastCode("09130001122"));
        // A number the server does not know is registered and logged in with a new uid, 5 here,
        // while SARA's existing account is uid 2.
        assertLoggedIn(v, "5");
        assertEquals("09130001122", prefs().getUserNumber());
    }

    @Test
    public void wrongCodeIsRefused() {
        VerifySms v = verify(SARA);
        // Adding a digit gives a code the server never sent. The refusal toast comes back
        // asynchronously, and nothing is logged in or started.
        submit(v, server.lastCode(SARA) + "1");
        await(() -> v.getString(R.string.invalid_code_entered).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().isLogged());
        assertNull(shadowApp.peekNextStartedActivity());
    }

    @Test
    public void resendUnlocksAfterAMinuteAndIsRetried() {
        VerifySms v = verify(SARA);
        TextView link = v.findViewById(R.id.send_again_tv);
        assertFalse(link.isEnabled());
        // The resend link starts disabled with a 60 second countdown. After 59 s it shows 1, and
        // at 60 s it turns into click_to_resend and is enabled.
        assertTrue(link.getText().toString().contains("60"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(link.isEnabled());
        assertTrue(link.getText().toString().contains(" 1 "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(link.isEnabled());
        assertEquals(v.getString(R.string.click_to_resend), link.getText().toString());
        link.performClick();
        // A successful resend shows new_code_sent and restarts the countdown from 60.
        await(() -> v.getString(R.string.new_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(link.isEnabled());
        assertTrue(link.getText().toString().contains("60"));
        // the countdown starts over; a resend that fails is retried
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The reset makes the later wait see a fresh new_code_sent toast rather than the earlier
        // one.
        ShadowToast.reset();
        network(false);
        link.performClick();
        // The failed resend shows error_ll. Retry with the network back sends a new code, and that
        // newest code still logs in.
        awaitRetryState(v);
        network(true);
        v.findViewById(R.id.retry).performClick();
        await(() -> v.getString(R.string.new_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        submit(v, server.lastCode(SARA));
        assertLoggedIn(v, "2");
    }

    @Test
    public void failedCodeCheckAndFailedLoginAreRetried() {
        VerifySms v = verify(SARA);
        network(false);
        // First the code check fails. Its retry passes, and cutting the network straight after it
        // makes the login request that follows fail.
        submit(v, server.lastCode(SARA));
        awaitRetryState(v);
        network(true);
        v.findViewById(R.id.retry).performClick();
        // the code check now goes out and passes; the login it leads to fails
        network(false);
        awaitRetryState(v);
        // A failed login leaves the user logged out until its retry succeeds.
        assertFalse(prefs().isLogged());
        network(true);
        v.findViewById(R.id.retry).performClick();
        assertLoggedIn(v, "2");
    }

    @Test
    public void changeNumberGoesBackToLogin() {
        VerifySms v = verify(SARA);
        // Changing the number returns to LoginActivity and closes the code screen.
        v.findViewById(R.id.change_number_card).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(v.isFinishing());
    }
}
