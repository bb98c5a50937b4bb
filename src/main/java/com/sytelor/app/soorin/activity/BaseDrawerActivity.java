/*
 * Base activity for screens with a side drawer, a configurable toolbar and a shared content area.
 * onCreate picks theme and locale from the LANG string, inflates base_drawer_activity, locks
 * portrait and stores the preferences singleton in config. Subclasses then call setupToolbar,
 * addContentLayout and buildDrawerMenu, which read config and the views found in onCreate, so they
 * must run after super.onCreate. The toolbar and drawer menu change with the stored settings:
 * toolbar style, colours, the shop and cart switches, blog, login state and custom links. The cart
 * dot is refreshed in onResume, and showLoading, hideLoadingState and showRetryState toggle the
 * error_ll and loading_ll panels of whatever layout is current.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.model.MenuItem2;
import app.model.SocialItem;
import app.adapter.DrawerAdapter;
import app.adapter.SocialAdapter;
import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must call super.onCreate before any other member, because config, drawerLayout and
 * containerLayout are only assigned there and most methods below dereference config directly.
 */
public class BaseDrawerActivity extends AppCompatActivity {

    /**
     * Found in onCreate; onBackPressed and closeDrawer check it for null, while openDrawer expects
     * it to be present.
     */
    public DrawerLayout drawerLayout;
    /**
     * Assigned only inside buildDrawerMenu, so it is null until that method has run.
     */
    public RecyclerView drawerRecycler;
    /**
     * Host for subclass content; both addContentLayout methods insert at index 0, so a later call
     * places its view above the earlier ones.
     */
    public LinearLayout containerLayout;
    /**
     * Set by setupToolbar from the inflated toolbar; onResume refreshes it only when it is
     * non-null, which means setupToolbar ran with a recognised style.
     */
    ImageView cartDotView;
    /**
     * Preferences singleton read in onCreate; every toolbar, menu, colour and search decision in
     * this class comes from its values.
     */
    public AppPreferences config;
    /**
     * Replaced by each setupToolbar call with a recognised style; with any other style nothing is
     * inflated and the toolbar area is left as it was.
     */
    View toolbarView;

    /**
     * The style test is case-sensitive for "first_type" and case-insensitive for "second_type";
     * any other value skips both branches. Each branch wires title, colours, back, logo, cart,
     * search and drawer icons, then swaps the result into toolbar_ll. A null title leaves the
     * title text (and in the second style the subtitle) at the layout defaults.
     */
    public void setupToolbar(final Context context, String title) {

        // With a null root the XML root's layout_ attributes are dropped; addView later gives the
        // toolbar the LinearLayout's default params.
        if (config.getToolbarStyle().equals("first_type")) {
            toolbarView = LayoutInflater.from(context).inflate(R.layout.material_toolbar, null, false);
        } else if (config.getToolbarStyle().equalsIgnoreCase("second_type")) {
            toolbarView = LayoutInflater.from(context).inflate(R.layout.secont_type_toolbar, null, false);
        }


        // The same test is repeated here so the wiring branch always matches the layout just
        // inflated.
        if (config.getToolbarStyle().equals("first_type")) {

            if (title != null) {
                TextView k = toolbarView.findViewById(R.id.title_tv);
                k.setText(title);

                try {
                    // Colours are stored without the leading '#', so "ff8800" becomes "#ff8800"; a
                    // malformed or null value makes parseColor throw and the title falls back to
                    // colorPrimary.
                    k.setTextColor(Color.parseColor("#" + config.getToolbarText()));
                } catch (Exception ignored) {
                    k.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            LinearLayout toolbarLayout = toolbarView.findViewById(R.id.toolbar_main);
            try {
                // A malformed background colour falls back to white rather than colorPrimary.
                toolbarLayout.setBackgroundColor(Color.parseColor("#" + config.getToolbarColor()));
            } catch (Exception ignored) {
                toolbarLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Back simply finishes this activity, without setting a result.
            final ImageView back = toolbarView.findViewById(R.id.back_iv);
            tintWithToolbarText(back);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView logoIv = toolbarView.findViewById(R.id.logo_toolbar);

            // The logo is hidden when the stored value is empty or the word "false" in any case.
            if ((config.getToolbarLogo()).length() == 0 || config.getToolbarLogo().equalsIgnoreCase("false")) {
                logoIv.setVisibility(View.GONE);
            } else {
                logoIv.setVisibility(View.VISIBLE);
            }

            // The load runs whether or not the logo is visible; override(100, 100) asks Glide for
            // a 100 by 100 pixel result.
            RequestBuilder<Drawable> r = Glide.with(this).load(config.getToolbarLogo());
            r.apply(new RequestOptions().override(100, 100));
            r.into(logoIv);

            final ImageView moreIv = toolbarView.findViewById(R.id.drawer_iv);
            tintWithToolbarText(moreIv);

            // Cart icon and its dot both come from the same toolbar, and the dot view is kept in
            // the field for later refreshes.
            ImageView cartIv = toolbarView.findViewById(R.id.cart_iv);
            cartDotView = toolbarView.findViewById(R.id.dot_shopping_cart);
            tintWithToolbarText(cartIv);

            // The cart icon appears only when isWooCommerceEnabled is true and the cart status is
            // not "disable" in any case; otherwise icon and dot are both GONE.
            if (config.isWooCommerceEnabled()) {
                if (!config.getCartStatus().equalsIgnoreCase("disable")) {
                    cartIv.setVisibility(View.VISIBLE);
                    cartIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guest checkout "yes" opens the cart for anyone; otherwise a
                            // logged-out user gets a toast and the login screen instead, and the
                            // cart is not reopened afterwards by this code.
                            if (config.getGuestCheckout().equalsIgnoreCase("yes")) {
                                startActivity(new Intent(BaseDrawerActivity.this, ActivityCart.class));
                            } else {
                                if (config.isLogged()) {
                                    startActivity(new Intent(BaseDrawerActivity.this, ActivityCart.class));
                                } else {
                                    Toast.makeText(BaseDrawerActivity.this, R.string.you_should_login_first, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(BaseDrawerActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    });
                    // Sets the dot's first state right after the icon is shown; onResume keeps it
                    // current later.
                    updateCartDotVisibility(cartDotView);
                } else {
                    cartIv.setVisibility(View.GONE);
                    cartDotView.setVisibility(View.GONE);
                }
            } else {
                cartIv.setVisibility(View.GONE);
                cartDotView.setVisibility(View.GONE);
            }

            ImageView search_header_iv = toolbarView.findViewById(R.id.search_header_iv);
            tintWithToolbarText(search_header_iv);

            // Only "disable" (any case) hides search; any other value, including empty, shows the
            // icon.
            if (config.getSearchInHeader().equalsIgnoreCase("disable")) {
                search_header_iv.setVisibility(View.GONE);
            } else {
                search_header_iv.setVisibility(View.VISIBLE);
                search_header_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSearchDialog();
                    }
                });
            }

            // Tapping the drawer icon calls openDrawer, which needs drawerLayout to have been
            // found in onCreate.
            moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrawer();
                }
            });

            // toolbar_ll must be a LinearLayout in the current content layout, or the cast or
            // lookup fails.
            LinearLayout parent = (LinearLayout) findViewById(R.id.toolbar_ll);

            // Clearing first makes a repeated setupToolbar call replace the toolbar instead of
            // stacking a second one.
            if (parent.getChildCount() > 0) {
                parent.removeAllViews();
            }
            parent.addView(toolbarView, 0);

        } else if (config.getToolbarStyle().equalsIgnoreCase("second_type")) {
            // The second style matches the first except that a subtitle showing the stored motto
            // is set alongside the title; listener order differs but each icon ends with the same
            // behaviour.
            if (title != null) {
                TextView k = toolbarView.findViewById(R.id.title_tv);
                k.setText(title);
                try {
                    k.setTextColor(Color.parseColor("#" + config.getToolbarText()));
                } catch (Exception ignored) {
                    k.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                // The subtitle is filled only inside the title check, so a null title also leaves
                // it untouched.
                TextView sub = toolbarView.findViewById(R.id.subtitle_tv);

                sub.setText(config.getMotto());
                try {
                    sub.setTextColor(Color.parseColor("#" + config.getToolbarText()));
                } catch (Exception ignored) {
                    sub.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            LinearLayout toolbarLayout = toolbarView.findViewById(R.id.toolbar_main);

            try {
                toolbarLayout.setBackgroundColor(Color.parseColor("#" + config.getToolbarColor()));
            } catch (Exception ignored) {
                toolbarLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            final ImageView back = toolbarView.findViewById(R.id.back_iv);
            tintWithToolbarText(back);

            ImageView cartIv = toolbarView.findViewById(R.id.cart_iv);
            cartDotView = toolbarView.findViewById(R.id.dot_shopping_cart);
            tintWithToolbarText(cartIv);

            if (config.isWooCommerceEnabled()) {
                if (!config.getCartStatus().equalsIgnoreCase("disable")) {
                    cartIv.setVisibility(View.VISIBLE);
                    cartIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (config.getGuestCheckout().equalsIgnoreCase("yes")) {
                                startActivity(new Intent(BaseDrawerActivity.this, ActivityCart.class));
                            } else {
                                if (config.isLogged()) {
                                    startActivity(new Intent(BaseDrawerActivity.this, ActivityCart.class));
                                } else {
                                    Toast.makeText(BaseDrawerActivity.this, R.string.you_should_login_first, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(BaseDrawerActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    });
                    updateCartDotVisibility(cartDotView);
                } else {
                    cartIv.setVisibility(View.GONE);
                    cartDotView.setVisibility(View.GONE);
                }
            } else {
                cartIv.setVisibility(View.GONE);
                cartDotView.setVisibility(View.GONE);
            }

            // Back finishes the activity, as in the first style.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView logoIv = toolbarView.findViewById(R.id.logo_toolbar);

            if ((config.getToolbarLogo()).length() == 0 || config.getToolbarLogo().equalsIgnoreCase("false")) {
                logoIv.setVisibility(View.GONE);
            } else {
                logoIv.setVisibility(View.VISIBLE);
            }

            RequestBuilder<Drawable> r = Glide.with(this).load(config.getToolbarLogo());
            r.apply(new RequestOptions().override(100, 100));
            r.into(logoIv);

            ImageView moreIv = toolbarView.findViewById(R.id.drawer_iv);
            tintWithToolbarText(moreIv);
            moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrawer();
                }
            });

            ImageView search_header_iv = toolbarView.findViewById(R.id.search_header_iv);
            tintWithToolbarText(search_header_iv);

            if (config.getSearchInHeader().equalsIgnoreCase("disable")) {
                search_header_iv.setVisibility(View.GONE);
            } else {
                search_header_iv.setVisibility(View.VISIBLE);
                search_header_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSearchDialog();
                    }
                });
            }

            // The second style also replaces any existing toolbar children with the new one.
            final LinearLayout parent = (LinearLayout) findViewById(R.id.toolbar_ll);

            if (parent.getChildCount() > 0) {
                parent.removeAllViews();
            }
            parent.addView(toolbarView, 0);

        }

    }

    /**
     * Tints a toolbar icon with the toolbar text color. A malformed stored color falls back to
     * colorPrimary, as the title does.
     */
    private void tintWithToolbarText(ImageView icon) {
        try {
            icon.setColorFilter(Color.parseColor("#" + config.getToolbarText()));
        } catch (Exception ignored) {
            icon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * The view is inflated without a parent, so it gets the container's default LinearLayout
     * params instead of its XML root size.
     */
    public void addContentLayout(int res) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(res, null, false);
        containerLayout.addView(view, 0);
    }

    /**
     * Same insertion as addContentLayout, but the view is forced to fill the container in both
     * directions whatever its XML root declares.
     */
    public void addContentLayoutMatchParent(int res) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(res, null, false);

        // resetting the linearlayout params then add the view
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        // These params replace any set during inflation, so the content always matches its parent.
        view.setLayoutParams(layoutParams);
        containerLayout.addView(view, 0);
    }


    /**
     * Passes straight to the superclass; subclasses that override it should still call super so
     * fragments receive results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the drawer open, the first back press only closes it and a second one runs the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The theme is set after super.onCreate but before setContentView, so it still applies to
     * every view in the base layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and locale are only set on API 17 and above; on older versions neither
        // setTheme nor the locale change runs here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getString(R.string.LANG).equalsIgnoreCase("fa")) {
                setTheme(R.style.AppThemeRTL);
                // This local Configuration shadows the config field, which is still null until the
                // end of onCreate. A LANG value of "fa" in any case gives the RTL theme, Persian
                // locale and RTL direction; anything else gives LTR and English.
                Locale form = new Locale("fa");// Persian
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(form);
                config.setLocale(form);
                createConfigurationContext(config);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } else {
                setTheme(R.style.AppThemeLTR);
                Configuration config = this.getResources().getConfiguration();
                config.setLayoutDirection(Locale.ENGLISH);
                config.setLocale(Locale.ENGLISH);
                createConfigurationContext(config);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        }

        // Clearing translucent status and enabling system bar backgrounds lets setStatusBarColor
        // paint the status bar black.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);

        setContentView(R.layout.base_drawer_activity);

        // Every subclass is locked to portrait, so no rotation recreates the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // config is assigned only here, after the layout, so code that reads it must run after
        // super.onCreate returns.
        config = AppPreferences.getInstance(this);

        // Both views come from base_drawer_activity; subclasses add content to containerLayout
        // rather than calling setContentView.
        drawerLayout = findViewById(R.id.drawerLayout);
        containerLayout = findViewById(R.id.containerMain);

    }

    /**
     * Refreshes the dot when returning to this screen, for example after the cart was changed
     * elsewhere; any exception leaves the dot as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (cartDotView != null) {
                updateCartDotVisibility(cartDotView);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Closes without animation, and does nothing when the drawer is already closed or absent.
     */
    public void closeDrawer() {
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }
    }

    /**
     * If the current layout lacks either panel, findViewById returns null and the exception is
     * swallowed; a missing error_ll also skips hiding loading_ll.
     */
    public void hideLoadingState() {
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the fully qualified class name, so buildDrawerMenu's contains test matches any class
     * whose name contains "MainActivity".
     */
    public final String getActivityName() {
        return this.getClass().getName();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Posts action=getUserAvatar and the stored user id to the host URL and expects a JSON object
     * with a "url" field. On success the image is loaded circle-cropped into side_image_iv;
     * network errors and parse failures are ignored, leaving the drawer image unchanged.
     */
    void loadUserAvatar() {
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject parent = new JSONObject(s);
                    // get throws when "url" is missing, which the catch below absorbs.
                    String url = parent.get("url").toString();
                    ImageView sideImage = findViewById(R.id.side_image_iv);
                    // Any tint on the placeholder is removed so the photo shows in its own
                    // colours.
                    sideImage.clearColorFilter();
                    RequestBuilder<Drawable> r = Glide.with(BaseDrawerActivity.this).load(url);
                    r.apply(new RequestOptions().circleCrop());
                    r.into(sideImage);
                } catch (Exception ignored) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            // Volley form-encodes these pairs as the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getUserAvatar");
                params.put("userId", config.getUid());
                return params;
            }
        };
        // The request goes through the shared queue; Volley delivers both callbacks on the main
        // thread, so the views can be touched there.
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Menu entries are added in a fixed order: Home, Search, account entries, shop, blog, about,
     * rules, support, then custom links. For a logged-in user on MainActivity with the shop on,
     * wallet "true", blog "disable" and empty about, rules and support, the list is Search,
     * Logout, Profile, Wallet, shop, shop categories, Last orders, seven entries. The header text,
     * background, social grid and avatar are set after the list. Calling the method again rebuilds
     * everything.
     */
    public void buildDrawerMenu() {
        List<MenuItem2> items = new ArrayList<>();

        // Home is left out when the current screen is MainActivity itself.
        if (!getActivityName().contains("MainActivity")) {
            items.add(new MenuItem2(getString(R.string.home), R.drawable.ic_home, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent z = new Intent(BaseDrawerActivity.this, MainActivity.class);
                    startActivity(z);
                }
            }));
        }

        // A logged-in user sees the stored user number; a guest sees the guest label.
        TextView username = findViewById(R.id.username_drawer_tv);

        if (config.isLogged()) {
            username.setText(config.getUserNumber());
        } else {
            username.setText(getString(R.string.guest_user));
        }

        items.add(new MenuItem2(getString(R.string.search), R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        }));

        if (config.isLogged()) {

            items.add(new MenuItem2(getString(R.string.logout), R.drawable.ic_log_out, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities and the splash screen starts
                    // fresh, so no screen from before logout stays on the back stack.
                    config.logout();
                    finishAffinity();
                    startActivity(new Intent(BaseDrawerActivity.this, SplashActivity.class));
                }
            }));

            items.add(new MenuItem2(getString(R.string.profile), R.drawable.profile_ic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseDrawerActivity.this, ProfileActivity.class));
                }
            }));

            // Wallet needs a logged-in user, isWooCommerceEnabled and the wallet flag "true" in
            // any case.
            if (config.isWooCommerceEnabled()) {
                if (config.getWooWalletActive().equalsIgnoreCase("true")) {
                    items.add(new MenuItem2(getString(R.string.wallet), R.drawable.wallet_ic, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BaseDrawerActivity.this, WalletActivity.class));
                        }
                    }));
                }
            }
        } else {
            items.add(new MenuItem2(getString(R.string.login), R.drawable.ic_login, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent z = new Intent(BaseDrawerActivity.this, LoginActivity.class);
                    startActivity(z);
                }
            }));
        }

        if (config.isWooCommerceEnabled()) {
            // Shop entries are hidden when the shop status is "disable" in any case, whereas the
            // blog test below is case-sensitive, so "Disable" still shows the blog entries.
            if (!config.getShopStatus().equalsIgnoreCase("disable")) {
                items.add(new MenuItem2(config.getShopDisplay(), R.drawable.ic_shopping_basket, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(BaseDrawerActivity.this, ListingActivity.class));
                    }
                }));

                // Each occurrence of the literal xxxx in the resource is replaced with the shop's
                // display name.
                String shopName = getString(R.string.categories_shop);
                shopName = shopName.replace("xxxx", config.getShopDisplay());

                items.add(new MenuItem2(shopName, R.drawable.filter_ic, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseDrawerActivity.this, ActivitySelectCategories.class);
                        intent.putExtra("isWoo", true);
                        startActivity(intent);
                    }
                }));

                if (config.isLogged()) {
                    items.add(new MenuItem2(getString(R.string.last_orders), R.drawable.last_orders_ic, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BaseDrawerActivity.this, ActivityLastOrders.class));
                        }
                    }));
                }
            }
        }

        // Both blog entries use the blog display name; the list opens with isWoo false.
        if (!config.getBlogStatus().equals("disable")) {
            items.add(new MenuItem2(config.getBlogDisplay(), R.drawable.blog_ic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseDrawerActivity.this, ListingActivity.class);
                    intent.putExtra("isWoo", false);
                    startActivity(intent);
                }
            }));

            // The same resource as the shop categories entry is reused, with the blog's display
            // name substituted.
            String blogCategories = getString(R.string.categories_shop);
            blogCategories = blogCategories.replace("xxxx", config.getBlogDisplay());

            items.add(new MenuItem2(blogCategories, R.drawable.blog_categories_ic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseDrawerActivity.this, ActivitySelectCategories.class);
                    intent.putExtra("isWoo", false);
                    startActivity(intent);
                }
            }));
        }

        // An empty page id hides the entry; any other value is passed on as pageId.
        if (!config.getAboutId().equalsIgnoreCase("")) {
            items.add(new MenuItem2(getString(R.string.about_us), R.drawable.about_ic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseDrawerActivity.this, ActivitySimplePage.class);
                    intent.putExtra("title", getString(R.string.about_us));
                    intent.putExtra("pageId", config.getAboutId());
                    startActivity(intent);
                }
            }));
        }

        if (!config.getRulesId().equalsIgnoreCase("")) {
            items.add(new MenuItem2(getString(R.string.rules_and_reg), R.drawable.rules_ic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseDrawerActivity.this, ActivitySimplePage.class);
                    intent.putExtra("title", getString(R.string.rules_and_reg));
                    intent.putExtra("pageId", config.getRulesId());
                    startActivity(intent);
                }
            }));
        }

        // The support text is rendered as HTML in a dialog, and LinkMovementMethod makes its links
        // tappable.
        if (config.getSupportText().length() > 0) {
            items.add(new MenuItem2(getString(R.string.support), R.drawable.support_ic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(BaseDrawerActivity.this);
                    dialog.setContentView(R.layout.support_dialog);
                    TextView desc = dialog.findViewById(R.id.desc_tv);

                    desc.setText(Html.fromHtml(config.getSupportText().toString(), null, null));
                    desc.setMovementMethod(LinkMovementMethod.getInstance());
                    dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The window is transparent, so only the dialog layout's own background
                    // shows.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }));
        }

        try {
            // Each element must be an object with image, title and value; a missing key throws,
            // ending the loop, so entries already added stay and later ones are dropped.
            JSONArray headers = config.getSideMenuCustomLinks();
            for (int i = 0; i < headers.length(); i++) {
                JSONObject js = headers.getJSONObject(i);
                String image = js.get("image").toString();
                String title = js.get("title").toString();
                final String value = js.get("value").toString();

                // Custom entries take their icon as a string from the JSON rather than a drawable
                // id.
                items.add(new MenuItem2(title, image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This Intent is only used by the in-app branch; an empty value makes the
                        // tap do nothing.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        if (value.length() > 0) {
                            if (value.startsWith("http") || !value.startsWith("sr_")) {
                                // open the link in the default browser
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                                // No browser: the tap does nothing. No default one: the chooser opens.
                                ResolveInfo resolveInfo = BaseDrawerActivity.this.getPackageManager().resolveActivity(browse, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resolveInfo == null)
                                    return;
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                                // When a specific browser resolves, the link is pinned to it so it
                                // opens there even if another app also claims the URL; package
                                // "android" means the system chooser, which is left to decide.
                                if (!resolveInfo.activityInfo.packageName.equals("android"))
                                    myIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                                startActivity(myIntent);
                            } else {
                                // The view intent is limited to a fixed package name, so only
                                // activities in that package can receive it. The surrounding try
                                // covers building the list, not this tap.
                                i.setData(Uri.parse(value));
                                i.setPackage("ir.talisa.sr.android");
                                startActivity(i);
                            }
                        }
                    }
                }));
            }
        } catch (Exception ignored) {

        }

        // Clearing the adapter and layout manager first lets a repeated call start from an empty
        // recycler.
        drawerRecycler = findViewById(R.id.drawerRecycler);
        drawerRecycler.setAdapter(null);
        drawerRecycler.setLayoutManager(null);
        drawerRecycler.setLayoutManager(new LinearLayoutManager(BaseDrawerActivity.this, RecyclerView.VERTICAL, false));
        DrawerAdapter adapter = new DrawerAdapter(this, items);
        drawerRecycler.setAdapter(adapter);

        // A stored welcome text wins; an empty one falls back to the default welcome string.
        TextView welcome = findViewById(R.id.welcome);
        if (config.getWelcomeText().length() > 0) {
            welcome.setText(config.getWelcomeText());
        } else {
            welcome.setText(getString(R.string.welcome));
        }

        // The frame first takes the primary colour and keeps it unless the background image below
        // loads.
        final FrameLayout drawerFrame = findViewById(R.id.drawer_frame);
        if (drawerFrame != null) {
            drawerFrame.setBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
        }
        String uUrl = config.getDrawerBg();
        // The loaded image replaces the colour when it arrives; a null frame makes setBackground
        // throw, which is caught.
        Glide.with(BaseDrawerActivity.this).load(uUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                try {
                    drawerFrame.setBackground(resource);
                } catch (Exception e) {
                }
            }
        });

        // Each non-empty link adds one icon in a fixed order; with four columns, five links give a
        // row of four and a row of one.
        RecyclerView socialRecycler = findViewById(R.id.social_networks_recycler);
        List<SocialItem> socialList = new ArrayList<>();

        // instagram
        if (config.getInstagram().length() > 0) {
            socialList.add(new SocialItem(R.drawable.insta_ic, config.getInstagram()));
        }

        // telegram
        if (config.getTelegram().length() > 0) {
            socialList.add(new SocialItem(R.drawable.telegram_ic, config.getTelegram()));
        }

        // whatsapp
        if (config.getWhats().length() > 0) {
            socialList.add(new SocialItem(R.drawable.whats_ic, config.getWhats()));
        }

        // aparat
        if (config.getAparat().length() > 0) {
            socialList.add(new SocialItem(R.drawable.aparat_logo, config.getAparat()));
        }

        // youtube
        if (config.getYoutube().length() > 0) {
            socialList.add(new SocialItem(R.drawable.youtube_icon, config.getYoutube()));
        }

        // twitter
        if (config.getTwitter().length() > 0) {
            socialList.add(new SocialItem(R.drawable.twitter_ic, config.getTwitter()));
        }

        // facebook
        if (config.getFacebook().length() > 0) {
            socialList.add(new SocialItem(R.drawable.facebook_ic, config.getFacebook()));
        }

        // linked in
        if (config.getLinkedIn().length() > 0) {
            socialList.add(new SocialItem(R.drawable.linkedin_ic, config.getLinkedIn()));
        }

        // With no links at all the whole social grid is hidden.
        if (socialList.size() > 0) {
            SocialAdapter adapter2 = new SocialAdapter(BaseDrawerActivity.this, socialList);
            socialRecycler.setLayoutManager(new GridLayoutManager(BaseDrawerActivity.this, 4, RecyclerView.VERTICAL, false));
            socialRecycler.setAdapter(adapter2);
        } else {
            socialRecycler.setVisibility(View.GONE);
        }

        // user avatar //
        if (config.isLogged()) {
            // Only logged-in users trigger the avatar request, since it sends the stored user id.
            loadUserAvatar();
        }

    }

    /**
     * Tints the avi indicator with the primary colour, shows loading, hides the error panel and
     * hides the keyboard. The tint runs outside the try, so the layout must contain the avi view.
     */
    public void showLoading() {
        ((AVLoadingIndicatorView) findViewById(R.id.avi)).setIndicatorColor(Color.parseColor("#" + config.getPrimaryColor()));
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
        General.hideKeyboard(this);
    }

    /**
     * Builds a search dialog that opens ListingActivity with the typed text, targeting the shop or
     * the blog.
     */
    public void showSearchDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search);

        final EditText editText = dialog.findViewById(R.id.term_text_et);

        // The blog/shop choice is shown only when isWooCommerceEnabled and either the shop or the
        // cart is not "disable".
        View llRadios = dialog.findViewById(R.id.ll_radios);

        if (config.isWooCommerceEnabled()) {
            if (!config.getShopStatus().equalsIgnoreCase("disable") || !config.getCartStatus().equalsIgnoreCase("disable")) {
                llRadios.setVisibility(View.VISIBLE);
            } else {
                llRadios.setVisibility(View.GONE);
            }

            if (llRadios.getVisibility() == View.VISIBLE) {
                final RadioButton blog_rb = dialog.findViewById(R.id.blog_rb);
                blog_rb.setText(config.getBlogDisplay());

                final RadioButton shop_rb = dialog.findViewById(R.id.shop_rb);
                shop_rb.setText(config.getShopDisplay());

                // Each radio unchecks the other when it becomes checked, so at most one is checked
                // at a time.
                blog_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            shop_rb.setChecked(false);
                    }
                });

                shop_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            blog_rb.setChecked(false);
                        }
                    }
                });
            }
        } else {
            llRadios.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.yes_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type;

                // Shop is chosen only when isWooCommerceEnabled and shop_rb is checked; every
                // other case searches the blog. shop_rb is read even while the radio row is
                // hidden.
                if (config.isWooCommerceEnabled()) {
                    if (((RadioButton) dialog.findViewById(R.id.shop_rb)).isChecked()) {
                        type = "shop";
                    } else {
                        type = "blog";
                    }
                } else {
                    type = "blog";
                }

                String keyword = editText.getText().toString();

                // Only a zero-length keyword is rejected; a single space passes.
                if (keyword.length() == 0) {
                    Toast.makeText(BaseDrawerActivity.this, R.string.please_enter_text, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Intent intent;
                        if (type.equalsIgnoreCase("blog")) {
                            intent = new Intent(BaseDrawerActivity.this, ListingActivity.class);
                            intent.putExtra("isWoo", false);
                        } else {
                            intent = new Intent(BaseDrawerActivity.this, ListingActivity.class);
                            intent.putExtra("isWoo", true);
                        }
                        // ListingActivity tells blog from shop by isWoo and receives the keyword
                        // as search_text.
                        intent.putExtra("search_text", keyword);
                        startActivity(intent);
                        General.hideKeyboard(BaseDrawerActivity.this);
                        dialog.dismiss();

                    } catch (Exception ignored) {
                    }
                }
            }
        });

        // The keyboard's search action runs the same handler as the confirm card; returning true
        // consumes the event.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dialog.findViewById(R.id.yes_card).callOnClick();
                    return true;
                }
                return false;
            }
        });

        // The transparent window lets only the dialog layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * A non-empty cart shows the dot. An empty one makes it INVISIBLE, which keeps its space in
     * the toolbar. A disabled shop or cart makes it GONE. If reading the cart throws, the dot keeps
     * its previous state.
     */
    public void updateCartDotVisibility(ImageView cartDotImage) {
        if (config.isWooCommerceEnabled() && !config.getCartStatus().equalsIgnoreCase("disable")) {
            try {
                if (config.getCartJson().length() > 0) {
                    cartDotImage.setVisibility(View.VISIBLE);
                } else {
                    cartDotImage.setVisibility(View.INVISIBLE);
                }

            } catch (Exception ignored) {
            }
        } else {
            cartDotImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error panel, hides loading, colours the retry card and makes it run the given
     * Runnable on each tap. Each call replaces the previous listener. An exception at any step
     * stops the remaining steps without notice.
     */
    public void showRetryState(final Runnable runnable) {
        try {
            findViewById(R.id.error_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
            CardView parent = findViewById(R.id.retry);
            parent.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));

            // The listener is set on the retry card itself, so the whole card is the tap target.
            findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
        } catch (Exception ignored) {

        }
    }


}
