/*
 * Shows a splash screen styled from values an earlier launch saved in AppPreferences, fetches the
 * app's remote configuration with one POST, stores each returned key, and then either shows an
 * update prompt or opens MainActivity. onCreate applies locale and theme, paints the screen from
 * the stored colors, texts and images, and starts the request only when a network is connected;
 * otherwise it waits for the try-again button. requestSplashData sends the request, and its
 * listeners either store the JSON, retry, or fall back to the try-again button through
 * showTryAgain. handleIndexResponse is the only place that opens MainActivity; it first shows any
 * update dialog held in updateDialogBuilder. retryCount and updateDialogBuilder are the state
 * these steps share.
 */
package com.sytelor.app.soorin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity ends itself with finish() once MainActivity is started, so it is not left on the
 * back stack behind the main screen.
 */
public class SplashActivity extends AppCompatActivity {
    TextView titleView, subtitleView;
    ImageView mainImageView;
    ImageView splashBackgroundView;
    LinearLayout splashLayout;
    AppPreferences settings;
    AVLoadingIndicatorView loadingIndicator;
    View tryAgainButton;
    /**
     * Non-null only while an update prompt is waiting to be shown or answered; handleIndexResponse
     * checks it to choose between showing the dialog and opening MainActivity, and dismissing the
     * prompt sets it back to null.
     */
    AlertDialog.Builder updateDialogBuilder;
    /**
     * Counts every call to requestSplashData for the life of this activity and is never reset; the
     * error listener uses it to allow exactly one automatic resend before asking the user.
     */
    int retryCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes this activity; finishAffinity() also finishes the
        // activities below it in the same task affinity, so backing out of the splash closes the
        // app.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale and layout direction are only set on API 17 and above, because
        // Configuration.setLayoutDirection exists only from that level; older devices keep the
        // system locale and the manifest theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The build's LANG string picks the language: "fa" in any letter case gives the
            // right-to-left theme and the Persian locale, any other value gives the left-to-right
            // theme and English.
            if (getString(R.string.LANG).equalsIgnoreCase("fa")) {
                // setTheme has to run before setContentView so that the inflated views take the
                // chosen theme's attributes.
                setTheme(R.style.AppThemeRTL);
                Locale locale = new Locale("fa");
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(locale);
                config.setLocale(locale);
                this.createConfigurationContext(config);
                // updateConfiguration on the activity's own resources is what makes the later
                // getString calls and the layout inflation use the new locale and direction.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } else {
                setTheme(R.style.AppThemeLTR);
                Locale locale = Locale.ENGLISH;
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(locale);
                config.setLocale(locale);
                this.createConfigurationContext(config);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        }
        // requestWindowFeature must be called before setContentView; Android throws if a window
        // feature is requested after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The same preferences object is both read here to style the splash and written by the
        // response listener, so the colors, texts and images shown come from the previous
        // successful fetch.
        settings = AppPreferences.getInstance(this);

        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        mainImageView = findViewById(R.id.main_image_view);
        splashLayout = findViewById(R.id.splashLinear);
        splashBackgroundView = findViewById(R.id.splash_bg_iv);
        loadingIndicator = findViewById(R.id.avi);

        // set splash color and text color
        try {
            // Stored colors are hex digits without the leading "#", which is added here before
            // Color.parseColor.
            String splashColor = settings.getSplashColor();
            splashLayout.setBackgroundColor(Color.parseColor("#" + splashColor));
            // If either stored color fails to parse, Color.parseColor throws and the catch skips
            // the rest of this block, including the default-color fallback below, so the layout
            // keeps the color from the XML.
            loadingIndicator.setIndicatorColor(Color.parseColor("#" + settings.getSplashText()));
            // fall back to default colors
            if (!settings.hasCustomSplashColors()) {
                splashLayout.setBackgroundColor(Color.parseColor("#111111"));
                loadingIndicator.setIndicatorColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception ex) {
        }

        // let app name as default splash text
        try {
            String titleText = settings.getAppName();
            // An empty app name shows the please_be_patient string instead; a null name throws on
            // equalsIgnoreCase and the catch leaves the title as the layout set it.
            if (!titleText.equalsIgnoreCase("")) {
                titleView.setText(titleText);
            } else {
                titleView.setText(getString(R.string.please_be_patient));
            }
        } catch (Exception ex) {
        }

        // let motto as default splash text
        try {
            String subTileText = settings.getMotto();
            // An empty motto still calls setText(""), so the subtitle is cleared rather than
            // keeping text from the layout.
            if (!subTileText.equalsIgnoreCase("")) {
                subtitleView.setText(subTileText);
            } else {
                subtitleView.setText("");
            }
        } catch (Exception ex) {
        }

        // set color for texts
        try{
            String color = settings.getSplashText();
            titleView.setTextColor(Color.parseColor("#" + color));
            subtitleView.setTextColor(Color.parseColor("#" + color));
        } catch (Exception ignored){
            // Both texts fall back to white whenever the stored text color is missing or does not
            // parse, unlike the background colors above, which have no fallback in their catch.
            subtitleView.setTextColor(Color.WHITE);
            titleView.setTextColor(Color.WHITE);
        }

        // download splash screen
        String splashBackgroundImageUrl = settings.getSplashBg();
        try {
            // A null URL throws on length() and is swallowed by the catch, so the background image
            // is only loaded for a non-empty stored URL.
            int length = splashBackgroundImageUrl.length();
            if (length > 0) {
                Glide.with(this).load(splashBackgroundImageUrl).into(splashBackgroundView);
            }
        } catch (Exception ignored) {
        }

        // download it's image
        String imageUrl = settings.getAppLogo();
        try {
            // The logo is requested at a fixed 512 by 512 pixel size instead of the view's
            // measured size; a missing or failing URL leaves the image view as the layout defined
            // it.
            Glide.
                    with(this).
                    load(imageUrl).
                    apply(new RequestOptions()
                            .override(512, 512)).
                    into(mainImageView);
        } catch (Exception ignored) {
        }

        // The indicator stays visible until showTryAgain hides it or the activity finishes.
        loadingIndicator.show();

        tryAgainButton = findViewById(R.id.tryAgain);

        // check Internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so both null and a
        // network that is not yet connected count as offline.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            Toast.makeText(this, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            // Offline launches send no request at all; the toast is shown, the indicator is hidden
            // and nothing happens until the user taps try again, which goes through startLoading
            // into the normal request path.
            showTryAgain(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        } else {
            startLoading();
        }
    }

    /**
     * Entry point used by onCreate and by the offline retry button; it only delegates to
     * requestSplashData.
     */
    private void startLoading() {
        requestSplashData();
    }

    /**
     * Swaps the loading indicator for the try-again button and binds the button to the given
     * action; requestSplashData reverses both visibility changes when the action resends the
     * request.
     */
    private void showTryAgain(final Runnable onRetry) {
        // hide the loading indicator
        loadingIndicator.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
        // Each call replaces the previous click listener, so only the most recently passed
        // Runnable runs on a tap.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry.run();
            }
        });
    }

    private void requestSplashData() {
        // show the loading indicator and hide try again button
        loadingIndicator.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        // Incremented before the request is queued, so the first request runs with retryCount 1
        // and the error listener sees that value when it decides whether to resend.
        retryCount += 1;
        // Posts action=getIndex to the host URL from General; success goes to the first listener
        // below, and HTTP errors, timeouts and connection failures go to the error listener.
        StringRequest indexRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                            try {

                                // The whole body must be a JSON object; anything else throws
                                // JSONException, which skips every setting below and lands in the
                                // outer catch that shows the try-again button.
                                JSONObject response = new JSONObject(responseString);
                                //save setting in preferences

                                // app icon
                                try {

                                    // Each key has its own try block so that a missing key, for
                                    // which JSONObject.get throws, only skips that one setting and
                                    // keeps the value stored earlier; these inner catches take any
                                    // Exception, so none of them reach the outer JSONException
                                    // handler.
                                    String result = response.get("appLogo").toString();
                                    settings.setAppLogo(result);
                                } catch (Exception ignored) {
                                }

                                // toolbar logo
                                try {

                                    String result = response.get("toolbarLogo").toString();
                                    settings.setToolbarLogo(result);
                                } catch (Exception ignored) {
                                }

                                // style of navbar
                                try {

                                    String result = response.get("header_type").toString();
                                    settings.setToolbarStyle(result);
                                } catch (Exception ignored) {
                                }

                                // shape of navbar
                                try {

                                     // The nav bar shape is always stored as "square" whatever the
                                     // response holds; nothing is read from the response here.
                                     settings.setNavBar("square");
                                } catch (Exception ignored) {
                                }

                                // custom links of side menu
                                try {

                                    // The links must be a JSON array; if the key is missing or
                                    // holds another type, an empty array "[]" is stored instead,
                                    // so the stored value is always a valid JSON array string.
                                    JSONArray result = response.getJSONArray("sidemenu_custom_links");
                                    settings.setSideMenuCustomLinks(result.toString());
                                } catch (Exception ex) {
                                    settings.setSideMenuCustomLinks(new JSONArray().toString());
                                }

                                // search in header of navbar
                                try {

                                    String result = response.get("search_in_header").toString();
                                    settings.setSearchInHeader(result);
                                } catch (Exception ignored) {
                                }

                                // setting main page bg for category page
                                try {

                                    String result = response.get("main_page_bg").toString();
                                    settings.setMainPageBg(result);
                                } catch (Exception ignored) {
                                }

                                // setting digits sync
                                try {

                                    String result = response.get("digits_sync").toString();
                                    settings.setDigitsSync(result);
                                } catch (Exception ignored) {
                                }

                                // setting drawer background
                                try {

                                    String result = response.get("drawer_background").toString();
                                    settings.setDrawerBg(result);
                                } catch (Exception ignored) {
                                }

                                // splash bg
                                try {

                                    String result = response.get("splashBackground").toString();
                                    settings.setSplashBg(result);
                                } catch (Exception ignored) {
                                }

                                // item style
                                try {

                                    // The item style is always stored as "small" whatever the
                                    // response holds.
                                    settings.setItemStyleApp("small");
                                } catch (Exception ignored) {
                                }

                                // toolbarColor
                                try {

                                    String result = response.get("toolbarColor").toString();
                                    settings.setToolbarColor(result);
                                } catch (Exception ignored) {
                                }

                                // toolbarTextColor
                                try {

                                    String result = response.get("toolbarTextColor").toString();
                                    settings.setToolbarText(result);
                                } catch (Exception ignored) {
                                }

                                // splashTextColor
                                try {

                                    String result = response.get("splashTextColor").toString();
                                    settings.setSplashText(result);
                                } catch (Exception ignored) {
                                }

                                // splashColor
                                try {

                                    String result = response.get("splashColor").toString();
                                    settings.setSplashColor(result);
                                } catch (Exception ignored) {
                                }

                                // app name
                                try {

                                    String result = response.get("appName").toString();
                                    settings.setAppName(result);
                                } catch (Exception ignored) {
                                }

                                // font app
                                try {

                                    String result = response.get("font").toString();
                                    settings.setFontApp(result);
                                } catch (Exception ignored) {
                                }

                                // motto
                                try {

                                    String result = response.get("appMotto").toString();
                                    settings.setMotto(result);
                                } catch (Exception ignored) {
                                }

                                // primary color
                                try {

                                    String result = response.get("appColor").toString();
                                    settings.setPrimaryColor(result);
                                } catch (Exception ignored) {
                                }

                                // cheshmak
                                try {

                                    String result = response.get("cheshmak").toString();
                                    settings.setCheshmak(result);
                                } catch (Exception ignored) {
                                }

                                // typeLogin
                                try {

                                    String result = response.get("registerType").toString();
                                    settings.setSmsPanel(result);
                                } catch (Exception ignored) {
                                }

                                // support text
                                try {

                                    String result = response.get("supportText").toString();
                                    settings.setSupportText(result);
                                } catch (Exception ignored) {
                                }

                                // aboutId and aboutPage
                                try {

                                    // The two keys share one try block: if "about" is missing,
                                    // "aboutID" is not read either, while a missing "aboutID"
                                    // still leaves the new "about" page stored.
                                    String result = response.get("about").toString();
                                    settings.setAboutPage(result);

                                    result = response.get("aboutID").toString();
                                    settings.setAboutId(result);
                                } catch (Exception ignored) {
                                }

                                // rulesId and rulesPage
                                try {

                                    // The same pairing as about: a missing "rules" skips
                                    // "rulesID", and a missing "rulesID" keeps the already stored
                                    // "rules" page.
                                    String result = response.get("rules").toString();
                                    settings.setRulesPage(result);

                                    result = response.get("rulesID").toString();
                                    settings.setRulesId(result);
                                } catch (Exception ignored) {
                                }

                                // welcome text
                                try {

                                    String result = response.get("drawer_welcome").toString();
                                    settings.setWelcomeText(result);
                                } catch (Exception ignored) {
                                }

                                // blog and shop PT and TT
                                try {

                                    // Four keys are read in sequence inside one try block, so the
                                    // first missing key stops the rest; for example, if
                                    // "blog_taxonomy" is absent the blog post type is saved but
                                    // neither shop value is.
                                    String result = response.get("blog_post_type").toString();
                                    settings.setBlogPostTypeApp(result);

                                    result = response.get("blog_taxonomy").toString();
                                    settings.setBlogTaxonomyApp(result);


                                    result = response.get("shop_post_type").toString();
                                    settings.setShopPostType(result);

                                    result = response.get("shop_taxonomy").toString();
                                    settings.setShopTaxonomyApp(result);

                                } catch (Exception ignored) {
                                }

                                // social media
                                try {
                                    String result = response.get("facebook").toString();

                                    settings.setFacebook(result);
                                } catch (Exception ignore) {

                                }

                                try {
                                    String result = response.get("youtube").toString();

                                    settings.setYoutube(result);
                                } catch (Exception ignore) {

                                }

                                try {
                                    String result = response.get("instagram").toString();

                                    settings.setInstagram(result);
                                } catch (Exception ignore) {
                                }

                                try {
                                    String result = response.get("whats").toString();

                                    settings.setWhats(result);
                                } catch (Exception ignore) {

                                }

                                try {
                                    String result = response.get("twitter").toString();

                                    settings.setTwitter(result);
                                } catch (Exception ignore) {
                                }

                                try {
                                    String result = response.get("telegram").toString();

                                    settings.setTelegram(result);
                                } catch (Exception ignore) {

                                }

                                try {
                                    String result = response.get("aparat").toString();

                                    settings.setAparat(result);
                                } catch (Exception ignore) {}

                                try {
                                    String result = response.get("linkedin").toString();

                                    settings.setLinkedIn(result);
                                } catch (Exception ignore) {}

                                try {
                                    // The builder is created on every response but only kept in
                                    // updateDialogBuilder when the version check below passes;
                                    // otherwise it is dropped.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);

                                    String result = response.get("versionCode").toString();

                                    // versionLink is the update button's link. If any of the three
                                    // keys is missing, or versionCode is not an integer, the whole
                                    // block is skipped and no dialog is set up.
                                    String versionLink = response.get("versionLink").toString();
                                    String isForce = response.get("isForce").toString();


                                    // versionCode is parsed as an integer and compared with 54:
                                    // "60" builds the update dialog, while "54" or "12" skips it,
                                    // leaves updateDialogBuilder null and lets handleIndexResponse
                                    // go straight to MainActivity.
                                    if (Integer.parseInt(result) > 54) {
                                        alertDialog.setTitle(getString(R.string.update));
                                        // isForce "true", in any letter case, makes the dialog
                                        // non-cancelable with no cancel button, so only the update
                                        // button is offered; any other value adds a cancel button
                                        // that lets the user continue.
                                        if(isForce.equalsIgnoreCase("true")){
                                            alertDialog.setMessage(getString(R.string.should_update));
                                            alertDialog.setCancelable(false);
                                        } else {
                                            alertDialog.setMessage(getString(R.string.new_update_available));
                                            alertDialog.setNegativeButton(getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Clearing the field before calling
                                                            // handleIndexResponse is what makes that call take
                                                            // the MainActivity branch instead of showing the
                                                            // dialog again.
                                                            updateDialogBuilder = null;
                                                            handleIndexResponse(response);
                                                        }
                                                    });
                                        }
                                        // The update button opens versionLink through a chooser
                                        // for ACTION_VIEW; it neither clears updateDialogBuilder
                                        // nor calls handleIndexResponse, so the splash does not
                                        // move on to MainActivity after it.
                                        alertDialog.setPositiveButton(getString(R.string.update),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(versionLink));
                                                        startActivity(Intent.createChooser(i, getString(R.string.open_link_using)));
                                                    }
                                                });
                                        // The dialog is only stored here, not shown;
                                        // handleIndexResponse shows it later, after the keys
                                        // between here and that call have been saved.
                                        updateDialogBuilder = alertDialog;
                                    }
                                } catch (Exception ignored) {
                                }

                                // cart status
                                try {

                                    String result = response.get("woocommerce_enable").toString();
                                    // Only "true" in any letter case enables WooCommerce; any
                                    // other value that is present disables it, and a missing key
                                    // leaves the stored flag unchanged.
                                    if (result.equalsIgnoreCase("true")) {
                                        settings.setWooCommerceEnabled(true);
                                    } else {
                                        settings.setWooCommerceEnabled(false);
                                    }
                                } catch (Exception ignored) {
                                }

                                // wallet status
                                try {

                                    String result = response.get("woo_wallet_active").toString();
                                    settings.setWooWalletActive(result);
                                } catch (Exception ignored) {
                                }

                                // currency
                                try {

                                    String result = response.get("currency").toString();
                                    settings.setCurrency(result);
                                } catch (Exception ignored) {
                                }

                                // guest checkout
                                try {

                                    String result = response.get("guest_checkout").toString();
                                    settings.setGuestCheckout(result);
                                } catch (Exception ignored) {
                                }

                                // blog display or category
                                try {

                                    String result = response.get("blog_display").toString();
                                    // An empty value or "false" in any letter case leaves the
                                    // previously stored blog display untouched; any other value
                                    // replaces it.
                                    if (!result.equalsIgnoreCase("") &&
                                            !result.equalsIgnoreCase("false")) {
                                        settings.setBlogDisplay(result);
                                    }
                                } catch (Exception ignored) {
                                }

                                // blog status
                                try {

                                    String result = response.get("blog_status").toString();
                                    settings.setBlogStatus(result);
                                } catch (Exception ignored) {
                                }

                                // blog publish date
                                try {

                                    String result = response.get("blog_publish_date").toString();
                                    settings.setBlogPublishDate(result);
                                } catch (Exception ignored) {
                                }

                                // blog design
                                try {

                                    String result = response.get("design_blog").toString();
                                    settings.setDesignBlog(result);
                                } catch (Exception ignored) {
                                }

                                // product poster
                                try {

                                    String result = response.get("poster_shop").toString();
                                    settings.setProductPoster(result);
                                } catch (Exception ignored) {
                                }

                                // blog poster
                                try {

                                    String result = response.get("poster_blog").toString();
                                    settings.setBlogPoster(result);
                                } catch (Exception ignored) {
                                }

                                // tax
                                try {

                                    // getJSONObject throws when "tax" is missing or is not a JSON
                                    // object, so the stored tax settings are only replaced by an
                                    // object value.
                                    settings.setTax(response.getJSONObject("tax"));
                                } catch (Exception ignored) {
                                }

                                // transport fee
                                try {
                                    settings.setTransportFee(response.getJSONObject("transport"));
                                } catch (Exception ignored) {
                                }

                                // show the update dialog or open the main page
                                try{

                                    // Called after most keys are stored; it shows the pending
                                    // update dialog or opens MainActivity. finish() there does not
                                    // stop this method, so the keys below are still read and
                                    // stored once it returns.
                                    handleIndexResponse(response);
                                } catch (Exception ignored){
                                }

                                // shop status
                                try {

                                    String result = response.get("shop_status").toString();
                                    settings.setShopStatus(result);
                                } catch (Exception ignore) {
                                }


                                // cart status
                                try {

                                    String result = response.get("cart_toolbar").toString();
                                    settings.setCartStatus(result);
                                } catch (Exception ignore) {
                                }


                                // default image
                                try{
                                    String result = response.get("default_img").toString();

                                    settings.setDefImg(result);
                                } catch (Exception ignore){}

                                // shop display
                                try{
                                    String result = response.get("shop_display").toString();
                                    // Follows the same rule as blog_display: empty or "false"
                                    // keeps the stored shop display, and any other value replaces
                                    // it.
                                    if(!result.equalsIgnoreCase("") &&
                                            !result.equalsIgnoreCase("false")){
                                        settings.setShopDisplay(result);
                                    }
                                } catch (Exception ignore){}


                                // single shop
                                try{
                                    String result = response.get("single_shop").toString();

                                    settings.setSingleShop(result);
                                } catch (Exception ignore){}
                            } catch (JSONException ex)
                            {
                                // Parsing error occurred
                                ex.printStackTrace();
                                // Reached only when the body itself is not a JSON object; failures
                                // on single keys are handled inside their own blocks above.
                                Toast.makeText(SplashActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();

                                // The retry action resends the request directly, and since
                                // retryCount is already at least 1, a later error from that resend
                                // decides by the count whether to resend once more on its own.
                                showTryAgain(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestSplashData();
                                    }
                                });
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if(
                            error.networkResponse.statusCode == 301 ||
                                    error.networkResponse.statusCode == 302 ||
                                    error.networkResponse.statusCode == 303 ||
                                    error.networkResponse.statusCode == 304 ||
                                    error.networkResponse.statusCode == 305
                    ){
                        settings.setScheme("https://");
                        // The redirect branch resends without checking retryCount, although
                        // requestSplashData still increments it.
                        requestSplashData();
                        return;
                    }
                } catch (Exception ignore){}
                // Example: the first request runs with retryCount 1, fails, and 1 < 2 resends it;
                // that second request runs with retryCount 2, and if it fails the toast and
                // try-again button appear. A request started from the button runs with retryCount
                // 3 or more, so its failure shows the button again with no automatic resend.
                if(retryCount < 2){
                    requestSplashData();
                    return;
                }
                Toast.makeText(SplashActivity.this,
                        getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();

                // The button resends with requestSplashData, which shows the indicator again and
                // hides the button until the new request finishes.
                showTryAgain(new Runnable() {
                    @Override
                    public void run() {
                        requestSplashData();
                    }
                });
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these entries form-encoded in the POST body; "action" with
                // "getIndex" is the only parameter.
                Map<String, String> postParam = new HashMap<>();
                postParam.put("action", "getIndex");
                return postParam;
            }
        };
        // Caching is off so each launch reads the current configuration from the server instead of
        // a stored copy of an earlier response.
        indexRequest.setShouldCache(false);
        // Volley's own retry policy: 10,000 ms timeout, one resend, and a backoff multiplier of
        // 1.0, so the resend waits 10,000 + 10,000 × 1.0 = 20,000 ms. This sits under the
        // retryCount resend in the error listener, which only runs after Volley has given up.
        indexRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // The request goes onto the queue held by General, and both listeners run on the main
        // thread, which is why they can update the views directly.
        General.getInstance().addToRequestQueue(indexRequest);
    }

    /**
     * Shows the pending update dialog if updateDialogBuilder holds one; otherwise it stores the
     * response's "index" value and replaces the splash with MainActivity. It is called from the
     * response listener and called again after the update dialog is cancelled, and it hands off to
     * MainActivity only when the field is null.
     */
    public void handleIndexResponse(JSONObject response){
        // Any failure here, most likely a missing "index" key, shows the try-again button, whose
        // action repeats the whole request rather than just this step.
        try{
            if(updateDialogBuilder != null){
                // Cancelling by back press or an outside touch is only possible on the non-forced
                // dialog, since the forced one is built non-cancelable; the listener clears the
                // field so that the call below takes the MainActivity branch.
                updateDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        updateDialogBuilder = null;
                        handleIndexResponse(response);
                    }
                });
                // A new dialog is created from the builder each time this runs with the field
                // still set.
                updateDialogBuilder.create().show();
            } else {
                String result = response.get("index").toString();
                // The index value is stored before MainActivity starts, so it is already in
                // preferences when that activity is created.
                settings.setIndex(result);
                Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(myIntent);
                // Removes the splash from the back stack so that pressing back in MainActivity
                // does not return to this screen.
                finish();
            }
        } catch (Exception ignore){
            // failed to parse Index
            showTryAgain(new Runnable() {
                @Override
                public void run() {
                    requestSplashData();
                }
            });
        }
    }
}
