/*
 * Fetches the downloadable files for the user id held in config and lists them. loadDownloads
 * shows a loading state and posts action downloadProducts with that id to the host URL through the
 * shared Volley queue. It then builds Option rows from the JSON array reply. An empty reply shows
 * a no-downloads message. A parse failure or network error shows a retry state whose action calls
 * loadDownloads again.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DownloadAdapter;
import app.model.Option;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDownloads extends BaseDrawerActivity {

    RecyclerView downloadsRecycler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.downloads_activity);

        setupToolbar(this, getString(R.string.downloads));

        buildDrawerMenu();

        downloadsRecycler = findViewById(R.id.recyclerView);

        loadDownloads();

    }


    private void loadDownloads() {

        showLoading();

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The loading state is cleared before parsing, so either the list or the retry
                // state replaces it.
                hideLoadingState();


                try {
                    List<Option> list = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        // Each entry needs download_name, product_name, product_id and url; one
                        // missing key sends the whole reply to the retry state.
                        String file_title = object.get("download_name").toString();
                        String product_name = object.get("product_name").toString();
                        String product_id = object.get("product_id").toString();
                        String fileurl = object.get("url").toString();

                        // The Option constructor takes product name, file title, URL, then product
                        // id, which is not the order the fields are read in.
                        Option option = new Option(product_name, file_title, fileurl, product_id);

                        list.add(option);

                    }

                    // The list view and the empty message are toggled together, so only one of
                    // them is ever visible.
                    if (list.size() == 0) {
                        findViewById(R.id.no_dl_tv).setVisibility(View.VISIBLE);
                        downloadsRecycler.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.no_dl_tv).setVisibility(View.GONE);
                        downloadsRecycler.setVisibility(View.VISIBLE);

                        downloadsRecycler.setLayoutManager(new LinearLayoutManager(ActivityDownloads.this, RecyclerView.VERTICAL, false));
                        downloadsRecycler.setAdapter(new DownloadAdapter(ActivityDownloads.this, list));
                    }

                } catch (Exception e) {
                    // Any exception, not only a JSON error, leads to the retry state.
                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            loadDownloads();
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                showRetryState(new Runnable() {
                    @Override
                    public void run() {
                        loadDownloads();
                    }
                });

            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams supplies the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("action", "downloadProducts");
                params.put("userId", config.getUid());
                return params;
            }
        };

        // Caching is off, so every call, including retries, asks the server again.
        request.setShouldCache(false);

        General.getInstance().addToRequestQueue(request);

    }

}
