/*
 * Drives LoginActivity under Robolectric against the ShopServer that AppTestBase provides. It
 * covers the SMS code form, the username and password form, the sign-up fragment, and the links to
 * the reset and rules pages. Each test starts the activity and fills EditTexts and clicks views
 * through the small helpers below. It then checks the next started intent, the latest toast, what
 * ended up in AppPreferences and which codes the server recorded. Results decided locally are
 * asserted at once; results that depend on a server reply are waited for with await.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

public class LoginActivityTest extends AppTestBase {

    /**
     * The app-wide preferences instance. Values written here before start() are the ones the
     * activity finds when it is created.
     */
    private AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    private LoginActivity smsForm() {
        // Must be set before start, so the activity shows the login_with_sms panel instead of the
        // e-mail and password panel, as the first test checks.
        prefs().setSmsPanel("sms");
        return start(LoginActivity.class);
    }

    private void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Types the number and clicks the SMS card. Both the local number check and the request to the
     * server hang off that one click.
     */
    private void sendCode(LoginActivity a, String number) {
        type(a, R.id.mobile_number_et, number);
        a.findViewById(R.id.login_sms_card).performClick();
    }

    private void passwordLogin(LoginActivity a, String user, String password) {
        type(a, R.id.email_phone_et, user);
        type(a, R.id.email_pass_et, password);
        // The go_login_email button sends both fields. The local checks on the username and
        // password run before any request.
        a.findViewById(R.id.go_login_email).performClick();
    }

    private void awaitToast(String text) {
        // Polls until the newest toast has this exact text. Messages that come from a server reply
        // appear some time after the click, so a direct assert could read an older toast.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsFormSendsCodeAndOpensVerify() {
        LoginActivity a = smsForm();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_with_sms).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_email_number).getVisibility());
        sendCode(a, "09121234567");
        // nextStarted hands back the intent the activity started. The number is sent on unchanged
        // and exist is "true" because this number already has an account.
        Intent verify = nextStarted();
        assertEquals(VerifySms.class.getName(), verify.getComponent().getClassName());
        assertEquals("09121234567", verify.getStringExtra("number"));
        assertEquals("true", verify.getStringExtra("exist"));
        // A recorded code proves the request reached the server, not just that the screen changed.
        assertNotNull(server.lastCode("09121234567"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void smsNumberRules() {
        LoginActivity a = smsForm();
        // no leading ASCII 0 (Persian digits too), or too short: refused before any request
        for (String bad : new String[]{"9121234567", "۰۹۱۲۱۲۳۴۵۶۷", "091212345"}) {
            // Clears the toast record so each loop pass checks its own refusal, not the toast left
            // by the previous one.
            ShadowToast.reset();
            sendCode(a, bad);
            assertEquals(a.getString(R.string.enter_english_keyboard), ShadowToast.getTextOfLatestToast());
        }
        // Besides the toast, the field is left with an error set.
        assertNotNull(((EditText) a.findViewById(R.id.mobile_number_et)).getError());
        // No code was recorded even for the valid form of the number, so none of the three refused
        // inputs sent a request.
        assertNull(server.lastCode("09121234567"));
        // the server refuses a number that is no mobile number: its message is shown
        sendCode(a, "0123456789");
        awaitToast("شماره موبایل درست نیست");
        // peek leaves the queue alone; null means the refusal started nothing.
        assertNull(shadowApp.peekNextStartedActivity());
        // a number with no account goes on to register
        sendCode(a, "09130001122");
        // exist "false" tells the next screen that this number has no account yet.
        assertEquals("false", nextStarted().getStringExtra("exist"));
        // digits_sync "yes" drops the leading 0
        prefs().setDigitsSync("yes");
        // A fresh activity is started so it reads the changed setting. The number passed on loses
        // its leading 0 (11 digits become 10), but the server still recorded the code under the
        // full number.
        sendCode(start(LoginActivity.class), "09121234567");
        assertEquals("9121234567", nextStarted().getStringExtra("number"));
        assertNotNull(server.lastCode("09121234567"));
    }

    @Test
    public void smsSendIsRetriedAfterNetworkFailure() throws Exception {
        LoginActivity a = smsForm();
        // Stopped before the click, so the send fails and the error_ll retry panel appears.
        server.stop();
        sendCode(a, "09121234567");
        await(() -> a.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        // A new server on the same port, assigned back to the inherited field so lastCode below
        // reads from the live one.
        server = ShopServer.start(ShopServer.PORT);
        a.findViewById(R.id.retry).performClick();
        assertEquals(VerifySms.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(server.lastCode("09121234567"));
    }

    @Test
    public void passwordLoginLogsInAndOpensHome() {
        // Without the SMS panel setting, the e-mail and password form is the one shown.
        LoginActivity a = start(LoginActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_email_number).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_with_sms).getVisibility());
        passwordLogin(a, "sara", "sara1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(a.getString(R.string.successfully_logged), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().isLogged());
        // The uid "2" comes from the server's reply. The stored user number is the username that
        // was typed.
        assertEquals("2", prefs().getUid());
        assertEquals("sara", prefs().getUserNumber());
        assertTrue(a.isFinishing());
    }

    @Test
    public void passwordLoginRules() {
        LoginActivity a = start(LoginActivity.class);
        // An empty username is refused locally with a toast, before the password is looked at.
        passwordLogin(a, "", "sara1234");
        assertEquals(a.getString(R.string.incorrect_username_email), ShadowToast.getTextOfLatestToast());
        passwordLogin(a, "sara", "sa");
        assertEquals(a.getString(R.string.short_pw), ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password goes to the server, and its message comes back as the
        // toast.
        passwordLogin(a, "sara", "wrong-pass");
        awaitToast("نام کاربری یا گذرواژه نادرست است");
        server.stop();
        // With the server down, the login ends in connection_failed. It leaves the user logged out
        // and starts nothing.
        passwordLogin(a, "sara", "sara1234");
        awaitToast(a.getString(R.string.connection_failed));
        assertFalse(prefs().isLogged());
        assertNull(shadowApp.peekNextStartedActivity());
    }

    @Test
    public void lostPasswordOpensResetPageInBrowser() {
        LoginActivity a = start(LoginActivity.class);
        // no browser to open it in
        a.findViewById(R.id.lost_pass_ll).performClick();
        // With no activity able to take the view intent, the click ends in the connection_failed
        // toast instead.
        awaitToast(a.getString(R.string.connection_failed));
        // Registers the org.browser.Main activity, so the ACTION_VIEW intent now resolves to it.
        addBrowser();
        a.findViewById(R.id.lost_pass_ll).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The reset page is the lost-password/ path on the same base URL the app talks to.
        assertEquals(server.baseUrl() + "lost-password/", page.getDataString());
        assertEquals("org.browser.Main", page.getComponent().getClassName());
    }

    private void openSignUp(LoginActivity a) {
        a.findViewById(R.id.go_register_ll).performClick();
        // Runs the queued fragment transaction, so the container visibility is checked after the
        // form is attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragmant_container).getVisibility());
    }

    private void signUp(LoginActivity a, String user, String password) {
        type(a, R.id.register_username_et, user);
        type(a, R.id.register_password_et, password);
        a.findViewById(R.id.register_submit_card).performClick();
    }

    @Test
    public void signUpFormRegisters() {
        LoginActivity a = start(LoginActivity.class);
        openSignUp(a);
        // A three-letter password passes, while the two-letter one in the rules test is refused.
        // The server answers this new account with uid 5.
        signUp(a, "neda", "abc");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(a.getString(R.string.successfully_logged), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().isLogged());
        assertEquals("5", prefs().getUid());
        assertEquals("neda", prefs().getUserNumber());
        assertTrue(a.isFinishing());
    }

    @Test
    public void signUpRulesAndBack() {
        LoginActivity a = start(LoginActivity.class);
        openSignUp(a);
        signUp(a, "", "neda1234");
        assertEquals(a.getString(R.string.incorrect_username_email), ShadowToast.getTextOfLatestToast());
        signUp(a, "neda", "ne");
        assertEquals(a.getString(R.string.short_pw), ShadowToast.getTextOfLatestToast());
        signUp(a, "sara", "sara1234");
        // The local failure text is joined to the server's reason with " : ".
        awaitToast(a.getString(R.string.registeration_failed) + " : این نام کاربری قبلا ثبت شده است");
        assertFalse(prefs().isLogged());
        // back closes the form first, then the screen
        a.onBackPressed();
        // Lets the fragment removal commit before visibility and isAdded are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.fragmant_container).getVisibility());
        // The fragment is still found under its tag but is no longer added, so the first back
        // press only closed the form.
        assertFalse(a.getSupportFragmentManager().findFragmentByTag("REGISTER_FRAG").isAdded());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rulesLinkOpensTheRulesPage() {
        // The page id comes from preferences and is passed through unchanged as the pageId extra.
        prefs().setRulesId("302");
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.rules_tv).performClick();
        Intent page = nextStarted();
        assertEquals(ActivitySimplePage.class.getName(), page.getComponent().getClassName());
        // The title extra is the rules_and_reg string, not text from the server.
        assertEquals(a.getString(R.string.rules_and_reg), page.getStringExtra("title"));
        assertEquals("302", page.getStringExtra("pageId"));
    }
}
