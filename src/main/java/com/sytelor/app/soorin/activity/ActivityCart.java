/*
 * Shows the stored cart as a list with its total and any tax or transport fee notes, and hands the
 * purchase to a web checkout page in a browser. loadCart rebuilds CartAdapter items from
 * config.getCartJson() on create and on every resume, then updateAmount reads the adapter's total
 * back into the header text. The buy button passes a guest-checkout or login check, formats the
 * adapter total and shows a confirmation dialog. Confirming passes the adapter's checkout items to
 * openCheckout, which encodes them into a URL, starts a browser and clears the cart. An empty cart
 * offers to restore the previous cart or to open past orders.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartAdapter;
import app.model.ProductVariant;

import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.PriceFormatter;

import ir.talisa.sr.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCart extends BaseDrawerActivity {

    Handler handler;
    RecyclerView cartRecycler;
    /**
     * Total line written by updateAmount after every cart load.
     */
    TextView amountText;
    /**
     * Filled, given a click handler or hidden by showFees.
     */
    TextView taxText, transportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The content layout is added before the lookups below, which search for ids from
        // activity_cart.
        addContentLayout(R.layout.activity_cart);

        cartRecycler = findViewById(R.id.recyclerViewCart);

        amountText = findViewById(R.id.amount_all_tv);


        taxText = findViewById(R.id.tax_tv);
        transportText = findViewById(R.id.transport_tv);


        setupToolbar(this, getString(R.string.cart));

        buildDrawerMenu();

        // Fee texts are set once here, not in onResume, so they reflect the config values present
        // when the screen was created.
        showFees();

        findViewById(R.id.buyCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A guest-checkout value of "yes" in any letter case skips the login check; both
                // allowed paths format the total and show the same dialog.
                if (config.getGuestCheckout().equalsIgnoreCase("yes")) {

                    String amount = "0";
                    if (cartRecycler.getAdapter() != null) {
                        // Without an adapter the total stays "0", so the dialog can still be
                        // built.
                        amount = ((CartAdapter) cartRecycler.getAdapter()).getTotalPrice();
                    }

                    NumberFormat nf;
                    nf = NumberFormat.getInstance();

                    // The total string is parsed as an int and grouped for the default locale,
                    // e.g. "1250000" becomes "1,250,000" in an English locale.
                    amount = nf.format(Integer.parseInt(amount));

                    showBuyDialog(amount);

                } else {
                    if (config.isLogged()) {//user logged in sucessfully

                        String amount = "0";
                        if (cartRecycler.getAdapter() != null) {
                            amount = ((CartAdapter) cartRecycler.getAdapter()).getTotalPrice();
                        }

                        NumberFormat nf;
                        nf = NumberFormat.getInstance();


                        amount = nf.format(Integer.parseInt(amount));

                        showBuyDialog(amount);

                    } else {

                        // Neither guest checkout nor a login: this class name is recorded in
                        // config and LoginActivity opens instead of the dialog; onResume reloads
                        // the cart when this screen returns.
                        config.setActivity(ActivityCart.this.getClass().getName());

                        Intent loginI = new Intent(ActivityCart.this, LoginActivity.class);
                        startActivity(loginI);

                    }
                }

            }
        });


        findViewById(R.id.close_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // onResume runs right after onCreate and calls loadCart again, so that second call takes
        // the existing-adapter branch and replaces the items.
        loadCart();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Drops any work still queued on the handler before the cart is rebuilt.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // Reloading on every resume keeps the list and total in step with the stored cart after
        // other screens change it.
        loadCart();
    }


    /**
     * Each cart entry must carry item_id, count, title, imglink, regular_price and sale_price. A
     * missing key or a non-numeric count throws JSONException, which aborts the whole load,
     * including updateAmount, and leaves the screen as it was.
     */
    public void loadCart() {

        try {

            JSONArray array = config.getCartJson();

            List<ProductVariant> list = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);

                ProductVariant item = new ProductVariant();
                item.setItemId(obj.getString("item_id"));
                // getInt accepts a number or a numeric string, so both 3 and "3" end up stored as
                // "3".
                int count = obj.getInt("count");
                item.setCount(String.valueOf(count));
                item.setTitle(obj.getString("title"));
                item.setImageUrl(obj.getString("imglink"));
                item.setRegularPrice(obj.getString("regular_price"));
                item.setSalePrice(obj.getString("sale_price"));

                // isNull is true for both a missing key and a JSON null, so entries without a
                // variation keep the item's default fields.
                if (!obj.isNull("variation")) {
                    item.variation = obj.getString("variation");
                }

                if (!obj.isNull("variation_id")) {
                    // get().toString() keeps a numeric id as text, e.g. 42 becomes "42".
                    item.variationId = obj.get("variation_id").toString();
                }

                list.add(item);

            }

            if (list.size() > 0) {
                findViewById(R.id.no_item_in_cart).setVisibility(View.GONE);
                // Later loads reuse the adapter through setItems; only the first non-empty load
                // creates it and its vertical layout manager.
                if (cartRecycler.getAdapter() != null) {
                    ((CartAdapter) cartRecycler.getAdapter()).setItems(list);
                } else {
                    findViewById(R.id.no_item_in_cart).setVisibility(View.GONE);
                    CartAdapter adapter = new CartAdapter(this, list);
                    cartRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                    cartRecycler.setAdapter(adapter);
                }
            } else {
                findViewById(R.id.no_item_in_cart).setVisibility(View.VISIBLE);
                // An existing adapter still receives the empty list so removed rows disappear and
                // the total follows.
                if (cartRecycler.getAdapter() != null)
                    ((CartAdapter) cartRecycler.getAdapter()).setItems(list);

                // The old cart is compared as text, so the restore row shows for any stored value
                // other than the literal "[]".
                if (config.getOldCart().equalsIgnoreCase("[]")) {


                    findViewById(R.id.reloadLastCart_ll).setVisibility(View.GONE);


                } else {


                    findViewById(R.id.reloadLastCart_ll).setVisibility(View.VISIBLE);
                    findViewById(R.id.reloadLastCart_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // After restoring, loadCart re-reads the cart so the list, total and
                            // empty-state views update in place.
                            config.restoreOldCart();

                            loadCart();
                        }
                    });

                }

                // This listener is set only on the empty-cart path. Logged-in users go to
                // ActivityLastOrders; others go to login after this class name is recorded.
                findViewById(R.id.un_paid_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (config.isLogged()) {//user logged in sucessfully


                            startActivity(new Intent(ActivityCart.this, ActivityLastOrders.class));


                        } else {


                            config.setActivity(ActivityCart.this.getClass().getName());

                            Intent loginI = new Intent(ActivityCart.this, LoginActivity.class);
                            startActivity(loginI);

                        }


                    }
                });
            }

            // Runs after both branches so the header total matches the list just shown.
            updateAmount();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * With no adapter the amount stays "", so the header text is left unchanged. Otherwise the
     * "xxxx" placeholder in evaluate_amount is replaced with the PriceFormatter result, and the
     * currency is appended.
     */
    void updateAmount() {
        String amount = "";
        if (cartRecycler.getAdapter() != null) {
            amount = ((CartAdapter) cartRecycler.getAdapter()).getTotalPrice();
        }

        if (amount != null && amount.length() > 0) {

            NumberFormat.getInstance();


            amountText.setText(getString(R.string.evaluate_amount).replace("xxxx", PriceFormatter.format(amount)) + " " + config.getCurrency());
        }

    }

    /**
     * ids is the JSON array text of checkout items. The user id is "0" when nobody is logged in.
     */
    private void openCheckout(String ids) {

        String userId = "0";

        if (config.isLogged()) {
            userId = config.getUid();
        }

        ids = Base64.encodeToString(ids.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT wraps output with line breaks, which are removed so the value stays on
        // one line inside the query.
        ids = ids.replace("\n", "");

        // Both the "SoorinApp/" and "SoorinApp" forms are stripped from the host URL, so a base
        // ending in /SoorinApp/ keeps its trailing slash and gets CheckoutApp appended.
        String url = General.getInstance().getHostUrl().replace("SoorinApp/", "").replace("SoorinApp", "") + "CheckoutApp?ids=" + ids + "&&userId=" + userId;


        Intent intentOpenCha;

        intentOpenCha = new Intent();

        // A bare https URI is resolved only to learn which activity handles web links by default;
        // the checkout URL is built separately below.
        Uri uriUrl = Uri.parse("https://");
        intentOpenCha = new Intent(Intent.ACTION_VIEW, uriUrl);

        ResolveInfo resolveInfo = getPackageManager().
                resolveActivity(intentOpenCha, PackageManager.MATCH_DEFAULT_ONLY);

        // With no browser nothing opens and the cart is kept. With no default browser the system's
        // chooser ("android") resolves; it can't be started by name, so the chooser is left to open.
        if (resolveInfo == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Naming the resolved browser's component sends the checkout URL straight to it.
        if (!resolveInfo.activityInfo.packageName.equals("android"))
            intent.setComponent(new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name));


        startActivity(intent);

        // The cart is cleared only after the browser has been started.
        config.clearCart();
    }

    /**
     * amount arrives already grouped and is shown through PriceFormatter with the currency in
     * place of "xxxx". The primary color is stored without "#", e.g. "FF5722" becomes "#FF5722"; a
     * value parseColor rejects throws here.
     */
    private void showBuyDialog(String amount) {

        Dialog dialogD = new Dialog(this);
        dialogD.setContentView(R.layout.dialog_buy);


        String payDialog = getString(R.string.are_you_sure_pay);


        dialogD.findViewById(R.id.view_side_related_text).setBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));

        ((TextView) dialogD.findViewById(R.id.text)).setText(payDialog.replace("xxxx", PriceFormatter.format(amount) + " " + config.getCurrency() + " "));

        ((TextView) dialogD.findViewById(R.id.top_title)).setTextColor(Color.parseColor("#" + config.getPrimaryColor()));

        dialogD.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no adapter, pressing yes does nothing and the dialog stays open.
                if (cartRecycler.getAdapter() != null) {
                    JSONArray listParams = ((CartAdapter) cartRecycler.getAdapter()).getCheckoutItems();


                    // The checkout items are serialised to JSON text for openCheckout, and the
                    // dialog closes after the browser has been started.
                    openCheckout(listParams.toString());

                    dialogD.dismiss();


                }

            }
        });
        dialogD.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogD.dismiss();

            }
        });
        dialogD.show();


    }

    /**
     * Runs the base behaviour, then always hides the cart icon on this screen.
     */
    @Override
    public void updateCartDotVisibility(ImageView cartIb) {
        super.updateCartDotVisibility(cartIb);
        cartIb.setVisibility(View.GONE);
    }


    /**
     * Reads the tax and transport fee objects from config. An empty object leaves its text as the
     * layout set it. Any exception, such as a missing key, is swallowed, which also leaves that
     * text unchanged.
     */
    private void showFees() {
        //tax or transport

        JSONObject fees_obj = config.getTax();

        if (fees_obj.length() != 0) {
            try {

                String type = fees_obj.get("type").toString();

                // An empty or "no_tax" type hides the tax line, and so does any type not handled
                // below.
                if (!type.equalsIgnoreCase("") && !type.equalsIgnoreCase("no_tax")) {

                    if (type.equalsIgnoreCase("percent_tax")) {

                        final String percent = fees_obj.get("percent").toString();

                        // The "xxx" placeholder gets the percent with a sign, e.g. a percent of 9
                        // shows as "9%".
                        taxText.setText(getString(R.string.tax_percent_text).replace("xxx", percent + "%"));

                    } else if (type.equalsIgnoreCase("custom_tax")) {

                        final String custom = fees_obj.get("custom").toString();

                        // Html.fromHtml renders the <u> tag, so the "show details" words appear
                        // underlined as a tap hint.
                        taxText.setText(Html.fromHtml(getString(R.string.tax_will_added) + " <u>" + getString(R.string.show_details) + "</u>"));

                        taxText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                final Dialog dialog = new Dialog(ActivityCart.this);
                                dialog.setContentView(R.layout.dialog_normal);
                                TextView desc = dialog.findViewById(R.id.desc_tv);

                                ((TextView) dialog.findViewById(R.id.title_tv)).setText(R.string.custom_tax_title);

                                // custom is captured when the listener is created, so the dialog
                                // shows the text read at screen creation.
                                desc.setText(custom);

                                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });


                                // Replaces the default dialog window background with transparency,
                                // so only the layout's own drawing shows.
                                dialog.getWindow().setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();

                            }
                        });
                    } else {
                        taxText.setVisibility(View.GONE);
                    }

                } else {
                    taxText.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }


        JSONObject transport_fees_obj = config.getTransportFee();

        if (transport_fees_obj.length() != 0) {
            try {

                String type = transport_fees_obj.get("type").toString();

                // Transport types follow the tax pattern, adding a fixed-amount case; "",
                // "no_transport" and unknown types hide the line.
                if (!type.equalsIgnoreCase("") && !type.equalsIgnoreCase("no_transport")) {

                    if (type.equalsIgnoreCase("percent_transport")) {

                        final String percent = transport_fees_obj.get("percent").toString();

                        transportText.setText(getString(R.string.transport_example_text).replace("xxx", percent + "%"));

                    } else if (type.equalsIgnoreCase("custom_transport")) {

                        final String custom = transport_fees_obj.get("custom").toString();

                        transportText.setText(Html.fromHtml(getString(R.string.transport_fee_will_add) + " <u>" + getString(R.string.show_details) + "</u>"));

                        transportText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                final Dialog dialog = new Dialog(ActivityCart.this);
                                dialog.setContentView(R.layout.dialog_normal);
                                TextView desc = dialog.findViewById(R.id.desc_tv);

                                ((TextView) dialog.findViewById(R.id.title_tv)).setText(R.string.transport_fee_dialog_title);

                                desc.setText(custom);

                                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });


                                dialog.getWindow().setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();

                            }
                        });
                    } else if (type.equalsIgnoreCase("constant_transport")) {

                        String constant = transport_fees_obj.get("constant").toString();

                        // e.g. a constant of 5000 shows as "5000", the currency, then the
                        // transport_fee_constant text.
                        constant = constant + " " + config.getCurrency() + " " + getString(R.string.transport_fee_constant);

                        transportText.setText(constant);

                    } else {
                        transportText.setVisibility(View.GONE);
                    }

                } else {
                    transportText.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

    }



}
