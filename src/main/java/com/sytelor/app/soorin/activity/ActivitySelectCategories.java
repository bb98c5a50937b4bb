/*
 * Shows the shop or blog category list, fetched by a POST request, with an "all" entry (id "-2")
 * placed first. loadCategories sends the request. The first successful response also builds the
 * `categories` snapshot through parseCategories. setCategories then stores the raw array, and
 * showCategories builds a fresh list and WooCategoryAdapter from it. handleBackPressed compares
 * the adapter's items with that snapshot: at the top level it lets the activity close, otherwise
 * it asks the adapter to go up a level. Any failure shows a retry state that calls loadCategories
 * again.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;

import app.adapter.WooCategoryAdapter;
import app.model.OrderItem;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySelectCategories extends BaseDrawerActivity {

    RecyclerView recyclerView ;

    LinearLayout catTitleLayout;
    TextView currentCatName;
    CardView returnCard;

    /**
     * Top-level list, built once from the first successful response; handleBackPressed compares
     * against it to tell whether the adapter is at the top level.
     */
    List<OrderItem> categories;

    /**
     * Raw array of the last response; showCategories rebuilds the visible list from it each time
     * it runs.
     */
    JSONArray categoriesJson;
    String postType;
    String taxonomy;

    boolean isWoo = false;


    
    @Override
    public void onBackPressed() {

        // handleBackPressed returns true only when it used the press to move up a level, so the
        // activity closes only at the top level or on an error.
        if (!handleBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_select_categories);

        // The extras bundle must exist or this line throws; a missing key reads as false.
        isWoo =  getIntent().getExtras().getBoolean("isWoo");

        if (isWoo){
            // The "xxxx" placeholder in the title resource is replaced by the configured shop or
            // blog display name.
            setupToolbar(this, getString(R.string.categories_shop).replace("xxxx", config.getShopDisplay()));
        }else {
            setupToolbar(this, getString(R.string.categories_shop).replace("xxxx", config.getBlogDisplay()));
        }

        buildDrawerMenu();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        catTitleLayout = (LinearLayout) findViewById(R.id.cat_title_LL);
        currentCatName = (TextView) findViewById(R.id.current_cat_name_tv);
        returnCard = (CardView) findViewById(R.id.return_card);


        // These two values are sent as request parameters by loadCategories.
        if (isWoo){
            postType = config.getShopPostType();
            taxonomy = config.getShopTaxonomyApp();
        }else {
            postType = config.getBlogPostTypeApp();
            taxonomy = config.getBlogTaxonomyApp();
        }

        loadCategories();
    }

    public void showCategories(){

        List<OrderItem> items = new ArrayList<>();

        try {

            // The "all" entry is built the same way in parseCategories, so both lists start with
            // the same title and sameCategories can match them.
            items.add(new OrderItem(getString(R.string.all_of), "", "-2", "", null, ""));

            for (int i = 0; i < categoriesJson.length(); i++) {
                JSONObject object = categoriesJson.getJSONObject(i);
                // Every element needs title, slug, id, image, children and count. One missing key
                // aborts the loop, no adapter is set at all and a retry is offered.
                items.add(new OrderItem(object.get("title").toString(), object.get("slug").toString(), object.get("id").toString(), object.get("image").toString(), object.getJSONArray("children"), object.get("count").toString()));
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.VERTICAL ,false));
            recyclerView.setAdapter(new WooCategoryAdapter(this ,items, isWoo));
        }catch (Exception ex){
            showRetryState(new Runnable() {
                @Override
                public void run() {
                    loadCategories();
                }
            });
        }


    }


    public boolean handleBackPressed(){

        try {
            // When the shown items match the snapshot by title, the adapter is at the top level
            // and false lets the press close the activity. A null adapter or null snapshot throws
            // here and ends in the catch, which also returns false.
            if (sameCategories(((WooCategoryAdapter)recyclerView.getAdapter()).items, categories))
                return false;

            if ((WooCategoryAdapter) recyclerView.getAdapter() != null)
                if (!((WooCategoryAdapter) recyclerView.getAdapter()).goBack())
                    showCategories();

            return true;

        }catch (Exception ex){
            return false;
        }


    }




    /**
     * Replaces the stored array and renders it right away; a bad array ends in the retry state
     * through showCategories.
     */
    public void setCategories(JSONArray array) {

        categoriesJson = array;
        showCategories();
    }


    private void loadCategories(){

        // The loading state is hidden in onResponse; on a network error the retry state replaces
        // it.
        showLoading();

        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        hideLoadingState();

                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.getJSONArray("categories");

                            // The snapshot is taken only once, so later loads such as a retry keep
                            // the first top-level list for back handling.
                            if (categories == null)
                                parseCategories(array);

                            setCategories(array);

                        }catch (Exception e){
                            showRetryState(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategories();
                                }
                            });
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                loadCategories();
                            }
                        });
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> menuParams = new HashMap<String, String>();
                menuParams.put("action", "getShopCategories");
                menuParams.put("post_type", postType);
                menuParams.put("taxonomy", taxonomy);

                return menuParams;
            }
        };

        // Caching is off, so each load, retries included, asks the server again.
        request.setShouldCache(false);
        // A maximum retry count of -1 leaves Volley no retry attempt, so a failure goes straight
        // to the error listener and its retry state.
        request.setRetryPolicy(new DefaultRetryPolicy(0 , -1 , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(request);
    }


    private void parseCategories(JSONArray array){

        // The list is assigned before parsing, so a bad element leaves a partial snapshot (the
        // "all" entry plus the items read so far) that is not rebuilt later.
        categories = new ArrayList<>();

        try {

            categories.add(new OrderItem(getString(R.string.all_of), "", "-2", "", null, ""));

            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                categories.add(new OrderItem(object.get("title").toString(), object.get("slug").toString(), object.get("id").toString(), object.get("image").toString(), object.getJSONArray("children"), object.get("count").toString()));
            }
        }catch (Exception ex){

        }

    }


    /**
     * A null title hides the header. Otherwise the header shows the name, and its return card runs
     * the same step as the back key, ignoring the result, so at the top level a click does
     * nothing.
     */
    public void showTitle(String title){

        if (title == null){
            catTitleLayout.setVisibility(View.GONE);
        }else {
            catTitleLayout.setVisibility(View.VISIBLE);
            currentCatName.setText(title);
            returnCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPressed();
                }
            });
        }

    }


    // true when both lists hold the same titles in the same order
    boolean sameCategories(List<OrderItem> a, List<OrderItem> b){
        // Lists of different length are never the same, whatever their titles.
        if (a.size() != b.size())
            return false;

        // The loop does not stop at the first mismatch, and titles are compared ignoring case; for
        // example "All, Shoes" against "all, shoes" gives true.
        boolean same = true;
        for (int i = 0 ; i< a.size() ; i++){
            OrderItem first = a.get(i);
            OrderItem second = b.get(i);

            if (!first.title.equalsIgnoreCase(second.title)) {
                same = false;
            }
        }

        return same;
    }

}
