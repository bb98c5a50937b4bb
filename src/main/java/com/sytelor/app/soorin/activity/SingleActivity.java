/*
 * Shows a single blog post or shop product fetched from the backend, chosen either from a deep
 * link path or from intent extras. onCreate sets postId, postType and isWoo. loadPost then POSTs
 * getSinglePost, places ProductSingleFragment or BlogSingleFragment in the container and binds the
 * first object of the returned JSON array. Players held in the public lists are paused in onPause,
 * and stopped and released in onDestroy and before each new bind. A back press removes an
 * attribute fragment first and otherwise finishes the activity, and the text settings dialog
 * stores a font size and then reloads the post.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;

import com.google.android.exoplayer2.ExoPlayer;
import app.blog.detail.BlogSingleFragment;
import app.blog.detail.ProductSingleFragment;
import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleActivity extends BaseDrawerActivity {
    /**
     * Players in these lists are paused on pause and stopped and released on destroy and on every
     * loadPost response; onCreate creates the lists.
     */
    public List<MediaPlayer> mediaPlayers;
    public List<ExoPlayer> players;

    FrameLayout fragmentContainer;


    /**
     * One instance of each fragment is kept and re-added on every load, so a reload rebinds the
     * same object instead of creating a new one.
     */
    Fragment productFragment;
    Fragment blogFragment;


    /**
     * Request parameters that loadPost sends. They stay empty until onCreate reads them, and isWoo
     * also decides which fragment receives the response.
     */
    public String postId = "";
    public String postType = "";
    boolean isWoo = false;

    /**
     * Each player is stopped and released inside its own try, so an exception from one, such as
     * stopping a player that was already released, does not skip the rest.
     */
    private void releaseMediaPlayers() {
        if (mediaPlayers != null)


            for (int i = 0; i < mediaPlayers.size(); i++) {
                try {
                    mediaPlayers.get(i).stop();
                    mediaPlayers.get(i).release();
                } catch (Exception ignored) {
                }
            }
    }

    private void releasePlayers() {
        if (players != null)
            for (int i = 0; i < players.size(); i++) {
                try {
                    players.get(i).stop();
                    players.get(i).release();
                } catch (Exception ignored) {
                }
            }
    }

    /**
     * A visible fragment tagged ATTR_FRAGMENT is removed first and the post stays on screen. If a
     * post or product fragment is showing, the activity finishes instead of popping the back stack
     * entries that loadPost adds with every load, which the default handling would unwind one at a
     * time.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.findFragmentByTag("ATTR_FRAGMENT") != null && fragmentManager.findFragmentByTag("ATTR_FRAGMENT").isVisible()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragmentManager.findFragmentByTag("ATTR_FRAGMENT"));
            transaction.commit();
        } else if ((fragmentManager.findFragmentByTag("BLOG_SINGLE") != null && fragmentManager.findFragmentByTag("BLOG_SINGLE").isVisible() == true) ||
                (fragmentManager.findFragmentByTag("PRODUCT_SINGLE") != null && fragmentManager.findFragmentByTag("PRODUCT_SINGLE").isVisible() == true)) {
            finish();
        } else super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.single_activity);
        setupToolbar(this, config.getAppName());
        buildDrawerMenu();
        mediaPlayers = new ArrayList<>();
        players = new ArrayList<>();

        productFragment = new ProductSingleFragment();
        blogFragment = new BlogSingleFragment();
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmant_container);

        if (fragmentContainer != null) {

            // A deep link with a path takes priority over intent extras.
            if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
                // Deep link path: /postId/postType/kind, where kind "blog" means a blog post
                String path = getIntent().getData().getPath();
                try {
                    // For a path "/42/product/shop", split gives ["", "42", "product", "shop"], so
                    // postId is "42", postType is "product" and isWoo is true because the last
                    // part is not "blog". A path with fewer parts throws, and the catch falls back
                    // to post "0" of type "post", loaded as a blog.
                    String[] parts = path.split("/");


                    postId = parts[1];

                    postType = parts[2];
                    if (parts[3].equalsIgnoreCase("blog"))
                        isWoo = false;
                    else isWoo = true;
                } catch (Exception e) {
                    postId = "0";
                    postType = "post";
                    isWoo = false;

                }
                loadPost();
            } else {

                try {
                    // The extras keys are "postId", "post_type" and "woo". Without extras,
                    // getString throws, the exception is swallowed and loadPost is never called.
                    postId = getIntent().getExtras().getString("postId");

                    postType = getIntent().getExtras().getString("post_type");
                    isWoo = getIntent().getExtras().getBoolean("woo");
                    loadPost();
                } catch (Exception e) {
                }


            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayers();
        releaseMediaPlayers();
    }

    @Override
    protected void onPause() {

        // Playback is halted without releasing, so the players can resume later. The outer try
        // covers a null players list, and the inner ones keep one failing player from stopping the
        // loop.
        try {
            for (int i = 0; i < players.size(); i++) {
                try {
                    players.get(i).setPlayWhenReady(false);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (mediaPlayers != null)
                for (int i = 0; i < mediaPlayers.size(); i++) {
                    try {
                        mediaPlayers.get(i).pause();
                    } catch (Exception ignored) {
                    }
                }
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    /**
     * POSTs getSinglePost with the current id and type, and with isWoo sent as "true" or "false".
     * The response must be a JSON array whose first object is bound; an empty array or bad JSON
     * throws into the catch, which shows a retry state that calls loadPost again. No retry policy
     * is set here, so Volley's default applies, unlike the profile requests.
     */
    public void loadPost() {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingState();
                // Old players are released before binding, because the fragment receives new
                // content and the previous post's audio and video would otherwise keep running.
                releasePlayers();
                releaseMediaPlayers();
                if (isWoo)
                    try {
                        JSONObject object = new JSONArray(response).getJSONObject(0);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // A fragment that is already added is removed and the same instance added
                        // again under its tag in one transaction, with one back stack entry per
                        // load.
                        if (getSupportFragmentManager().findFragmentByTag("PRODUCT_SINGLE") != null) {
                            transaction.remove(productFragment);

                        }
                        transaction.add(R.id.fragmant_container, productFragment, "PRODUCT_SINGLE");
                        transaction.addToBackStack(null);
                        transaction.commit();
                        // Running the transaction right away attaches the fragment before
                        // bindProduct is called, so the bind reaches an added fragment instead of
                        // one still queued.
                        getSupportFragmentManager().executePendingTransactions();
                        ((ProductSingleFragment) productFragment).bindProduct(object);

                    } catch (Exception ignored) {
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                loadPost();
                            }
                        });
                    }
                else
                    try {
                        JSONObject object = new JSONArray(response).getJSONObject(0);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // The blog branch repeats the product branch's remove-and-re-add sequence,
                        // using the BLOG_SINGLE tag and then bindPost.
                        if (getSupportFragmentManager().findFragmentByTag("BLOG_SINGLE") != null) {
                            transaction.remove(blogFragment);

                        }
                        transaction.add(R.id.fragmant_container, blogFragment, "BLOG_SINGLE");
                        transaction.addToBackStack(null);
                        transaction.commit();
                        getSupportFragmentManager().executePendingTransactions();
                        ((BlogSingleFragment) blogFragment).bindPost(object);


                    } catch (Exception ignored) {
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                loadPost();
                            }
                        });
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingState();
                showRetryState(new Runnable() {
                    @Override
                    public void run() {
                        loadPost();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getSinglePost");
                params.put("postId", postId);
                params.put("post_type", postType);
                params.put("isWoo", isWoo + "");
                return params;
            }

        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * The seek bar spans 0 to 7 and starts at the stored font size. Only changes made by the user
     * are saved, so the initial setProgress writes nothing back. Pressing yes closes the dialog
     * and reloads the post, so the fragment is bound again after the new size is stored.
     */
    public void showTextSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.text_settings_dialog);
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar);
        int textSizeScale = config.getCurrentFontSize();
        bar.setMax(7);
        bar.setProgress(textSizeScale);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    config.setCurrentFontSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                loadPost();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }


}
