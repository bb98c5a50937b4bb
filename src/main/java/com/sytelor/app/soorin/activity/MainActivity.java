/*
 * Home screen that starts ServerService, tints the page with the configured background, and fills
 * a vertical RecyclerView through HomeRowAdapter from the index JSON array in config. An empty or
 * unparseable index shows a setup message and a retry that recreates the activity.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HomeRowAdapter;

import com.sytelor.app.soorin.services.ServerService;

import ir.talisa.sr.android.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseDrawerActivity {

    RecyclerView recyclerMain;
    LinearLayout fullLl;


    /**
     * Runs from onCreate after both views are looked up, since it uses them; a malformed index
     * array throws JSONException to the caller.
     */
    private void loadServerItems() throws JSONException {

        String bg = config.getMainPageBg();
        // Values shorter than six characters, such as "" or "fff", fall back to white.
        if (bg.length() < 6) {
            bg = "ffffff";
        }
        fullLl.setBackgroundColor(Color.parseColor("#" + bg));

        JSONArray indexes = new JSONArray(config.getIndex());

        if (indexes.length() == 0) {
            Toast.makeText(this, getString(R.string.admin_doesnt_setup), Toast.LENGTH_SHORT).show();
            showRetryState(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        } else {
            HomeRowAdapter homeRowAdapter = new HomeRowAdapter(this, indexes);
            recyclerMain.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerMain.setAdapter(homeRowAdapter);
            // Keeps up to 20 off-screen rows built, so scrolling back to them does not rebind
            // them.
            recyclerMain.setItemViewCacheSize(20);
            recyclerMain.setDrawingCacheEnabled(true);
            recyclerMain.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_main);
        buildDrawerMenu();
        setupToolbar(this, config.getAppName());

        fullLl = findViewById(R.id.full_LL);
        recyclerMain = findViewById(R.id.recycler_main);
        Intent intent = new Intent(this, ServerService.class);
        try {
            // A failure to start the service is ignored, so the page still loads.
            startService(intent);
        } catch (Exception ignored) {
        }
        try {
            loadServerItems();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.admin_doesnt_setup), Toast.LENGTH_SHORT).show();
            showRetryState(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The drawer menu is rebuilt when the existing activity receives a new intent.
        buildDrawerMenu();
    }
}
