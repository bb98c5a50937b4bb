/*
 * Shows a paged archive of posts or products for a term, an author or a path opened from a link.
 * The list is fetched by POST with sort, in-stock and price filters. onCreate reads the target
 * from the intent's data path or extras, starts the first load, and wires the filters and the sort
 * spinner; every filter change calls reload, which restarts at page 1. A page-1 response rebuilds
 * the adapter and Paginate in setupPaging, while later pages are appended. The fields page,
 * loading and endReached are shared between the response handler and the paging callbacks. Page-1
 * errors go to ArchiveErrorListener, which offers a retry.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.DigitNormalizer;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.PriceTextWatcher;

import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;
import app.adapter.ProductAdapter;
import app.model.Order;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveActivity extends BaseDrawerActivity {


    /**
     * Set only from the extras, and sent only when non-null.
     */
    String authorId;

    String postType;
    String taxonomy;

    String archiveTitle;

    TextView noPostView;

    RecyclerView archiveList;

    List<Order> posts;
    ProductAdapter adapter;

    Spinner sortSpinner;
    /**
     * Server sort key taken from the spinner, sent in every request.
     */
    String sort = "default";
    /**
     * Either "true" or null; null leaves the in_stock parameter out.
     */
    String inStock = null;

    CheckBox inStockCheck;

    TextView priceFilterToggle;
    ImageView priceFilterDot;
    LinearLayout priceFilterLayout;
    LinearLayout priceFilterSettings;

    /**
     * Built again on every page-1 response; null until the first page arrives.
     */
    private Paginate pager;
    /**
     * Number of the most recent page asked for; responses for any other page are dropped.
     */
    private int page = 1;
    private boolean loading = false;
    private boolean endReached = false;


    /**
     * Rebuilds the adapter from the current first page and wires paging. isLoading() reports loading,
     * hasLoadedAllItems() reports endReached, and onLoadMore() advances page and requests it.
     */
    private void setupPaging(){

        Paginate.Callbacks paginationCallBacks = new Paginate.Callbacks() {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return endReached;
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request, so this response passes the pageNumber ==
                // page check; for example after page 1 this asks for page 2.
                page++;
                loading = true;
                loadPosts(page);
            }
        };

        if (archiveList.getAdapter() != null)
            archiveList.setAdapter(null);

        adapter = new ProductAdapter(this, posts, isWoo);
        archiveList.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.VERTICAL ,false));
        archiveList.setAdapter(adapter);

        RecyclerPaginate.Builder builder = Paginate.with(archiveList, paginationCallBacks);
        builder.setLoadingTriggerThreshold(1);
        builder.addLoadingListItem(true);

        pager = builder.build();

        // An empty first page unbinds the pager, so no load-more runs, and the empty-state text is
        // shown instead of the list.
        if (posts.size() == 0) {

            pager.unbind();

            if (adapter.getItemCount() == 0){
                archiveList.setVisibility(View.GONE);
            }

            archiveList.setVisibility(View.GONE);
            noPostView.setVisibility(View.VISIBLE);

        } else {

            archiveList.setVisibility(View.VISIBLE);
            noPostView.setVisibility(View.GONE);

        }

    }

    String termSlug= "";
    boolean isWoo = false;

    /**
     * Resets the end flags only once a pager exists, then asks for page 1. Because page becomes 1,
     * any later page still in flight is dropped when it returns.
     */
    private void reload(){

        if (pager != null){
            pager.setHasMoreDataToLoad(true);
            endReached = false;
        }

        page = 1;
        loadPosts(page);
    }


    private void setupSortSpinner(){

        // Titles and option pairs are built side by side, so a spinner position indexes both; the
        // two price options are added to both lists only for products.
        final List<String[]> sortOptions = new ArrayList<>();

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.sort_options));
        titles.add(getString(R.string.sort_by_date_desc));
        titles.add(getString(R.string.sort_by_date));

        sortOptions.add(new String[]{getString(R.string.sort_options) ,"default"});
        sortOptions.add(new String[]{getString(R.string.sort_by_date_desc), "date_desc"});
        sortOptions.add(new String[]{getString(R.string.sort_by_date), "date_asc"});

        if (isWoo){
            sortOptions.add(new String[]{getString(R.string.sort_by_low_price), "cheap"});
            sortOptions.add(new String[]{getString(R.string.sort_by_high_price), "expensive"});
            titles.add(getString(R.string.sort_by_low_price));
            titles.add(getString(R.string.sort_by_high_price));
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_small_spinner_item, titles);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_small_spinner_drop_item);
        sortSpinner.setAdapter(spinnerAdapter);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The second element of the pair is the server key, such as "date_desc" or
                // "cheap".
                String[] sortItem = sortOptions.get(position);
                sort = sortItem[1];
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first option, "default".
                sortSpinner.setSelection(0);
            }
        });

    }

    /**
     * Collapse and expand swap the toggle's listener each time, so one click flips the panel
     * between its two states.
     */
    private void collapsePriceFilter(){
        priceFilterToggle.setText("+ " + getString(R.string.price_filter_plus));
        priceFilterSettings.setVisibility(View.GONE);
        priceFilterToggle.setOnClickListener(null);
        priceFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPriceFilter();
            }
        });

    }

    private void expandPriceFilter(){
        priceFilterToggle.setText("- " + getString(R.string.price_filter_plus));
        priceFilterSettings.setVisibility(View.VISIBLE);
        priceFilterToggle.setOnClickListener(null);
        priceFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsePriceFilter();
            }
        });

        // The fields are looked up again, and the filter and clear listeners are attached anew on
        // every expand, replacing the earlier ones.
        final EditText fromPriceEt = (EditText) findViewById(R.id.from_price_et);
        final EditText toPriceEt = (EditText) findViewById(R.id.to_price_et);

        findViewById(R.id.filter_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.hideKeyboard(ArchiveActivity.this);
                // Digits are normalized, and empty text means no bound; the dot is shown when
                // either bound is set.
                lowPrice = DigitNormalizer.normalize(fromPriceEt.getText().toString().trim());
                highPrice = DigitNormalizer.normalize(toPriceEt.getText().toString().trim());
                if (lowPrice.length() == 0 && highPrice.length() ==0){
                    priceFilterDot.setVisibility(View.GONE);
                }else {
                    priceFilterDot.setVisibility(View.VISIBLE);
                }
                reload();
                // After an expand the toggle's listener is collapsePriceFilter, so this click
                // closes the panel.
                priceFilterToggle.callOnClick();
            }
        });

        findViewById(R.id.clear_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.hideKeyboard(ArchiveActivity.this);
                fromPriceEt.setText("");
                toPriceEt.setText("");
                priceFilterDot.setVisibility(View.GONE);
                lowPrice = "";
                highPrice = "";
                reload();
                priceFilterToggle.callOnClick();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.archive_activity);

        noPostView = (TextView) findViewById(R.id.no_post_avail);
        archiveList = (RecyclerView) findViewById(R.id.recyclerArchive);
        inStockCheck = (CheckBox) findViewById(R.id.checkBoxInStock);
        sortSpinner = (Spinner) findViewById(R.id.spinner_sort);
        priceFilterToggle = (TextView) findViewById(R.id.tv_price_filter);
        priceFilterDot = (ImageView) findViewById(R.id.dot_price_filter);
        priceFilterLayout = (LinearLayout) findViewById(R.id.price_filter_ll);
        priceFilterSettings = (LinearLayout) findViewById(R.id.price_filter_settings_ll);
        final EditText fromPriceEt = (EditText) findViewById(R.id.from_price_et);
        final EditText toPriceEt = (EditText) findViewById(R.id.to_price_et);

        fromPriceEt.addTextChangedListener(new PriceTextWatcher(fromPriceEt));
        toPriceEt.addTextChangedListener(new PriceTextWatcher(toPriceEt));
        
        try {
            // A data path comes from a link that opened the activity; otherwise the target comes
            // from the extras.
            if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
                String termPath = getIntent().getData().getPath();

                try {

                    // A leading "/" makes tokens[0] empty. For example
                    // "/product/product_cat/shop/shoes" gives post type "product", taxonomy
                    // "product_cat", isWoo true (not "blog") and slug "shoes". Fewer than five
                    // parts throws, and the catch resets all four fields to blog defaults.
                    String[] tokens = termPath.split("/");
                    postType = tokens[1];
                    taxonomy = tokens[2];
                    isWoo =  !tokens[3].equalsIgnoreCase("blog");
                    termSlug = tokens[4];

                }catch (Exception ex){
                    postType = "post";
                    taxonomy = "category";

                    isWoo = false;
                    termSlug = "";
                }


                if (isWoo){
                    noPostView.setText(getString(R.string.no_product_available_here));
                }else {
                    noPostView.setText(getString(R.string.no_post_available_here));
                }


                archiveTitle = getString(R.string.archive_text);
                setupToolbar(this, archiveTitle);
                buildDrawerMenu();
                loadPosts(page);
            } else {
                // Missing string extras read as null and are sent as they are; author_id is read
                // with get and converted with toString, so it may be of any type.
                Bundle b = getIntent().getExtras();
                termSlug = b.getString("term_slug");
                postType = b.getString("post_type");
                taxonomy = b.getString("taxonomy");

                isWoo = b.getBoolean("isWoo");

                if (b.get("author_id") != null){
                    authorId = b.get("author_id").toString();
                }

                if (isWoo){
                    noPostView.setText(getString(R.string.no_product_available_here));
                }else {
                    noPostView.setText(getString(R.string.no_post_available_here));
                }

                archiveTitle = b.getString("term_name");
                setupToolbar(this, archiveTitle);
                buildDrawerMenu();
                loadPosts(page);
            }
        } catch (Exception e) {

        }

        // The stock and price filters exist only for products. In blog mode the checkbox is
        // disabled, so inStock stays null and no price bounds are sent.
        if (isWoo){

            inStockCheck.setVisibility(View.VISIBLE);

            inStockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box sends in_stock=true; unchecking it drops the parameter.
                    if (isChecked) {
                        inStock = "true";
                    }else {
                        inStock = null;
                    }
                    reload();
                }
            });

            priceFilterLayout.setVisibility(View.VISIBLE);
            priceFilterToggle.setText("+ " + getString(R.string.price_filter_plus));

            priceFilterDot.setVisibility(View.GONE);

            priceFilterSettings.setVisibility(View.GONE);

            priceFilterToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandPriceFilter();
                }
            });



        }else {
            priceFilterLayout.setVisibility(View.GONE);
            inStockCheck.setVisibility(View.INVISIBLE);
            inStockCheck.setEnabled(false);
        }

        setupSortSpinner();
    }

    /**
     * Empty strings are sent when no bound is set.
     */
    String lowPrice = "";
    String highPrice = "";
    
    public void loadPosts(final int pageNumber) {

        // Only the first page shows the full loading state; later pages rely on Paginate's loading
        // row.
        if (pageNumber == 1)
            showLoading();

        // While loading is true, Paginate's isLoading keeps it from asking for another page.
        loading = true;

        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A page asked for before the last sort or filter change is dropped.
                        if (pageNumber != page)
                            return;

                        loading  = false;
                        hideLoadingState();

                        try {
                            // posts holds only this page. For page 1 it becomes the adapter's list
                            // in setupPaging; later pages are appended through addProducts.
                            posts = new ArrayList<>();
                            JSONArray postsArray = new JSONArray(response);
                            for (int i = 0; i < postsArray.length(); i++) {
                                // a malformed item is skipped, the rest are still read
                                try {
                                    JSONObject obj = postsArray.getJSONObject(i);

                                    String title = obj.get("title").toString();
                                    String id = obj.get("id").toString();
                                    String date = obj.get("date").toString();
                                    String ago = obj.get("human_diff").toString();
                                    String imageTemp = obj.get("image").toString();
                                    // This local postType, and inStock below, shadow the fields of
                                    // the same name and affect only the built Order.
                                    String postType = obj.get("post_type").toString();
                                    String price  = "";
                                    String salePrice = "";
                                    String offer = null;
                                    String inStock = null;

                                    // Price, offer and stock fields are read only for products;
                                    // for blog posts the price stays "" and offer and stock stay
                                    // null.
                                    if (isWoo){

                                        salePrice = obj.get("sale_price").toString();
                                        price = obj.get("regular_price").toString();
                                        offer = obj.get("special_offer").toString();
                                        inStock = obj.get("in_stock").toString();
                                    }

                                    Order order = new Order(isWoo, id, title, imageTemp, postType, null, price, salePrice,  offer, inStock);
                                    order.setExtra(date);
                                    order.setRelativeDate(ago);
                                    posts.add(order);
                                } catch (Exception ex) {

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (pageNumber == 1){
                            setupPaging();
                        }else {
                            adapter.addProducts(posts);
                        }

                        // A page of fewer than 10 items is taken as the last one; for example 7
                        // items stop further loads, while exactly 10 lead to one more request. A
                        // response that fails to parse as a whole also leaves posts empty and ends
                        // paging.
                        if (posts.size() < 10){
                            pager.setHasMoreDataToLoad(false);
                            endReached = true;
                        }

                    }
                },

                new ArchiveErrorListener(this ,pageNumber))
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> menuParams = new HashMap<String, String>();
                menuParams.put("action", "getArchivePosts");
                menuParams.put("post_type", postType);
                menuParams.put("taxonomy", taxonomy);
                menuParams.put("terms", termSlug);

                menuParams.put("sort", sort);
                if (inStock != null){
                    menuParams.put("in_stock", inStock);
                }

                // Sent as the text "true" or "false".
                menuParams.put("isWoo", "" + isWoo);

                if (isWoo){
                    menuParams.put("low_price", lowPrice);
                    menuParams.put("high_price", highPrice);
                }

                if (authorId != null) {
                    menuParams.put("author_id", authorId);
                }

                menuParams.put("page", "" + pageNumber);

                return menuParams;
            }
        };

        // Caching is off, so each filter change or page request reaches the server.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
