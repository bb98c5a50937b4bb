/*
 * Lists the variations of one product, passed in as a JSON string in the intent. Each element's
 * variation_id, regular_price, sale_price, isOnSale and attr array become a VariationGroup.
 * VariationAdapter receives the groups together with the product's itemId, image and title.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VariationAdapter;
import app.model.VariationGroup;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVariation extends BaseDrawerActivity {

    RecyclerView recyclerView ;

    List<VariationGroup> variations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_variation);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        variations= new ArrayList<>();

        // The extras bundle must exist; a missing key reads as null, and a null variation string
        // makes the JSONArray constructor throw.
        String variation = getIntent().getExtras().getString("variation");
        String image = getIntent().getExtras().getString("image");
        String itemId = getIntent().getExtras().getString("itemId");
        String title = getIntent().getExtras().getString("title");


        try {

            // Any JSON error, including one missing key in one element, skips setting the adapter
            // entirely and leaves the list empty; the toolbar below is still set up.
            JSONArray attrsArray = new JSONArray(variation);
            for (int i = 0; i < attrsArray.length(); i++) {

                JSONObject obj = attrsArray.getJSONObject(i);
                String variationId = obj.get("variation_id").toString();
                String price = obj.get("regular_price").toString();
                String salePrice = obj.get("sale_price").toString();
                String isOnSale = obj.get("isOnSale").toString();
                variations.add(new VariationGroup(variationId,price, salePrice, obj.getJSONArray("attr"), isOnSale));
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.VERTICAL ,false));
            VariationAdapter adapter = new VariationAdapter(this ,variations, itemId, image, title);
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setupToolbar(this, getString(R.string.variation_select));
        buildDrawerMenu();
    }

}
