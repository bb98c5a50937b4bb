/*
 * Shows a paged, searchable list of either shop products or blog posts, fetched by POST to the
 * host URL with action getListingPosts. onCreate picks the mode from the intent, seeds a search or
 * category from its extras, wires the controls and asks for page 1. The in-stock box, price
 * filter, sort menu and category chip each change shared fields and then click searchButton, which
 * sets page to 1 and calls loadPage; getParams reads those fields to build the request. A page-1
 * reply rebuilds the list in setupList, and later pages, requested as the user scrolls, are
 * appended through the adapter.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import app.blog.detail.CategoryFilterDialog;
import app.model.Order;
import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingActivity extends BaseDrawerActivity {

    TextView noPostText;
    RecyclerView recyclerView;
    ImageView searchButton;
    EditText searchInput;
    CheckBox inStockCheckBox;
    CardView categoryFilterCard;
    List<Order> listings;
    ProductAdapter adapter;
    JSONArray categories;
    /**
     * Page most recently requested; onResponse compares its own page against this to drop replies
     * that a reset to 1 has made stale.
     */
    private int page = 1;
    /**
     * loading is set before each request and cleared on a current reply; reachedEnd is set by a
     * short page. Both reach Paginate through the callbacks built in setupList.
     */
    private boolean loading = false, reachedEnd = false;
    /**
     * Rebuilt in every setupList call, so it belongs to the current adapter; loadPage uses it to
     * switch loading of more data on for page 1 and off after a short page.
     */
    private Paginate loadMorePaginator;


    /**
     * Text sent as the search parameter; null until a search is made and "" after the box is
     * cleared, and both leave the parameter out.
     */
    String searchQuery = null;
    /**
     * Sent as terms: a comma-joined list of slugs from setSelectedTerms, one slug from the
     * term_slug extra, or a term ID from filterByCategory; null sends no term filter.
     */
    String termsParam;
    /**
     * Handed to CategoryFilterDialog through a cast that needs an ArrayList or null.
     */
    List<String> selectedTerms;
    String categoryTitle;


    /**
     * True in shop mode: enables the in-stock, price and price-sort controls, and makes the reply
     * parser read the price and stock fields.
     */
    boolean isWoo = false;
    String postType;
    String taxonomy;
    /**
     * One of "default", "date_desc", "date_asc", "cheap" or "expensive"; sent as sort on every
     * request, and "default" checks the first sort menu item just as "date_desc" does.
     */
    String sortOrder = "default";

    /**
     * "true" while the in-stock box is checked, otherwise null so the parameter is left out.
     */
    private String inStockFilter = null;
    TextView priceFilterToggle;
    ImageView priceFilterDot;
    LinearLayout priceFilterLayout, priceSettingsLayout;
    /**
     * Price bounds after digit normalization; empty means unset, but in shop mode both are still
     * sent on every request.
     */
    String lowPrice = "";
    String highPrice = "";


    /**
     * Makes a fresh adapter over listings, which at this point holds only the page-1 reply, and
     * attaches a new load-more paginator to the list.
     */
    private void setupList() {
        // isLoading() returns loading, hasLoadedAllItems() returns reachedEnd, and onLoadMore()
        // moves to the next page and requests it.
        Paginate.Callbacks listener = new Paginate.Callbacks() {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return reachedEnd;
            }

            @Override
            public void onLoadMore() {
                page = page + 1;
                loading = true;
                loadPage(page, searchQuery);
            }
        };

        if (recyclerView.getAdapter() != null)
            recyclerView.setAdapter(null);

        adapter = new ProductAdapter(this, listings, isWoo);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (loadMorePaginator != null)
            loadMorePaginator = null;

        RecyclerPaginate.Builder builder = Paginate.with(recyclerView, listener);
        // With a threshold of 1, Paginate calls onLoadMore once the list scrolls to within one
        // item of its end.
        builder.setLoadingTriggerThreshold(1);
        // Adds a loading row at the bottom of the list while isLoading() returns true.
        builder.addLoadingListItem(true);
        loadMorePaginator = builder.build();
        // Cleared because the list starts over from page 1; onResponse sets it again right after
        // setupList returns if the page was short.
        reachedEnd = false;

        // An empty first page calls loadMorePaginator.unbind() and shows noPostText in place of the
        // list.
        if (listings.size() == 0) {
            loadMorePaginator.unbind();

            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }

            recyclerView.setVisibility(View.GONE);
            noPostText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noPostText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows CategoryFilterDialog with the categories array from the first page-1 reply and the
     * current selectedTerms. Any fragment still tagged "dialog" is removed in the same
     * transaction, so only one is shown, and the transaction goes on the back stack.
     */
    private void showCategoryDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The cast requires selectedTerms to be an ArrayList or null; onCreate creates an
        // ArrayList, so callers of setSelectedTerms must pass one too.
        CategoryFilterDialog newFragment = CategoryFilterDialog.newInstance(categories, (ArrayList<String>) selectedTerms);
        newFragment.show(ft, "dialog");
    }


    /**
     * Hides the price settings, marks the toggle with "+" and makes the next tap expand;
     * expandPriceFilter does the reverse, so each tap flips between the two.
     */
    private void collapsePriceFilter() {
        priceFilterToggle.setText("+ " + getString(R.string.price_filter_plus));
        priceSettingsLayout.setVisibility(View.GONE);

        priceFilterToggle.setOnClickListener(null);
        priceFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandPriceFilter();
            }
        });
    }

    /**
     * Shows the price settings, marks the toggle with "-", makes the next tap collapse, and
     * rewires the apply and clear cards; each expansion replaces those two listeners rather than
     * adding more.
     */
    private void expandPriceFilter() {


        priceFilterToggle.setText("- " + getString(R.string.price_filter_plus));
        priceSettingsLayout.setVisibility(View.VISIBLE);
        priceFilterToggle.setOnClickListener(null);
        priceFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsePriceFilter();
            }
        });


        final EditText fromPriceEdit = (EditText) findViewById(R.id.from_price_et);
        final EditText toPriceEdit = (EditText) findViewById(R.id.to_price_et);

        // Apply: reads both bounds, shows the dot if either is set, reloads page 1 through
        // searchButton, then taps the toggle, which now collapses the panel.
        findViewById(R.id.filter_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                General.hideKeyboard(ListingActivity.this);
                // DigitNormalizer runs on the trimmed text before it is stored, so getParams sends
                // the normalized value.
                lowPrice = DigitNormalizer.normalize(fromPriceEdit.getText().toString().trim());
                highPrice = DigitNormalizer.normalize(toPriceEdit.getText().toString().trim());

                if (lowPrice.length() == 0 && highPrice.length() == 0) {
                    priceFilterDot.setVisibility(View.GONE);
                } else {
                    priceFilterDot.setVisibility(View.VISIBLE);
                }

                searchButton.callOnClick();
                priceFilterToggle.callOnClick();
            }
        });

        // Clear: empties both fields and both bounds, hides the dot, reloads page 1 and collapses
        // the panel the same way as apply.
        findViewById(R.id.clear_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                General.hideKeyboard(ListingActivity.this);
                fromPriceEdit.setText("");
                toPriceEdit.setText("");
                priceFilterDot.setVisibility(View.GONE);
                lowPrice = "";
                highPrice = "";
                searchButton.callOnClick();
                priceFilterToggle.callOnClick();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.shop_activity);

        noPostText = (TextView) findViewById(R.id.no_post_avail);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerArchive);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchInput = (EditText) findViewById(R.id.search_et);
        categoryFilterCard = (CardView) findViewById(R.id.cat_filter_card);
        inStockCheckBox = (CheckBox) findViewById(R.id.checkBoxInStock);

        priceFilterToggle = (TextView) findViewById(R.id.tv_price_filter);
        priceFilterDot = (ImageView) findViewById(R.id.dot_price_filter);
        priceFilterLayout = (LinearLayout) findViewById(R.id.price_filter_ll);
        priceSettingsLayout = (LinearLayout) findViewById(R.id.price_filter_settings_ll);
        final EditText fromPriceEdit = (EditText) findViewById(R.id.from_price_et);
        final EditText toPriceEdit = (EditText) findViewById(R.id.to_price_et);

        fromPriceEdit.addTextChangedListener(new PriceTextWatcher(fromPriceEdit));
        toPriceEdit.addTextChangedListener(new PriceTextWatcher(toPriceEdit));

        // A deep link chooses the mode by scheme: "sr_shop" gives shop mode and any other scheme
        // gives blog mode. termsParam starts null in every branch.
        if (getIntent() != null && getIntent().getData() != null) {
            if (getIntent().getData().getScheme().equalsIgnoreCase("sr_shop")) {
                termsParam = null;
                postType = config.getShopPostType();
                taxonomy = config.getShopTaxonomyApp();
                isWoo = true;
                categoryTitle = config.getShopDisplay();
            } else {
                termsParam = null;
                postType = config.getBlogPostTypeApp();
                taxonomy = config.getBlogTaxonomyApp();
                isWoo = false;
                categoryTitle = config.getBlogDisplay();
            }
        } else {
            // Without a deep link, only an isWoo extra whose string form is "false" gives blog
            // mode; no extras or any other value gives shop mode, and an exception while reading
            // falls back to blog mode.
            try {
                if (getIntent().getExtras() != null && getIntent().getExtras().get("isWoo") != null && getIntent().getExtras().get("isWoo").toString().equals("false")) {
                    termsParam = null;
                    postType = config.getBlogPostTypeApp();
                    taxonomy = config.getBlogTaxonomyApp();
                    isWoo = false;
                    categoryTitle = config.getBlogDisplay();
                } else {
                    termsParam = null;
                    postType = config.getShopPostType();
                    taxonomy = config.getShopTaxonomyApp();
                    isWoo = true;
                    categoryTitle = config.getShopDisplay();
                }
            } catch (Exception e) {
                termsParam = null;
                postType = config.getBlogPostTypeApp();
                taxonomy = config.getBlogTaxonomyApp();
                isWoo = false;
                categoryTitle = config.getBlogDisplay();
            }
        }

        selectedTerms = new ArrayList<>();
        // search_text wins over term_slug; with a slug, the term is preselected in selectedTerms,
        // sent as terms, and its title shown on the category chip. Exceptions here are swallowed,
        // leaving whatever was set before the throw.
        if (getIntent().getExtras() != null)
            try {
                Bundle b = getIntent().getExtras();
                if (getIntent().getExtras().get("search_text") != null) {
                    searchQuery = getIntent().getExtras().get("search_text").toString();
                    searchInput.setText(searchQuery);
                    updateCategoryFilter(null);

                } else if (b.get("term_slug") != null) {
                    String slug = b.get("term_slug").toString();
                    String title = b.get("term_title").toString();
                    termsParam = slug;
                    selectedTerms.add(termsParam);
                    categoryTitle = title;
                    updateCategoryFilter(title);
                } else {
                    termsParam = null;
                    updateCategoryFilter(null);
                }
            } catch (Exception e) {
            }
        else {
            updateCategoryFilter(null);
        }

        // Shop mode shows the in-stock box and a collapsed price filter with its dot hidden; blog
        // mode hides both.
        if (isWoo) {
            noPostText.setText(getString(R.string.no_product_available_here));
            setupToolbar(this, config.getShopDisplay());
            inStockCheckBox.setVisibility(View.VISIBLE);
            inStockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking sets "true" and unchecking clears to null; either way the list
                    // reloads from page 1 through searchButton.
                    if (b)
                        inStockFilter = "true";
                    else
                        inStockFilter = null;
                    searchButton.callOnClick();
                }
            });

            findViewById(R.id.price_btn_ll).setVisibility(View.VISIBLE);
            priceFilterLayout.setVisibility(View.VISIBLE);

            priceFilterToggle.setText("+ " + getString(R.string.price_filter_plus));
            priceFilterDot.setVisibility(View.GONE);
            priceSettingsLayout.setVisibility(View.GONE);
            priceFilterToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandPriceFilter();
                }
            });

        }

        else {
            findViewById(R.id.price_btn_ll).setVisibility(View.GONE);
            priceFilterLayout.setVisibility(View.GONE);

            noPostText.setText(getString(R.string.no_post_available_here));
            setupToolbar(this, config.getBlogDisplay());

            inStockCheckBox.setVisibility(View.GONE);
        }
        // loadPage runs only after the mode and filters are set because getParams reads postType,
        // taxonomy, termsParam and isWoo.
        buildDrawerMenu();
        // page is still 1 here, so this first request shows the loading state.
        loadPage(page, searchQuery);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box reloads page 1 at once with an empty query, which getParams
                // leaves out; other edits send nothing until the user submits.
                if (editable.toString().length() == 0) {
                    searchQuery = "";
                    page = 1;
                    loadPage(page, searchQuery);
                    General.hideKeyboard(ListingActivity.this);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action runs the search; other actions return false so the system
                // handles them.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    searchQuery = searchInput.getText().toString();
                    page = 1;
                    loadPage(page, searchQuery);
                    General.hideKeyboard(ListingActivity.this);
                    searchInput.clearFocus();
                    return true;
                }
                return false;
            }
        });


        findViewById(R.id.sort_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(ListingActivity.this, ListingActivity.this.findViewById(R.id.sort_ll));
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                // Items 2 and 3 are the price sorts, which blog mode hides; the switch below
                // relies on this menu order.
                if (!isWoo) {
                    popupMenu.getMenu().getItem(2).setVisible(false);
                    popupMenu.getMenu().getItem(3).setVisible(false);
                }

                // Makes group 0 exclusive so the current sortOrder shows as the single checked
                // item.
                popupMenu.getMenu().setGroupCheckable(0, true, true);
                switch (sortOrder) {
                    case "date_desc":
                        popupMenu.getMenu().getItem(0).setChecked(true);
                        break;
                    case "date_asc":
                        popupMenu.getMenu().getItem(1).setChecked(true);
                        break;
                    case "cheap":
                        popupMenu.getMenu().getItem(2).setChecked(true);
                        break;
                    case "expensive":
                        popupMenu.getMenu().getItem(3).setChecked(true);
                        break;
                    default:
                        popupMenu.getMenu().getItem(0).setChecked(true);
                        break;
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each sort choice stores its key and reloads page 1 through searchButton;
                        // an unknown item id changes nothing.
                        item.setChecked(true);
                        switch (item.getItemId()) {

                            case R.id.date_sort_desc:
                                sortOrder = "date_desc";
                                searchButton.callOnClick();
                                break;
                            case R.id.date_sort_asc:
                                sortOrder = "date_asc";
                                searchButton.callOnClick();
                                break;
                            case R.id.cheap_sort:
                                sortOrder = "cheap";
                                searchButton.callOnClick();
                                break;
                            case R.id.expensive_sort:
                                sortOrder = "expensive";
                                searchButton.callOnClick();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                popupMenu.show();
            }
        });

        // Central reload used by search, sort, in-stock, price and category changes: it reads the
        // current input text, resets page to 1 and requests it. For example, with page at 3 a tap
        // sets page to 1, so a still-pending page-3 reply is dropped in onResponse.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchQuery = searchInput.getText().toString();
                page = 1;
                General.hideKeyboard(ListingActivity.this);
                loadPage(page, searchQuery);
                searchInput.clearFocus();
            }
        });
    }

    /**
     * Stores the chosen terms and reloads page 1 with them joined by commas; for ["a","b"],
     * termsParam becomes "a,b". A null or empty list clears the term filter and hides the category
     * chip.
     */
    public void setSelectedTerms(List<String> terms, String title) {
        selectedTerms = terms;
        if (selectedTerms != null && selectedTerms.size() > 0) {
            String[] termString = new String[selectedTerms.size()];
            for (int i = 0; i < selectedTerms.size(); i++) {
                termString[i] = selectedTerms.get(i);
            }
            termsParam = TextUtils.join(",", termString);
            searchButton.callOnClick();
            updateCategoryFilter(title);
        } else {
            termsParam = null;
            updateCategoryFilter(null);
            searchButton.callOnClick();
        }
    }

    /**
     * For page 1 this shows the loading state, clears reachedEnd and calls
     * loadMorePaginator.setHasMoreDataToLoad(true) before the request.
     */
    public void loadPage(final int targetPage, final String search) {
        if (targetPage == 1) {
            showLoading();
            reachedEnd = false;

            if (loadMorePaginator != null)
                loadMorePaginator.setHasMoreDataToLoad(true);
        }

        // Set for every page so the paginator does not ask for another page while this one is
        // pending.
        loading = true;
        // Volley delivers this reply on the main thread, so the listener can touch views directly.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A page asked for before the last search, sort or filter change is dropped.
                if (targetPage != page)
                    return;
                loading = false;
                hideLoadingState();
                // Each response replaces listings with that page only, empty when the reply can't
                // be read. Page 1 wraps it in a new adapter, and later pages pass it to addProducts.
                listings = new ArrayList<Order>();
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An item missing any field it needs is skipped by this inner catch
                        // without stopping the loop; in shop mode sale_price, regular_price,
                        // special_offer and in_stock are required too.
                        try {
                            JSONObject jsonObjectP = jsonArray.getJSONObject(i);
                            String title      = jsonObjectP.get("title").toString();
                            String id         = jsonObjectP.get("id").toString();
                            String date       = jsonObjectP.get("date").toString();
                            String human_diff = jsonObjectP.get("human_diff").toString();
                            String image      = jsonObjectP.get("image").toString();
                            String post_type  = jsonObjectP.get("post_type").toString();

                            // Blog items keep empty prices and null offer and stock values.
                            String sale_price="", regular_price="", special_offer=null, in_stock=null;

                            if (isWoo) {
                                sale_price      = jsonObjectP.get("sale_price").toString();
                                regular_price   = jsonObjectP.get("regular_price").toString();
                                special_offer   = jsonObjectP.get("special_offer").toString();

                                in_stock        = jsonObjectP.get("in_stock").toString();
                            }

                            // Order carries both post and product data; date and human_diff are
                            // attached after construction.
                            Order order = new Order(isWoo, id, title, image, post_type, null, regular_price, sale_price, special_offer, in_stock);

                            order.setExtra(date);
                            order.setRelativeDate(human_diff);

                            listings.add(order);
                        } catch (Exception e) {
                        }
                    }

                    // The categories array is read from the first page-1 reply only, and only then
                    // does the category row open the filter dialog; later replies leave it as it
                    // is.
                    if (targetPage == 1) {
                        if (categories == null) {
                            categories = jsonRootObject.getJSONArray("categories");
                            findViewById(R.id.category_filter_ll).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCategoryDialog();
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    // A root that can't be parsed or lacks "response" leaves listings empty, so
                    // page 1 shows noPostText; a missing "categories" after the loop keeps the
                    // items already read.
                    e.printStackTrace();
                }

                if (listings != null) {
                    // Page 1 replaces the whole list, and later pages are appended to the existing
                    // adapter.
                    if (targetPage == 1) {
                        setupList();
                    } else {
                        adapter.addProducts(listings);
                    }
                }
                // A page with fewer than 10 items ends paging. For example, 7 items set reachedEnd
                // and call setHasMoreDataToLoad(false). Exactly 10 allows one more fetch, which may come back empty.
                if (listings == null || listings.size() < 10) {
//            Not enough items to do another fetch
                    if (loadMorePaginator != null)
                        loadMorePaginator.setHasMoreDataToLoad(false);
                    reachedEnd = true;
                }
            }
        }, new RetryErrorListener(this, targetPage, search)) {
            // Builds the form body from the shared filter fields, so the values they hold when
            // Volley builds the request are what the server receives.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getListingPosts");
                params.put("post_type", postType);
                params.put("taxonomy", taxonomy);
                if (inStockFilter != null)
                    params.put("in_stock", inStockFilter);
                // Terms and search are sent only when non-empty; page comes from this call, and
                // isWoo, sort and, in shop mode, both price bounds are always included.
                if (termsParam != null && termsParam.length() > 0)
                    params.put("terms", "" + termsParam);
                params.put("isWoo", "" + isWoo);
                params.put("page", "" + targetPage);
                if (search != null && !search.equalsIgnoreCase(""))
                    params.put("search", search);

                if (isWoo) {
                    params.put("low_price", lowPrice);
                    params.put("high_price", highPrice);
                }
                params.put("sort", "" + sortOrder);
                return params;
            }
        };

        // With caching off, a repeated request with the same parameters still goes to the network.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sets a single category filter and reloads page 1 with the current searchQuery; a null termID
     * or "0" clears the filter. The category chip shows title, or hides when title is null or
     * empty.
     */
    public void filterByCategory(String termID, String title) {
        page = 1;
        categoryTitle = title;
        if (termID != null && !termID.equalsIgnoreCase("0"))
            termsParam = "" + termID;
        else
            termsParam = null;

        updateCategoryFilter(categoryTitle);
        loadPage(page, searchQuery);
    }

    /**
     * Shows the category chip with title, or hides it for null or empty; the chip's remove icon
     * clears the category through filterByCategory(null, null) and then sets selectedTerms to
     * null.
     */
    private void updateCategoryFilter(String title) {
        if (title != null && !title.equalsIgnoreCase("")) {
            categoryFilterCard.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cat_filter_tv)).setText(title);
            ((ImageView) findViewById(R.id.remove_filter_iv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterByCategory(null, null);
                    selectedTerms = null;
                }
            });

        } else
            categoryFilterCard.setVisibility(View.GONE);
    }
}
