/*
 * Exercises ProfileActivity, ActivityAddresses and WalletActivity as user 2 ("sara") with the shop
 * flag on, against the profile, addresses and wallet that ShopServer holds. Each save is checked
 * by starting a fresh activity and waiting for it to load the saved value, so the check reads back
 * from the server rather than from the form. Failures come from stopping the server. restartServer
 * puts a new one on the same port and into the inherited field. The retry button is expected to
 * repeat whichever request failed, whether load or save.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/** Profile, addresses and wallet of sara (user 2), logged in through the app's own preferences. */
public class ProfileActivityTest extends AppTestBase {

    @Before
    public void logIn() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.login("2");
        prefs.setUserNumber("sara");
        // The flag is what shows the downloads, orders and addresses cards, as the cards test
        // shows by turning it off.
        prefs.setWooCommerceEnabled(true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void awaitText(Activity a, int id, String text) {
        // The fields are filled only when the server's reply arrives, so the text is polled rather
        // than read once.
        await(() -> text.equals(text(a, id)));
    }

    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitRetryState(Activity a) {
        await(() -> a.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
    }

    private void restartServer() throws Exception {
        // Same port, so the app's base URL reaches it again. Assigning the field makes later calls
        // in the test use the live instance.
        server = ShopServer.start(ShopServer.PORT);
    }

    private ActivityAddresses addresses(String type) {
        // The type extra, "billing" or "shipping", picks which address the screen edits and which
        // parts of the form it shows.
        return start(ActivityAddresses.class, new Intent(app, ActivityAddresses.class).putExtra("type", type));
    }

    @Test
    public void profileLoadsAndSaves() {
        ProfileActivity a = start(ProfileActivity.class);
        // Waiting for the name means the load has finished before the other fields are read
        // directly.
        awaitText(a, R.id.name_et, "سارا");
        assertEquals("محمدی", text(a, R.id.family_et));
        assertEquals("sara@example.com", text(a, R.id.email_et));
        type(a, R.id.name_et, "مریم");
        a.findViewById(R.id.submit_card).performClick();
        awaitToast(a.getString(R.string.your_data_saved_successfully));
        // A new ProfileActivity loads from the server, so seeing the new name proves the save
        // reached it.
        awaitText(start(ProfileActivity.class), R.id.name_et, "مریم");
    }

    @Test
    public void badEmailAndRefusedSave() {
        ProfileActivity a = start(ProfileActivity.class);
        awaitText(a, R.id.name_et, "سارا");
        // An incomplete e-mail is refused locally. The loading panel stays hidden, so no request
        // was started.
        type(a, R.id.email_et, "sara@");
        a.findViewById(R.id.submit_card).performClick();
        assertEquals(a.getString(R.string.please_enter_email_correct), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.loading_ll).getVisibility());
        // another user's e-mail: the server refuses, and retry sends the form as it is then
        type(a, R.id.email_et, "admin@example.com");
        a.findViewById(R.id.submit_card).performClick();
        // The server refuses an e-mail that belongs to someone else, and the screen drops into the
        // retry panel.
        awaitRetryState(a);
        type(a, R.id.email_et, "sara2@example.com");
        a.findViewById(R.id.retry).performClick();
        awaitToast(a.getString(R.string.your_data_saved_successfully));
        // The value read back is the one typed during the retry state, not the refused one.
        awaitText(start(ProfileActivity.class), R.id.email_et, "sara2@example.com");
    }

    @Test
    public void profileLoadIsRetriedAfterNetworkFailure() throws Exception {
        server.stop();
        ProfileActivity a = start(ProfileActivity.class);
        awaitRetryState(a);
        restartServer();
        a.findViewById(R.id.retry).performClick();
        awaitText(a, R.id.name_et, "سارا");
    }

    @Test
    public void shopCardsOpenDownloadsOrdersAndAddresses() {
        ProfileActivity a = start(ProfileActivity.class);
        a.findViewById(R.id.card_downloads).performClick();
        assertEquals(ActivityDownloads.class.getName(), nextStarted().getComponent().getClassName());
        a.findViewById(R.id.card_last_orders).performClick();
        assertEquals(ActivityLastOrders.class.getName(), nextStarted().getComponent().getClassName());
        a.findViewById(R.id.card_addresses).performClick();
        // The addresses card opens a dialog to choose shipping or billing. Choosing starts
        // ActivityAddresses and dismisses the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.card_shipping_address).performClick();
        assertEquals("shipping", nextStarted().getStringExtra("type"));
        assertFalse(dialog.isShowing());
        a.findViewById(R.id.card_addresses).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.card_billing_address).performClick();
        Intent billing = nextStarted();
        assertEquals(ActivityAddresses.class.getName(), billing.getComponent().getClassName());
        assertEquals("billing", billing.getStringExtra("type"));
        // without the shop the cards are hidden
        AppPreferences.getInstance(app).setWooCommerceEnabled(false);
        // A new activity is needed, since the flag is checked when the screen is built.
        ProfileActivity b = start(ProfileActivity.class);
        for (int id : new int[]{R.id.card_downloads, R.id.card_last_orders, R.id.card_addresses})
            assertEquals(View.GONE, b.findViewById(id).getVisibility());
    }

    @Test
    public void billingAddressLoadsAndSaves() {
        ActivityAddresses a = addresses("billing");
        assertEquals(a.getString(R.string.billing_address), text(a, R.id.address_type_tv));
        // The billing screen hides the copy-from-billing button and shows the extra billing fields
        // such as phone and e-mail.
        assertEquals(View.GONE, a.findViewById(R.id.request_billing).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.billing_extras_LL).getVisibility());
        awaitText(a, R.id.city_et, "تهران");
        // After a successful load the error panel stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.error_ll).getVisibility());
        assertEquals("سارا", text(a, R.id.first_name_et));
        assertEquals("09121234567", text(a, R.id.billing_phone_et));
        assertEquals("sara@example.com", text(a, R.id.billing_email_et));
        type(a, R.id.city_et, "شیراز");
        a.findViewById(R.id.submit_card).performClick();
        awaitToast(a.getString(R.string.successfully_saved));
        // A successful save closes the screen as well as showing the toast.
        assertTrue(a.isFinishing());
        awaitText(addresses("billing"), R.id.city_et, "شیراز");
    }

    @Test
    public void shippingAddressCopiesBilling() {
        ActivityAddresses a = addresses("shipping");
        assertEquals(a.getString(R.string.shipping_address), text(a, R.id.address_type_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_billing).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.billing_extras_LL).getVisibility());
        // The load must be over before the empty first name is meaningful, since an empty field
        // also means "not yet loaded".
        await(() -> a.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        assertEquals("", text(a, R.id.first_name_et));
        // One click copies the billing address into shipping and saves it, without filling the
        // form first.
        a.findViewById(R.id.request_billing).performClick();
        awaitToast(a.getString(R.string.successfully_saved));
        assertTrue(a.isFinishing());
        ActivityAddresses b = addresses("shipping");
        awaitText(b, R.id.city_et, "تهران");
        assertEquals("سارا", text(b, R.id.first_name_et));
        // The billing phone is not carried into the shipping address; the copied city and name
        // are.
        assertEquals("", text(b, R.id.billing_phone_et));
    }

    @Test
    public void addressLoadAndSaveAreRetriedAfterNetworkFailure() throws Exception {
        server.stop();
        ActivityAddresses a = addresses("billing");
        awaitRetryState(a);
        restartServer();
        a.findViewById(R.id.retry).performClick();
        awaitText(a, R.id.city_et, "تهران");
        // Stopped after loading, so only the save fails. The screen stays open in the retry state
        // instead of finishing.
        server.stop();
        type(a, R.id.city_et, "شیراز");
        a.findViewById(R.id.submit_card).performClick();
        awaitRetryState(a);
        assertFalse(a.isFinishing());
        restartServer();
        // Retry sends the save again with the edited city, and the reload below confirms it.
        a.findViewById(R.id.retry).performClick();
        awaitToast(a.getString(R.string.successfully_saved));
        awaitText(addresses("billing"), R.id.city_et, "شیراز");
    }

    @Test
    public void walletShowsBalanceAndOpensAccountPages() {
        WalletActivity a = start(WalletActivity.class);
        // The balance is shown with thousands separators and the currency word.
        awaitText(a, R.id.amount_tv, "150,000 تومان");
        a.findViewById(R.id.card_charge_wallet).performClick();
        Intent charge = nextStarted();
        assertEquals(Intent.ACTION_VIEW, charge.getAction());
        // The charge page is my-account with ref=add, and the user id 2 goes in the
        // verify-token-xda parameter. The actions card uses ref=wallet the same way.
        assertEquals(server.baseUrl() + "my-account/?ref=add&verify-token-xda=2", charge.getDataString());
        a.findViewById(R.id.card_wallet_actions).performClick();
        assertEquals(server.baseUrl() + "my-account/?ref=wallet&verify-token-xda=2", nextStarted().getDataString());
    }

    @Test
    public void walletIsRetriedAfterNetworkFailure() throws Exception {
        server.stop();
        WalletActivity a = start(WalletActivity.class);
        awaitRetryState(a);
        // "-" stays in place of the balance when loading failed.
        assertEquals("-", text(a, R.id.amount_tv));
        a.findViewById(R.id.card_charge_wallet).performClick();
        // While no balance has loaded, the charge card starts nothing.
        assertNull(shadowApp.peekNextStartedActivity());
        restartServer();
        a.findViewById(R.id.retry).performClick();
        awaitText(a, R.id.amount_tv, "150,000 تومان");
    }
}
