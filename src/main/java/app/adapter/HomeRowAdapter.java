/*
 * Builds a home screen from a JSON array in which each element describes one row. getItemViewType
 * reads the row's "item_type" string and maps it to an integer code. onCreateViewHolder inflates
 * the layout and holder subclass for that code, and onBindViewHolder reads the same JSON object
 * again to fill the row. Each row first gets its shared header text, title colour and full-width
 * background, then a branch per code fills slider, two-image, line, post-list, category or contact
 * content, often by passing lists built from the JSON to other adapters. Most parse failures are
 * swallowed per row or per element, so a bad entry leaves that row partly filled or empty and the
 * rest of the list still binds.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.model.Address;
import app.model.AttributeValue;
import app.model.KeyValue;
import app.model.Order;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.HtmlImageGetter;
import com.sytelor.app.soorin.utils.TextJustifier;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The view-type codes are shared by getItemViewType, onCreateViewHolder and the branches in
 * onBindViewHolder. Changing one mapping needs all three changed together, or a holder will be
 * cast to the wrong subclass inside a swallowed try block and that row will silently stay empty.
 */
public class HomeRowAdapter extends RecyclerView.Adapter<HomeRowAdapter.RowViewHolder> {

    /**
     * Used to inflate layouts, read display metrics and preferences, load images, and start every
     * activity launched from click handlers.
     */
    Context context;
    /**
     * One JSONObject per row, read by position on every bind and every type lookup. getItemCount
     * is its length.
     */
    JSONArray items;

    /**
     * Keeps the given array reference itself, so the rows shown are whatever that array holds when
     * RecyclerView next asks for them.
     */
    public HomeRowAdapter(Context context, JSONArray items){
        this.context = context;
        this.items = items;
    }

    /**
     * Base holder for all row layouts. onBindViewHolder touches headerText for every row before
     * any type-specific work, so each inflated layout is expected to contain header_text_tv.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public RowViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.header_text_tv);
        }

    }

    /**
     * Holder for code 1: a single full-width image slider.
     */
    public class SingleSliderViewHolder extends RowViewHolder{
        SliderView slider;
        public SingleSliderViewHolder(View view){
            super(view);
            // Marks this holder as not reusable, so RecyclerView creates a fresh one instead of
            // rebinding it to another position.
            setIsRecyclable(false);
            slider = view.findViewById(R.id.slider);
        }
    }

    /**
     * Holder for code 2: a horizontally scrolling list of banner images.
     */
    public class RecyclerSliderViewHolder extends RowViewHolder{
        RecyclerView sliderRecycler;
        public RecyclerSliderViewHolder(View view){
            super(view);
            sliderRecycler = view.findViewById(R.id.recycler_slider);
        }
    }

    /**
     * Holder for code 3: two equal image cards side by side. Their sizes are set during binding,
     * not in the layout.
     */
    public class TwoImagesViewHolder extends RowViewHolder{
        ImageView imageOne, imageTwo;
        CardView imageOneCard, imageTwoCard;
        public TwoImagesViewHolder(View view){
            super(view);
            imageOne = view.findViewById(R.id.image_one);
            imageTwo = view.findViewById(R.id.image_two);
            imageOneCard = view.findViewById(R.id.image_one_card);
            imageTwoCard = view.findViewById(R.id.image_two_card);
            // Same non-recyclable setting as the single slider holder.
            setIsRecyclable(false);
        }
    }

    /**
     * Holder for code 6 and for every unknown type: a plain coloured line.
     */
    public class LineViewHolder extends RowViewHolder{
        View lineView;
        public LineViewHolder(View view) {
            super(view);
            lineView = view.findViewById(R.id.view);
        }
    }

    /**
     * Shared by codes 4 and 5. Code 4 fills the inner list with posts and can show the "show all"
     * link. Code 5 fills it with categories and always hides that link.
     */
    public class BlogCategoryViewHolder extends RowViewHolder{
        RecyclerView blogCategoryRecycler;
        TextView showAllText;

        public BlogCategoryViewHolder(View view) {
            super(view);
            blogCategoryRecycler = view.findViewById(R.id.recycler_blog_cat);
            showAllText = view.findViewById(R.id.show_all_tv);
        }
    }

    /**
     * Holder for code 7: a contact card with optional logo, phone, email and address lines under
     * an HTML description.
     */
    public class ContactViewHolder extends RowViewHolder{
        TextView descriptionText, phoneText, addressText, emailText;
        LinearLayout addressLayout, phoneLayout, logoLayout, emailLayout;
        ImageView addressIcon, phoneIcon, emailIcon, logoImage;
        CardView insideCard;

        public ContactViewHolder(View view) {
            super(view);
            descriptionText = view.findViewById(R.id.desc_tv);
            phoneText = view.findViewById(R.id.phone_tv);
            addressText = view.findViewById(R.id.address_tv);
            emailText = view.findViewById(R.id.email_tv);
            addressLayout = view.findViewById(R.id.address_ll);
            phoneLayout = view.findViewById(R.id.phone_ll);
            addressIcon = view.findViewById(R.id.iv_address);
            phoneIcon = view.findViewById(R.id.iv_phone);
            emailIcon = view.findViewById(R.id.iv_email);
            insideCard = view.findViewById(R.id.inside_card);
            logoImage = view.findViewById(R.id.logo_contact);
            logoLayout = view.findViewById(R.id.ll_logo);
            emailLayout = view.findViewById(R.id.email_ll);
        }
    }

    /**
     * Inflates by the code from getItemViewType. Codes 4 and 5 share one layout. Any code not
     * listed, including one added to getItemViewType without a branch here, gets the line layout.
     */
    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2){
            View v = LayoutInflater.from(context).inflate(R.layout.recycler_slider_row, parent, false);
            return new RecyclerSliderViewHolder(v);
        } else if (viewType == 1){
            View v = LayoutInflater.from(context).inflate(R.layout.single_slider_row, parent, false);
            return new SingleSliderViewHolder(v);
        }
        else if (viewType == 6){
            View v = LayoutInflater.from(context).inflate(R.layout.line_row, parent, false);
            return new LineViewHolder(v);
        }
        else if (viewType == 3){
            View v = LayoutInflater.from(context).inflate(R.layout.two_images_row, parent, false);
            return new TwoImagesViewHolder(v);
        }
        else if (viewType == 4 || viewType == 5){
            View v = LayoutInflater.from(context).inflate(R.layout.blog_or_category_row, parent, false);
            return new BlogCategoryViewHolder(v);
        }
        else if (viewType == 7) {
            View v = LayoutInflater.from(context).inflate(R.layout.contact_us_row, parent, false);
            return new ContactViewHolder(v);

        }
        // Fallback when no branch matched, mirroring the default of 6 in getItemViewType.
        View v = LayoutInflater.from(context).inflate(R.layout.line_row, parent, false);
        return new LineViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Binding runs in two stages: common header and background settings, then one branch chosen by
     * getItemViewType(position). The outer try means any uncaught JSON or cast error ends binding
     * for this row only. Parts already set stay as they are, and values left over from a previous
     * binding of a recycled holder may remain visible.
     */
    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // Supplies the main page background colour to compare rows against, the primary colour for
        // the image spinner, and the app name used as the email subject.
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            try {
                // A missing "header_title" throws here and lands in the catch below, which hides
                // the header. An empty string hides it as well.
                String header = jsonObject.get("header_title").toString();
                if (header.length() == 0){
                    holder.headerText.setVisibility(View.GONE);
                } else {
                    holder.headerText.setVisibility(View.VISIBLE);
                    holder.headerText.setText(header);
                }
                // Black is the default only when "color_of_title" is absent. A value present but
                // not a valid hex colour makes parseColor throw, and the catch below then hides
                // the header even though its text was set.
                String textColor = "000000";
                try {
                    textColor = jsonObject.get("color_of_title").toString();
                } catch (Exception ignored) {}
                // The JSON holds colours without the leading '#'. For example, "ff0000" becomes
                // "#ff0000" here. A value that already starts with '#' would produce "##..." and
                // fail to parse.
                holder.headerText.setTextColor(Color.parseColor("#"+textColor));
            } catch (Exception e){holder.headerText.setVisibility(View.GONE);}

            // Read outside any inner try. If "full_background_color" is missing, the outer catch
            // ends binding for this row before any type-specific content is filled.
            String bgColor = jsonObject.get("full_background_color").toString();

            try {
                // An unparsable colour skips the padding and margin setup below and falls back to
                // a white background.
                holder.itemView.setBackgroundColor(Color.parseColor("#"+bgColor));

                // Both offsets are 5 dp, converted by General.dpToPx. One becomes top padding and
                // the other a bottom margin.
                float marginInPx = General.dpToPx(context, 5.0f);
                float marginInPx2 = General.dpToPx(context, 5.0f);

                // The comparison ignores case, so "FFFFFF" and "ffffff" count as the main page
                // background. Rows that match it get no spacing and blend into the page. Rows with
                // a different colour are set apart by the top padding and bottom margin.
                if (!bgColor.equalsIgnoreCase(appPreferences.getMainPageBg())){
                    holder.itemView.setPadding(0, (int) marginInPx, 0, 0);
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, (int) marginInPx2);
                    holder.itemView.setLayoutParams(params);

                } else {
                    // Padding and margins are reset explicitly because a recycled holder may still
                    // carry the spaced layout from a row with a different background.
                    holder.itemView.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    holder.itemView.setLayoutParams(params);
                }
            } catch (Exception e){
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // getItemViewType re-reads "item_type" from the JSON on each comparison. The branch
            // taken therefore matches the holder created for this position only as long as the
            // array element has not changed since creation.
            if (getItemViewType(position) == 2){
                try {
                    RecyclerSliderViewHolder viewHolder = (RecyclerSliderViewHolder) holder;
                    // Clearing the adapter first means that, if any gallery array is missing and
                    // the catch below is taken, the recycled list shows nothing rather than a
                    // previous row's banners.
                    viewHolder.sliderRecycler.setAdapter(null);
                    List<Address> banners = new ArrayList<>();
                    JSONObject gallery = jsonObject.getJSONObject("gallery");
                    JSONArray imagesArray = gallery.getJSONArray("images");
                    JSONArray linksArray = gallery.getJSONArray("links");
                    JSONArray titleArray = gallery.getJSONArray("text_of_slider");
                    JSONArray colorArray = gallery.getJSONArray("color_of_text");
                    JSONArray sizeArray = gallery.getJSONArray("size_of_text");
                    // The five gallery arrays are parallel and indexed by i. An index missing from
                    // any of them throws inside the inner try, and only that banner is dropped.
                    // For example, with 3 images and 2 links, banners 0 and 1 are kept and banner
                    // 2 is skipped.
                    for (int i=0; i<imagesArray.length(); i++){
                        try {
                            // An empty image URL also skips the slot, so later banners keep their
                            // order but move up.
                            if (imagesArray.get(i).toString().length() > 0){
                                banners.add(new Address(
                                        imagesArray.get(i).toString(),
                                        linksArray.get(i).toString(),
                                        titleArray.get(i).toString(),
                                        colorArray.get(i).toString(),
                                        sizeArray.get(i).toString()));
                            }
                        } catch (Exception ignored) {}
                    }
                    // Set on each bind, so a reused holder always scrolls horizontally.
                    viewHolder.sliderRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    viewHolder.sliderRecycler.setAdapter(null);
                    viewHolder.sliderRecycler.setAdapter(new ImageRowAdapter(context, banners));
                } catch (Exception ignored) { }

            } else if (getItemViewType(position) == 1){
                try {
                    // Builds (image, link) pairs for the slider by the same parallel-array rules
                    // as the banner list. An element lacking a link is dropped, and so is an empty
                    // image URL.
                    SingleSliderViewHolder viewHolder = (SingleSliderViewHolder) holder;
                    List<KeyValue> keyValues = new ArrayList<>();
                    JSONObject gallery = jsonObject.getJSONObject("gallery");
                    JSONArray imagesArray = gallery.getJSONArray("images");
                    JSONArray linksArray = gallery.getJSONArray("links");
                    for (int i=0; i<imagesArray.length(); i++){
                        try {
                            if (imagesArray.get(i).toString().length() > 0){
                                keyValues.add(new KeyValue(imagesArray.get(i).toString(), linksArray.get(i).toString()));
                            }
                        } catch (Exception ignored) {}
                    }

                    // The slider height is half the screen width in pixels, a 2:1 frame. For
                    // example, a 1080 px wide screen gives a 540 px tall slider.
                    float deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
                    float height = deviceWidth / 2.0f;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
                    viewHolder.slider.setLayoutParams(params);

                    // An empty adapter is set first, then the real one.
                    viewHolder.slider.setSliderAdapter(new ImageSliderAdapter(context, new ArrayList<>()));
                    viewHolder.slider.setSliderAdapter(new ImageSliderAdapter(context, keyValues));
                } catch (Exception ignored) { }

            } else if (getItemViewType(position) == 3){
                try {
                    TwoImagesViewHolder viewHolder = (TwoImagesViewHolder) holder;

                    // One spinner is shared as the placeholder for both images. It is tinted with
                    // the stored primary colour, and an invalid colour there throws to the catch
                    // that leaves this row unfilled.
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                    circularProgressDrawable.setStrokeWidth(5);
                    circularProgressDrawable.setCenterRadius(30);
                    circularProgressDrawable.setColorFilter(Color.parseColor("#"+appPreferences.getPrimaryColor()), PorterDuff.Mode.SRC);
                    circularProgressDrawable.start();

                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // Card width is half of what remains after subtracting four 10 dp units from
                    // the screen width. Height is 5/6 of the width. For example, if General.dpToPx
                    // returns 30 for 10 on a 1080 px screen, width = (1080 − 120) / 2 = 480 and
                    // height = 480 × 0.8333… = 400.
                    double width = ((double) displayMetrics.widthPixels - 4.0 * (double) General.dpToPx(context, 10)) / 2.0;
                    viewHolder.imageOneCard.getLayoutParams().width = (int) width;
                    viewHolder.imageOneCard.getLayoutParams().height = (int) (width * 0.8333333333333334);

                    viewHolder.imageTwoCard.getLayoutParams().width = (int) width;
                    viewHolder.imageTwoCard.getLayoutParams().height = (int) (width * 0.8333333333333334);

                    try {
                        // "first_image" is expected to be a two-element array of [url, link]. A
                        // missing key, or fewer than two elements, throws and hides the card.
                        JSONArray firstImage = jsonObject.getJSONArray("first_image");
                        String url = firstImage.get(0).toString();
                        String link = firstImage.get(1).toString();
                        // Whitespace-only URLs count as empty. The card is hidden with INVISIBLE
                        // rather than GONE, so it keeps its space and the other card stays in its
                        // half.
                        if (url.trim().length() > 0){
                            viewHolder.imageOneCard.setVisibility(View.VISIBLE);
                            viewHolder.imageOne.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Glide is asked for the same pixel size as the card, with the spinner
                            // shown while the image loads.
                            RequestBuilder<Drawable> load = Glide.with(context).load(url);
                            RequestOptions options = new RequestOptions().override((int) width, (int) (width * 0.8333333333333334)).placeholder(circularProgressDrawable);
                            load.apply(options);
                            load.into(viewHolder.imageOne);
                            viewHolder.imageOneCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (link.length() > 0){
                                        // "sr_" links are opened by this app (one no screen takes does nothing),
                                        // other links by the default browser, the chooser when none is set,
                                        // or nothing when there is no browser
                                        if (!link.startsWith("http") && link.startsWith("sr_")){
                                            intent.setPackage("ir.talisa.sr.android");
                                            intent.setData(Uri.parse(link));
                                            if (intent.resolveActivity(context.getPackageManager()) != null)
                                                context.startActivity(intent);
                                        } else {
                                            // Resolves a bare https URI with MATCH_DEFAULT_ONLY to
                                            // find which activity handles web links by default. A
                                            // null result means no browser at all, and the click
                                            // then does nothing.
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                                            ResolveInfo defaultBrowserInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                                            if (defaultBrowserInfo == null)
                                                return;
                                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                            // When the resolved package is the system "android"
                                            // package, the code leaves the component unset, so the
                                            // plain view intent for the link is started as is.
                                            if (!defaultBrowserInfo.activityInfo.packageName.equals("android"))
                                                intent2.setComponent(new ComponentName(defaultBrowserInfo.activityInfo.applicationInfo.packageName, defaultBrowserInfo.activityInfo.name));
                                            context.startActivity(intent2);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Also reached via the catch below when the array is missing or too
                            // short.
                            viewHolder.imageOneCard.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e){viewHolder.imageOneCard.setVisibility(View.INVISIBLE);}

                    try {
                        // Same [url, link] layout, sizing, visibility rules and spinner as the
                        // first image, applied to the second card.
                        JSONArray secondImage = jsonObject.getJSONArray("second_image");
                        String url = secondImage.get(0).toString();
                        String link = secondImage.get(1).toString();
                        if (url.trim().length() > 0){
                            viewHolder.imageTwoCard.setVisibility(View.VISIBLE);
                            viewHolder.imageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
                            RequestBuilder<Drawable> load = Glide.with(context).load(url);
                            RequestOptions options = new RequestOptions().override((int) width, (int) (width * 0.8333333333333334)).placeholder(circularProgressDrawable);
                            load.apply(options);
                            load.into(viewHolder.imageTwo);
                            viewHolder.imageTwoCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (link.length() > 0){
                                        // Link routing is the same as for the first card: "sr_"
                                        // links go to this app's package, and other links go to
                                        // the default web handler.
                                        if (!link.startsWith("http") && link.startsWith("sr_")){
                                            intent.setPackage("ir.talisa.sr.android");
                                            intent.setData(Uri.parse(link));
                                            if (intent.resolveActivity(context.getPackageManager()) != null)
                                                context.startActivity(intent);
                                        } else {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                                            ResolveInfo defaultBrowserInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                                            if (defaultBrowserInfo == null)
                                                return;
                                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                            if (!defaultBrowserInfo.activityInfo.packageName.equals("android"))
                                                intent2.setComponent(new ComponentName(defaultBrowserInfo.activityInfo.applicationInfo.packageName, defaultBrowserInfo.activityInfo.name));
                                            context.startActivity(intent2);
                                        }
                                    }
                                }
                            });
                        } else {
                            viewHolder.imageTwoCard.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e){viewHolder.imageTwoCard.setVisibility(View.INVISIBLE);}
                } catch (Exception ignored) { }

            } else if (getItemViewType(position) == 6){
                LineViewHolder viewHolder = (LineViewHolder) holder;
                // Not inside an inner try. A missing "line_color" or an invalid colour ends
                // binding through the outer catch, and the line keeps whatever colour it had
                // before.
                String color = jsonObject.get("line_color").toString();

                viewHolder.lineView.setBackgroundColor(Color.parseColor("#"+color));

            } else if (getItemViewType(position) == 4){
                try {
                    BlogCategoryViewHolder viewHolder = (BlogCategoryViewHolder) holder;
                    // Depends on the header step above having run first. The "show all" link is
                    // visible exactly when the header title is shown.
                    if (holder.headerText.getVisibility() == View.GONE){
                        viewHolder.showAllText.setVisibility(View.GONE);
                    } else {
                        viewHolder.showAllText.setVisibility(View.VISIBLE);
                    }
                    List<Order> orders = new ArrayList<>();
                    // isWoo decides which extra fields each post must carry and is passed both to
                    // the list adapter and to the archive screen.
                    boolean isWoo = jsonObject.get("list_type").toString().equalsIgnoreCase("woocommerce");
                    JSONArray jsonArray = jsonObject.getJSONArray("posts");
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        try {
                            String title = object.get("title").toString();
                            String id = object.get("id").toString();
                            String dateStr = object.get("date").toString();
                            String normalDate = object.get("human_diff").toString();
                            String imageUrl = object.get("image").toString();
                            String type = object.get("post_type").toString();

                            String price = "", salePrice = "", special = null, inStock = null;
                            // When isWoo is set, a post missing "sale_price" or "regular_price" is
                            // dropped by the per-item catch. A post missing "special_offer" or
                            // "in_stock" is dropped by the continue. In the other case, price and
                            // salePrice stay empty and special and inStock stay null.
                            if (isWoo){
                                salePrice = object.get("sale_price").toString();
                                price = object.get("regular_price").toString();
                                try {
                                    special = object.get("special_offer").toString();
                                    inStock = object.get("in_stock").toString();
                                } catch (Exception ignored) { continue; }
                            }

                            // The date string is stored as the order's extra and the relative date
                            // separately, after construction, since the constructor does not take
                            // them.
                            try {
                                Order order = new Order(isWoo, id, title, imageUrl, type, null, price, salePrice, special, inStock);
                                order.setExtra(dateStr);
                                order.setRelativeDate(normalDate);
                                orders.add(order);
                            } catch (Exception ignored) { }

                        } catch (Exception ignored) {}
                    }
                    // The "show all" link uses the same title colour as the header, with black as
                    // the default when the key is absent.
                    String textColor = "000000";
                    try {
                        textColor = jsonObject.get("color_of_title").toString();
                    } catch (Exception ignored) {}
                    viewHolder.showAllText.setTextColor(Color.parseColor("#"+textColor));

                    // An effectively final copy of isWoo for use inside the click listener.
                    boolean finalIsWoo = isWoo;
                    viewHolder.showAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads the row's JSON at click time. Any missing key
                            // ("checked_terms", "post_type", "selected_taxonomy", "header_title")
                            // means nothing is started.
                            JSONArray checkedTerms = new JSONArray();
                            try {
                                checkedTerms = jsonObject.getJSONArray("checked_terms");
                                String postType = jsonObject.get("post_type").toString();
                                String slug = jsonObject.get("selected_taxonomy").toString();
                                final String headerText = jsonObject.get("header_title").toString();

                                String termsStr;
                                String[] termsArray = new String[checkedTerms.length()];
                                for (int i=0; i<checkedTerms.length(); i++) {
                                    termsArray[i] = checkedTerms.get(i).toString();
                                }

                                // Terms are joined with commas. For example, ["shoes", "bags"]
                                // becomes "shoes,bags", and an empty array gives "".
                                termsStr = StringUtils.join(termsArray, ",");

                                Intent intent = new Intent(context, ArchiveActivity.class);
                                intent.putExtra("term_slug", termsStr);
                                intent.putExtra("isWoo", finalIsWoo);
                                intent.putExtra("taxonomy", slug);
                                intent.putExtra("post_type", postType);
                                intent.putExtra("term_name", headerText);
                                context.startActivity(intent);
                            } catch (Exception ignored) {}
                        }
                    });

                    // A new adapter is built on every bind from the freshly parsed list. The
                    // horizontal layout manager is attached after the adapter, and both are set on
                    // each bind.
                    PostListAdapter adapter = new PostListAdapter(context, orders, isWoo);
                    viewHolder.blogCategoryRecycler.setAdapter(adapter);
                    viewHolder.blogCategoryRecycler.setItemViewCacheSize(20);
                    viewHolder.blogCategoryRecycler.setDrawingCacheEnabled(true);
                    viewHolder.blogCategoryRecycler.setHasFixedSize(true);
                    viewHolder.blogCategoryRecycler.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
                    viewHolder.blogCategoryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                } catch (Exception ignored) { }

            } else if (getItemViewType(position) == 5){
                try {
                    BlogCategoryViewHolder viewHolder = (BlogCategoryViewHolder) holder;
                    // Category rows never show the "show all" link, whatever the header state.
                    viewHolder.showAllText.setVisibility(View.GONE);
                    // Cleared up front so that an empty, "false" or missing taxonomy, or any
                    // missing key below, leaves the recycled list empty instead of showing another
                    // row's categories.
                    viewHolder.blogCategoryRecycler.setAdapter(null);
                    List<AttributeValue> attributeValues = new ArrayList<>();
                    boolean isWoo = jsonObject.get("list_type").toString().equalsIgnoreCase("woocommerce");
                    String design = jsonObject.get("item_design_style").toString();
                    String type = jsonObject.get("post_type").toString();
                    String slug = jsonObject.get("selected_taxonomy").toString();

                    // Both item colours are required. If either is missing, the outer catch skips
                    // the whole category list.
                    String itemTextColor = jsonObject.get("item_text_color").toString();
                    String itemBgColor = jsonObject.get("item_bg_color").toString();
                    try {
                        // Categories load only when "selected_taxonomy" is non-empty and is not
                        // the string "false". Otherwise the row stays empty.
                        if (slug.length() > 0){
                            if (!slug.equalsIgnoreCase("false")){
                                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    try {
                                        String id = item.get("id").toString();
                                        String name = item.get("title").toString();
                                        String termSlug = item.get("slug").toString();

                                        // The image is optional and defaults to an empty string. A
                                        // category lacking "id", "title" or "slug" is dropped.
                                        String imageUrl = "";
                                        try {
                                            imageUrl = item.get("image").toString();
                                        } catch (Exception ignored) {}
                                        attributeValues.add(new AttributeValue(termSlug, id, name, imageUrl));
                                    } catch (Exception ignored) {}
                                }

                                // Passes the row's post type, taxonomy, isWoo flag, design style
                                // and item colours on to CategoryAdapter along with the list.
                                CategoryAdapter adapter = new CategoryAdapter(context, attributeValues, type, slug, isWoo, design, itemTextColor, itemBgColor);
                                viewHolder.blogCategoryRecycler.setAdapter(adapter);
                                viewHolder.blogCategoryRecycler.setItemViewCacheSize(20);
                                viewHolder.blogCategoryRecycler.setDrawingCacheEnabled(true);
                                viewHolder.blogCategoryRecycler.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
                                viewHolder.blogCategoryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            }
                        }
                    } catch (Exception ignored){}
                } catch (Exception ignored) { }
            } else if (getItemViewType(position) == 7){
                try {
                    ContactViewHolder viewHolder = (ContactViewHolder) holder;

                    // The description is rendered as HTML with HtmlImageGetter for embedded
                    // images. The movement method lets its links respond to taps.
                    viewHolder.descriptionText.setText(Html.fromHtml(jsonObject.get("description").toString(), new HtmlImageGetter(viewHolder.descriptionText, context), null));
                    viewHolder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

                    String logo = jsonObject.get("logo_image_contact").toString();
                    String phone = jsonObject.get("phone").toString();
                    String address = jsonObject.get("address").toString();
                    String email = jsonObject.get("email").toString();
                    String contactBgColor = jsonObject.get("background_color").toString();
                    String textColor = jsonObject.get("text_color").toString();
                    String iconsColor = jsonObject.get("icons_color").toString();

                    // Links in the description take the icon colour rather than the text colour.
                    viewHolder.descriptionText.setLinkTextColor(Color.parseColor("#"+iconsColor));

                    // Phone, email and address each appear only when their string is non-empty.
                    // Each layout is set back to VISIBLE so a recycled card that hid it shows it
                    // again.
                    if (phone.length() > 0){
                        viewHolder.phoneLayout.setVisibility(View.VISIBLE);
                        viewHolder.phoneText.setText(phone);
                        viewHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the dialer with the number filled in, using a "tel" URI
                                // built from the raw phone string.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                                context.startActivity(intent);
                            }
                        });
                        try {
                            viewHolder.phoneText.setTextColor(Color.parseColor("#"+textColor));
                        } catch (Exception e){viewHolder.phoneText.setTextColor(Color.WHITE);}
                        try {
                            viewHolder.phoneIcon.setColorFilter(Color.parseColor("#"+iconsColor));
                        } catch (Exception e){viewHolder.phoneIcon.setColorFilter(Color.WHITE);}
                    } else {
                        viewHolder.phoneLayout.setVisibility(View.GONE);
                    }

                    if (email.length() > 0){
                        viewHolder.emailLayout.setVisibility(View.VISIBLE);
                        viewHolder.emailText.setText(email);
                        viewHolder.emailLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_SENDTO with a bare "mailto:" URI limits the choice to
                                // email apps. The recipient goes in EXTRA_EMAIL and the app name
                                // in the subject.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                String[] to = {email};
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, to);
                                intent.putExtra(Intent.EXTRA_SUBJECT, appPreferences.getAppName());
                                // Without a matching app, a toast is shown rather than starting an
                                // activity that could not be resolved.
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_using)));
                                }else{
                                    Toast.makeText(context, context.getString(R.string.email_application_not_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        try {
                            viewHolder.emailText.setTextColor(Color.parseColor("#"+textColor));
                        } catch (Exception e){viewHolder.emailText.setTextColor(Color.WHITE);}
                        try {
                            viewHolder.emailIcon.setColorFilter(Color.parseColor("#"+iconsColor));
                        } catch (Exception e){viewHolder.emailIcon.setColorFilter(Color.WHITE);}
                    } else {
                        viewHolder.emailLayout.setVisibility(View.GONE);
                    }

                    if (address.length() > 0){
                        viewHolder.addressLayout.setVisibility(View.VISIBLE);
                        viewHolder.addressText.setText(address);
                        // Unlike the phone and email lines, an invalid colour here leaves the
                        // address text and icon at their previous colours instead of white.
                        try {
                            viewHolder.addressText.setTextColor(Color.parseColor("#"+textColor));
                        } catch (Exception ignored) {}
                        try {
                            viewHolder.addressIcon.setColorFilter(Color.parseColor("#"+iconsColor));
                        } catch (Exception ignored) {}
                    } else {
                        viewHolder.addressLayout.setVisibility(View.GONE);
                    }

                    // Logo loading has no placeholder or size override, and an empty string hides
                    // the logo block.
                    if (logo.length() > 0){
                        viewHolder.logoLayout.setVisibility(View.VISIBLE);
                        Glide.with(context).load(logo).into(viewHolder.logoImage);
                    } else {
                        viewHolder.logoLayout.setVisibility(View.GONE);
                    }


                    // These two parses have no fallback. An invalid background or text colour
                    // jumps to the catch below, skipping justification of the description.
                    viewHolder.insideCard.setCardBackgroundColor(Color.parseColor("#"+contactBgColor));
                    viewHolder.descriptionText.setTextColor(Color.parseColor("#"+textColor));

                    // Runs last, after the description's text and colour are set.
                    TextJustifier.justifyText(context, viewHolder.descriptionText);

                } catch (Exception e) { e.printStackTrace(); }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps "item_type" to codes: "recycler_slider" 2, "single_slider" 1, "two_images" 3, "line" 6,
     * "blog_list" 4, "blog_category" 5 and "contact_us" 7. Matching ignores case.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            // "item_type" is read again for every comparison. A missing key throws on the first
            // one and falls to the catch.
            if (jsonObject.get("item_type").toString().equalsIgnoreCase("recycler_slider")){
                return 2;
            } else if (jsonObject.get("item_type").toString().equalsIgnoreCase("single_slider")){
                return 1;
            } else if (jsonObject.get("item_type").toString().equalsIgnoreCase("two_images")) {
                return 3;
            } else if (jsonObject.get("item_type").toString().equalsIgnoreCase("line")) {
                return 6;
            } else if (jsonObject.get("item_type").toString().equalsIgnoreCase("blog_list")) {
                return 4;
            } else if (jsonObject.get("item_type").toString().equalsIgnoreCase("blog_category")) {
                return 5;
            } else if (jsonObject.get("item_type").toString().equalsIgnoreCase("contact_us")) {
                return 7;
            }
            // Unknown types and unreadable rows both become 6, so they render as a line row
            // instead of failing to bind.
            return 6;
        }catch (Exception e){ }
        return 6;
    }
}
