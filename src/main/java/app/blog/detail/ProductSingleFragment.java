/*
 * Builds a product detail screen from one product JSON object and wires its buttons to other
 * screens. onCreateView picks one of two layouts from the shop style setting and caches its views
 * in fields. The host then calls bindProduct, which needs those fields and a SingleActivity host,
 * and fills each section in its own try block, so one bad or missing key usually blanks only that
 * section. When a fullscreen switch is clicked, that video's ExoPlayer is kept in the player
 * field. onActivityResult later seeks and resumes only that stored player.
 */
package app.blog.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.activity.ActivityVariation;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.activity.CommentsActivity;
import com.sytelor.app.soorin.activity.FullScreenVideoExoplayer;
import com.sytelor.app.soorin.activity.LoginActivity;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.AudioRowPlayer;
import com.sytelor.app.soorin.utils.StreamPlayerFactory;
import com.sytelor.app.soorin.utils.HtmlImageGetter;
import com.sytelor.app.soorin.utils.PriceFormatter;
import com.sytelor.app.soorin.utils.TextJustifier;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import app.adapter.ImageSliderAdapter;
import app.adapter.PostListAdapter;
import app.adapter.TagAdapter;
import app.model.Order;
import app.model.TagItem;
import text.util.NumberConverter;
import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. The layout is picked from the shop style setting, then bindProduct fills
 * it from one product JSON object. Video players that go fullscreen report their position back
 * through onActivityResult(int, int, Intent).
 */
public class ProductSingleFragment extends Fragment {
    SliderView slider;
    TextView titleTv;
    TextView descTv;
    TextView salePriceTv;
    TextView regularPriceTv;
    TextView cartBtnTv;
    TextView discountPercentTv;
    TextView vendorNameTv;
    TextView showVendorTv;
    LinearLayout relatedLl;
    LinearLayout shortDescriptionLl;
    LinearLayout specialOfferLl;
    LinearLayout vendorLl;
    CardView addToCartCard;
    RecyclerView tagRecycler;
    RecyclerView relatedRecycler;
    /**
     * Checked for null before each use, since findViewById returns null when the inflated layout
     * has no view with that id.
     */
    LinearLayout buyLl;
    CardView card_text_settings;
    CardView attrCard;
    CardView commentCard;
    ImageView shareBtn;
    LinearLayout audioVideoLl;
    /**
     * Left-side accent bars next to the vendor and related headings, tinted with the primary color
     * in onActivityCreated.
     */
    View viewSideVendor;
    View viewSideRelatedText;
    /**
     * Set in onCreateView and read afterwards by bindProduct and its click listeners, so
     * bindProduct must not run before the view is created.
     */
    AppPreferences settings;
    /**
     * The inline player whose fullscreen switch was clicked most recently. It stays null until a
     * switch is clicked, so a result arriving before that is ignored.
     */
    ExoPlayer player=null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStateInstance) {

        // Fetched before inflating because the layout choice below depends on the shop style
        // value.
        settings=AppPreferences.getInstance(getActivity());
        View view;
        // The match ignores case, so "STYLE_TWO" also picks the second layout. Any other value
        // falls back to product_single_fragment.
        if(settings.getSingleShop().equalsIgnoreCase("style_two")) view=inflater.inflate(R.layout.product_single_fragment_second, container, false);
        else view=inflater.inflate(R.layout.product_single_fragment, container, false);
        slider = view.findViewById(R.id.slider);
        viewSideRelatedText=view.findViewById(R.id.view_side_related_text);
        viewSideVendor=view.findViewById(R.id.view_side_vendor);
        shareBtn=view.findViewById(R.id.share_btn);
        titleTv=view.findViewById(R.id.product_title_tv);
        specialOfferLl =view.findViewById(R.id.special_offer_ll);
        TextView specialOfferTv=view.findViewById(R.id.special_offer_tv);
        discountPercentTv=view.findViewById(R.id.discount_percent_tv);
        attrCard=view.findViewById(R.id.attr_card);
        commentCard=view.findViewById(R.id.comment_card);
        descTv=view.findViewById(R.id.desc_tv);
        TextView shortDescTv=view.findViewById(R.id.short_desc_tv);
        shortDescriptionLl =view.findViewById(R.id.short_description_ll);
        addToCartCard=view.findViewById(R.id.add_to_cart_card);
        salePriceTv=view.findViewById(R.id.sale_price_tv);
        regularPriceTv=view.findViewById(R.id.regular_price_tv);
        tagRecycler=view.findViewById(R.id.tag_recycler);
        relatedRecycler=view.findViewById(R.id.related_recycler);
        cartBtnTv=view.findViewById(R.id.cart_btn_tv);
        relatedLl=view.findViewById(R.id.relatedLL);
        audioVideoLl =view.findViewById(R.id.audioVideoLL);
        vendorLl=view.findViewById(R.id.vendor_ll);
        vendorNameTv=view.findViewById(R.id.vendor_name_tv);
        showVendorTv=view.findViewById(R.id.show_vendor_tv);
        buyLl=view.findViewById(R.id.buy_ll);
        card_text_settings=view.findViewById(R.id.card_text_settings);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored color has no leading hash, so "FF5722" becomes "#FF5722" for
        // Color.parseColor. Both bars get the same color.
        viewSideRelatedText.setBackgroundColor(Color.parseColor("#"+settings.getPrimaryColor()));
        viewSideVendor.setBackgroundColor(Color.parseColor("#"+settings.getPrimaryColor()));
        // The click is passed to the host, cast to SingleActivity, which owns the text-settings
        // dialog.
        card_text_settings.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((SingleActivity)getActivity()).showTextSettingsDialog();
            }
        });
    }

    /**
     * Binds every section of the detail screen from one product object and resets the host's media
     * player lists first. The outer catch handles only JSONException, so a missing key read
     * outside an inner try stops all the sections after it.
     */
    public void bindProduct(final JSONObject product){
        // bind item
        try {
            ((SingleActivity)getActivity()).mediaPlayers=new ArrayList<>();
            ((SingleActivity)getActivity()).players=new ArrayList<>();

            // id, title, post_type and is_variable are required: a missing key throws to the outer
            // catch before anything is shown. A JSON null becomes the text "null", because
            // JSONObject.NULL.toString() returns it.
            final String id=product.get("id").toString();
            final String title=product.get("title").toString();
            final String post_type=product.get("post_type").toString();
            final String is_variable=product.get("is_variable").toString();
            titleTv.setText(NumberConverter.convertDigits(title));
            // Title and description share this size, which is the user's font step plus 14. For
            // example, a setting of 2 gives 16 dip.
            float  size = (settings.getCurrentFontSize())+14;
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
            try{
                descTv.setVisibility(View.VISIBLE);
                // Newlines become line breaks, while carriage returns and tabs are dropped.
                // "a\r\nb" becomes "a<br />b".
                String html=product.get("content").toString().replace("\n", "<br />").replace("\r", "").replace("\t", "");
                html=NumberConverter.convertDigits(html);
                // replaceAll takes a regex, but none of these patterns has a special character, so
                // each acts as a plain text replacement.
                html=html.replaceAll("<br />","<br/>");
                // Each pass scans once from left to right, so four breaks in a row become two here
                // and one on the next line.
                html=html.replaceAll("<br/><br/>","<br/>");
                html=html.replaceAll("<br/><br/>","<br/>");
                // Paragraph and div tags are removed without adding breaks, so their text runs on
                // inline.
                html=html.replaceAll("<p>","");
                html=html.replaceAll("<div>","");
                html=html.replaceAll("</p>","");
                html=html.replaceAll("</div>","");
                // Catches breaks that became adjacent only after the tags were removed.
                // "<br/></p><br/>" turned into "<br/><br/>" at the step above and is collapsed
                // here.
                html=html.replaceAll("<br/><br/>","<br/>");
                // Runs last so that a break sitting right before an image is removed after all the
                // collapsing is done.
                html=html.replaceAll("<br/><img","<img");

                // HtmlImageGetter loads the sources of img tags for this TextView. No tag handler
                // is passed, so tags Html does not know are ignored.
                descTv.setText(Html.fromHtml(html, new HtmlImageGetter(descTv, getActivity()), null));
                // Makes anchor links in the description clickable.
                descTv.setMovementMethod(LinkMovementMethod.getInstance());
                descTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
                // Applied after the text and size are set.
                TextJustifier.justifyText(getActivity(),descTv);
            }
            catch (Exception e){
                // INVISIBLE rather than GONE, so a missing or unparsable content field still keeps
                // the description's space.
                descTv.setVisibility(View.INVISIBLE);
            }
            // Read outside any inner try, so a product without short_content ends bindProduct
            // here.
            String shortDesc=product.get("short_content").toString();
            if(shortDesc.trim().length()==0)  shortDescriptionLl.setVisibility(View.GONE);
            else {
                shortDescriptionLl.setVisibility(View.GONE);
            }

            // Also read outside any inner try. The later checks compare it to "true" without
            // regard to case.
            final String special_offer=product.get("special_offer").toString();

            try {
                String regularPrice=product.get("regular_price").toString();
                if(special_offer.equalsIgnoreCase("true")) {
                    String salePrice=product.get("sale_price").toString();
                    salePriceTv.setText(PriceFormatter.format(salePrice)+" "+settings.getCurrency());
                    regularPriceTv.setText(PriceFormatter.format(regularPrice)+" "+settings.getCurrency());
                    // OR-ing the flag adds strike-through while keeping the paint flags already
                    // set.
                    regularPriceTv.setPaintFlags(regularPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    try {
                        double r = Double.parseDouble(regularPrice);
                        double s = Double.parseDouble(salePrice);
                        // The discount is truncated toward zero. A regular price of 200000 and a
                        // sale price of 150000 give 100-75 = 25, shown as "25%". 100000 and 66666
                        // give 33.334, shown as 33.
                        int discountPercent = (int) (100 - ((s / r) * 100));
                        discountPercentTv.setText(discountPercent + "%");
                    } catch (Exception e) {
                        // A price that does not parse as a number, such as an empty string, leaves
                        // only the percent sign.
                        discountPercentTv.setText("%");
                    }
                }
                else{
                    // With no offer, the regular price goes in the main price field and the
                    // struck-through field is removed.
                    salePriceTv.setText(PriceFormatter.format(regularPrice)+" "+settings.getCurrency());
                    regularPriceTv.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                // Reached when regular_price is missing, or when sale_price is missing on an
                // offer. The price area is then blanked.
                salePriceTv.setText("");
                regularPriceTv.setVisibility(View.GONE);
            }

            try {
                if(special_offer.equalsIgnoreCase("true")) specialOfferLl.setVisibility(View.VISIBLE);
                else specialOfferLl.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            try {
                // The button is shown first and hidden again only if the link key is missing. The
                // shared text is the title, a space, a newline and the link.
                shareBtn.setVisibility(View.VISIBLE);
                final String link=product.get("link").toString();

                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " "+"\n"+link);
                        getActivity().startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                    }
                });
            } catch (Exception e) {
                shareBtn.setVisibility(View.GONE);
            }


            try {
                String is_virtual=product.get("is_virtual").toString();
                String is_downloadable=product.get("is_downloadable").toString();
            }
            catch (Exception e){
            }

            try {
                // audio_gallery is an object keyed by id and walked through names(). Each entry
                // gives guid as the source and post_title as the label. An empty array or a
                // missing key throws, which is caught and printed, and no rows are added.
                JSONObject audioObject=product.getJSONObject("audio_gallery");
                if(audioObject.length()>0){
                    for(int i=0;i<audioObject.length();i++){
                        JSONObject item=audioObject.getJSONObject(audioObject.names().get(i).toString());

                        String guid=item.get("guid").toString();
                        String audioTitle=item.get("post_title").toString();

                        // Each row's MediaPlayer goes into the host's mediaPlayers list, which was
                        // replaced with an empty list at the start of this method.
                        AudioRowPlayer ap=new AudioRowPlayer(getActivity(),guid,audioTitle);
                        View v=ap.createView();
                        audioVideoLl.addView(v);
                        ((SingleActivity)getActivity()).mediaPlayers.add(ap.mediaPlayer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A plain array of audio URLs shown with empty titles. A failing entry stops the
                // loop, but rows added before it stay on screen.
                JSONArray audioArray=product.getJSONArray("audio_gallery_extra");
                for(int i=0;i<audioArray.length();i++){
                    String audio=audioArray.get(i).toString();
                    AudioRowPlayer ap=new AudioRowPlayer(getActivity(),audio,"");
                    View v=ap.createView();
                    audioVideoLl.addView(v);
                    ((SingleActivity)getActivity()).mediaPlayers.add(ap.mediaPlayer);
                }
            } catch (Exception e) {
            }

            try {
                // Screen width in pixels, used to give each video a height of 65 percent of the
                // width. A width of 1080 gives 702 px.
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int displayWidth = metrics.widthPixels;

                JSONObject videoObject=product.getJSONObject("video_gallery");
                if(videoObject.length()>0){
                    for(int i=0;i<videoObject.length();i++){
                        JSONObject item=videoObject.getJSONObject(videoObject.names().get(i).toString());

                        String postTitle=item.get("post_title").toString();
                        final String url=item.get("guid").toString();

                        // Each video gets its own ExoPlayer, which is added to the host's players
                        // list once its container is attached.
                        final ExoPlayer player = new StreamPlayerFactory().createPlayer(getActivity(),url);

                        final PlayerView playerView = new PlayerView(getActivity());

                        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Margins here are in pixels, not dip.
                        lp.setMargins(0, 10, 0, 10);
                        lp.height=(int)(displayWidth*.65);
                        playerView.setLayoutParams(lp);
                        playerView.setPlayer(player);

                        playerView.showController();


                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Inflated with no parent, so the container is attached only by the
                        // addView call further down.
                        final View container = inflater.inflate(R.layout.video_player_container, null ,false);
                        TextView videoTitle=container.findViewById(R.id.video_title);
                        videoTitle.setText(postTitle);
                        LinearLayout llContainer=container.findViewById(R.id.videoPlayerContainerLL);
                        llContainer.addView(playerView);

                        final View fmSwitch=container.findViewById(R.id.switch_fullscreen);
                        fmSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // Counts as playing only when play-when-ready is on and the state
                                // is READY. A player that is still buffering is handed over as
                                // paused.
                                boolean isPlaying=false;
                                // 3: player is ready
                                if(player.getPlayWhenReady() && player.getPlaybackState()==Player.STATE_READY) {
                                    isPlaying=true;
                                }
                                // Pauses the inline player before the fullscreen screen takes over
                                // the same position.
                                player.setPlayWhenReady(false);


                                // Only one player is remembered. Opening fullscreen from another
                                // video replaces it, and the result is applied to the last one
                                // clicked.
                                ProductSingleFragment.this.player=player;
                                Intent sIntent=new Intent(getActivity(),FullScreenVideoExoplayer.class);
                                sIntent.putExtra("url",""+url);
                                // ExoPlayer positions are in milliseconds, and onActivityResult
                                // reads the same "seek" and "isPlaying" keys back.
                                sIntent.putExtra("seek",player.getCurrentPosition());
                                sIntent.putExtra("isPlaying",isPlaying);
                                // Request code 12 is the one onActivityResult(int, int, Intent) matches when
                                // fullscreen returns.
                                startActivityForResult(sIntent, 12);

                            }
                        });

                        audioVideoLl.addView(container);
                        ((SingleActivity)getActivity()).players.add(player);
                    }
                }
            } catch (Exception e) {
            }

            try {
                DisplayMetrics metrics1 = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics1);
                int displayWidth = metrics1.widthPixels;

                // Videos listed by URL alone get an empty title but the same player setup and
                // fullscreen handling as the gallery videos above.
                JSONArray videoArray=product.getJSONArray("video_gallery_extra");
                for(int i=0;i<videoArray.length();i++){
                    final String url=videoArray.get(i).toString();
                    final ExoPlayer player = new StreamPlayerFactory().createPlayer(getActivity(),url);

                    PlayerView playerView = new PlayerView(getActivity());
                    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 10, 0, 10);
                    lp.height=(int)(displayWidth*.65);
                    playerView.setLayoutParams(lp);
                    playerView.setPlayer(player);

                    playerView.showController();


                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    final  View container = inflater.inflate(R.layout.video_player_container, null ,false);
                    TextView videoTitle=container.findViewById(R.id.video_title);
                    videoTitle.setText("");
                    LinearLayout llContainer=container.findViewById(R.id.videoPlayerContainerLL);
                    llContainer.addView(playerView);

                    final View fmSwitch=container.findViewById(R.id.switch_fullscreen);
                    fmSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            boolean isPlaying=false;
                            // 3: player is ready
                            if(player.getPlayWhenReady() && player.getPlaybackState()==Player.STATE_READY) {
                                isPlaying=true;
                            }
                            player.setPlayWhenReady(false);


                            ProductSingleFragment.this.player=player;
                            Intent sIntent=new Intent(getActivity(),FullScreenVideoExoplayer.class);
                            sIntent.putExtra("url",""+url);
                            sIntent.putExtra("seek",player.getCurrentPosition());
                            sIntent.putExtra("isPlaying",isPlaying);
                            // Uses the same request code as the gallery videos, so
                            // onActivityResult treats both kinds alike.
                            startActivityForResult(sIntent, 12);

                        }
                    });
                    audioVideoLl.addView(container);
                    ((SingleActivity)getActivity()).players.add(player);

                }
            } catch (Exception e) {
            }

            try {
                // Each tag's slug is passed to TagItem as its taxonomy argument, together with the
                // product's post_type.
                List<TagItem>tagItemList=new ArrayList<>();
                JSONArray tagArray=product.getJSONArray("product_tags");
                // The adapter is attached only when there is at least one tag. A bad entry throws
                // before this attach, so none of the tags are shown.
                if(tagArray.length()>0) {
                    for(int i=0;i<tagArray.length();i++){
                        JSONObject tagObject=tagArray.getJSONObject(i);
                        String tagName=tagObject.get("name").toString();
                        String taxonomy=tagObject.get("slug").toString();
                        String tagId=tagObject.get("id").toString();
                        TagItem tagItem=new TagItem(tagName,taxonomy,tagId,post_type,true);
                        tagItemList.add(tagItem);
                    }

                    // Tags scroll horizontally in a single row.
                    tagRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
                    tagRecycler.setAdapter(new TagAdapter(getActivity(),tagItemList));
                }
            } catch (Exception e) {
            }

            try {
                // Runs after the price section and overrides it. An out-of-stock product shows a
                // red, disabled button with the unavailable text and blank prices.
                String inStock=product.get("in_stock").toString();
                if(inStock.equalsIgnoreCase("false")){
                    addToCartCard.setCardBackgroundColor(getResources().getColor(R.color.smooth_red));
                    cartBtnTv.setText(getString(R.string.doesnt_available));
                    addToCartCard.setClickable(false);
                    addToCartCard.setEnabled(false);
                    salePriceTv.setText("");
                    regularPriceTv.setText("");
                }
                else {
                    try {
                        // An empty regular price means the product can't be bought: the button
                        // becomes invisible and the buy row, if present, is hidden.
                        String a=product.get("regular_price").toString();
                        if(a.equalsIgnoreCase("")) {
                            addToCartCard.setVisibility(View.INVISIBLE);
                            salePriceTv.setText("");
                            regularPriceTv.setText("");
                            addToCartCard.setClickable(false);
                            addToCartCard.setEnabled(false);
                            if(buyLl!=null) buyLl.setVisibility(View.GONE);
                        }
                        else{
                            addToCartCard.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    boolean guest=false;
                                    // The flag is set when guest checkout is "yes" or the user is
                                    // logged in. Otherwise a toast is shown, LoginActivity is
                                    // opened and nothing is added.
                                    if(settings.getGuestCheckout().equalsIgnoreCase("yes") || settings.isLogged()) {
                                        guest=true;
                                    }
                                    else {
                                        Toast.makeText(getActivity(),R.string.you_should_login_first,Toast.LENGTH_SHORT).show();
                                        Intent sIntent = new Intent(getActivity(),LoginActivity.class);
                                        startActivity(sIntent);
                                    }
                                    if(guest){
                                        try {
                                            // Read when the button is clicked. A missing image key
                                            // is printed by the catch and nothing opens.
                                            String image=product.get("image").toString();

                                            // This comparison is exact and case-sensitive, unlike
                                            // the special_offer checks.
                                            if(is_variable.equals("true")){
                                                try {
                                                    JSONArray variationArray=product.getJSONArray("variation_array");
                                                    // Variable products go to ActivityVariation with the
                                                    // variation array as a JSON string. An empty array
                                                    // instead disables the button and hides the prices
                                                    // at click time.
                                                    if(variationArray.length()>0) {
                                                        Intent sIntent = new Intent(getActivity(),ActivityVariation.class);
                                                        sIntent.putExtra("itemId",id);
                                                        sIntent.putExtra("variation",variationArray.toString());
                                                        sIntent.putExtra("image",image);
                                                        sIntent.putExtra("title",title);
                                                        startActivity(sIntent);
                                                    }
                                                    else{
                                                        addToCartCard.setVisibility(View.INVISIBLE);
                                                        salePriceTv.setText("");
                                                        regularPriceTv.setText("");
                                                        addToCartCard.setClickable(false);
                                                        addToCartCard.setEnabled(false);
                                                        if(buyLl!=null) buyLl.setVisibility(View.GONE);
                                                    }
                                                } catch (Exception e) {
                                                }

                                            }
                                            else{
                                                String regularPrice=product.get("regular_price").toString();
                                                String salePrice;
                                                // The cart entry keeps both prices. Without an
                                                // offer, the sale price equals the regular price.
                                                if(special_offer.equalsIgnoreCase("true")) salePrice=product.get("sale_price").toString();
                                                else salePrice=regularPrice;
                                                AppPreferences settings=AppPreferences.getInstance(getActivity());
                                                // A product already in the cart has its count raised
                                                // by one. Otherwise it is added with quantity 1. The
                                                // cart screen opens in both cases.
                                                if(settings.isInCart(id,null)) settings.addToCartCount(id,1,null);
                                                else settings.addToCart(id,title,image,regularPrice,salePrice, 1,null,null);
                                                Intent sIntent = new Intent(getActivity(),ActivityCart.class);
                                                startActivity(sIntent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e){
                    }

                    try {
                        // All three keys are read before the check, so a missing key skips
                        // external handling entirely.
                        String is_external=product.get("is_external").toString();
                        final String external_btn=product.get("external_btn").toString();
                        final String external_url=product.get("external_url").toString();
                        // This runs after the cart setup, so an external product's button is shown
                        // again, relabelled, and given a listener that replaces the cart one, even
                        // when its regular price was empty.
                        if(is_external.equalsIgnoreCase("true")) {
                            addToCartCard.setVisibility(View.VISIBLE);
                            cartBtnTv.setText(external_btn);
                            addToCartCard.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    Intent sIntent=new Intent(Intent.ACTION_VIEW);
                                    // Opens the external URL with whatever app handles ACTION_VIEW
                                    // for it.
                                    sIntent.setData(Uri.parse(external_url));
                                    startActivity(sIntent);
                                }
                            });
                        }
                    }
                    catch (Exception e){
                    }
                }
            } catch (Exception e) {
            }

            try {
                final String final_title=title;
                // A missing rating key throws before the listener is set. The card then keeps its
                // layout visibility but does nothing when clicked.
                if(product.get("comments_open").toString().equalsIgnoreCase("yes")) {
                    final String ratingCount=product.get("rating_count").toString();
                    final String averageRating=product.get("average_rating").toString();
                    final String ratingOpen=product.get("rating_open").toString();
                    final String ratingRequired=product.get("rating_required").toString();
                    commentCard.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            Intent sIntent=new Intent(getActivity(),CommentsActivity.class);
                            sIntent.putExtra("title",final_title);
                            sIntent.putExtra("average",averageRating);
                            sIntent.putExtra("rating_count",ratingCount);
                            sIntent.putExtra("postId",id);
                            sIntent.putExtra("post_type",post_type);
                            sIntent.putExtra("rating_open",ratingOpen);
                            sIntent.putExtra("rating_required",ratingRequired);
                            // isWoo marks the comments screen as opened for a product.
                            sIntent.putExtra("isWoo",true);
                            startActivity(sIntent);
                        }
                    });
                }
                else commentCard.setVisibility(View.GONE);
            }
            catch (Exception e){
            }

            //attrCard
            try {
                // A missing attributes key leaves the card as the layout had it, with no click
                // listener.
                final JSONArray attributes=product.getJSONArray("attributes");
                if(attributes.length()==0){
                    attrCard.setVisibility(View.GONE);
                }
                else{
                    attrCard.setVisibility(View.VISIBLE);
                    final String attrTitle=title;
                    attrCard.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {


                            // The attributes are passed as a JSON string together with the product
                            // title.
                            Fragment fragment=new AttributesFragment();
                            Bundle args=new Bundle();
                            args.putString("title",attrTitle);
                            args.putString("attrs",attributes.toString());
                            fragment.setArguments(args);

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Uses add, not replace, so the attributes fragment is placed over
                            // whatever is already in the container, under the tag ATTR_FRAGMENT.
                            transaction.add(R.id.fragmant_container, fragment, "ATTR_FRAGMENT");
                            transaction.commit();

                        }
                    });
                }
            } catch (Exception e) {
            }

            try {
                String image=product.get("image").toString();
                // With no image ("false" or empty), the slider gets a single empty-string page and
                // no gallery, so it shows one placeholder slide.
                if(image.equalsIgnoreCase("false") || image.equalsIgnoreCase("")){
                    List<String> images=new ArrayList<>();
                    images.add("");
                    SliderViewAdapter adapter = new ImageSliderAdapter(getActivity(),images,null,"");
                    slider.setSliderAdapter(adapter);
                }
                else {
                    // The main image comes first, then each gallery entry's url. A missing gallery
                    // key skips both the adapter and the height change below.
                    JSONArray gallery=product.getJSONArray("gallery");
                    List<String> images=new ArrayList<>();
                    images.add(image);
                    if(gallery.length()>0){

                        for(int i=0;i<gallery.length();i++){
                            JSONObject image_item=gallery.getJSONObject(i);
                            String image_path=image_item.get("url").toString();
                            images.add(image_path);
                        }
                    }
                    SliderViewAdapter adapter = new ImageSliderAdapter(getActivity(),images,gallery,image);
                    slider.setSliderAdapter(adapter);
                }

                // The slider is half the screen width plus 100 px tall. A width of 1080 gives 640
                // px.
                float size2 = getResources().getDisplayMetrics().widthPixels/2f;
                slider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int)size2)+100));
            } catch (Exception e) {
            }

            // bind related
            try {
                // Every related post must have all ten keys. One missing key sends control to the
                // catch, which hides the whole related section.
                JSONArray post_list=product.getJSONArray("related");
                if(post_list.length()==0){
                    relatedLl.setVisibility(View.GONE);
                }
                else {
                    List<Order> related=new ArrayList<>();
                    for(int i=0;i<post_list.length();i++){
                        JSONObject post=post_list.getJSONObject(i);
                        String title1 =post.get("title").toString();
                        String post_id=post.get("id").toString();
                        String date=post.get("date").toString();
                        String humanDiff=post.get("human_diff").toString();
                        String image1=post.get("image").toString();
                        String post_type1=post.get("post_type").toString();
                        String salePrice=post.get("sale_price").toString();
                        String regularPrice=post.get("regular_price").toString();
                        String inStock=post.get("in_stock").toString();
                        String specialOffer=post.get("special_offer").toString();
                        // Each related item is built as an Order from the post's id, title, image,
                        // type, prices, offer flag and stock. The date is stored as extra data and
                        // human_diff as the relative date.
                        Order order=new Order(true,post_id,title1,image1,post_type1,null,regularPrice,salePrice,specialOffer,inStock);
                        order.setExtra(date);
                        order.setRelativeDate(humanDiff);
                        related.add(order);
                    }
                    relatedLl.setVisibility(View.VISIBLE);
                    // The old adapter is detached before a new layout manager and adapter are set.
                    relatedRecycler.setAdapter(null);
                    relatedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
                    relatedRecycler.setAdapter(new PostListAdapter(getActivity(),related,true));
                }
            } catch (Exception e) {
                relatedLl.setVisibility(View.GONE);
            }

            try {
                // isNull is true both for a missing key and for a JSON null, and either one hides
                // the vendor row.
                if(!product.isNull("dokan_vendor")){
                    JSONObject dokan_vendor=product.getJSONObject("dokan_vendor");
                    final String archive_title=dokan_vendor.get("store_name").toString();
                    // The vendor id comes from the product itself, not from the dokan_vendor
                    // object, and is sent as author_id.
                    final String vendor_id=product.get("vendor_id").toString();
                    final String final_post_type=post_type;
                    showVendorTv.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Intent sIntent=new Intent(getActivity(), ArchiveActivity.class);
                            sIntent.putExtra("post_type",final_post_type);
                            sIntent.putExtra("isWoo",true);
                            // The archive is filtered by author only: the term slug is empty and
                            // the taxonomy is fixed to product_cat.
                            sIntent.putExtra("term_slug","");
                            sIntent.putExtra("term_name",getString(R.string.show_vendor_archive));
                            sIntent.putExtra("taxonomy","product_cat");
                            sIntent.putExtra("author_id",""+vendor_id);
                            startActivity(sIntent);
                        }
                    });
                    vendorLl.setVisibility(View.VISIBLE);
                    vendorNameTv.setText(archive_title);
                }
                else vendorLl.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } catch (JSONException e) {
            // Only JSONExceptions from the unguarded reads reach here. Sections bound before the
            // failure keep their content.
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // resultCode is not checked, so any returned intent with extras is applied, including one
        // returned on cancel.
        if(requestCode==12&&returnedIntent!=null){
            Bundle b=returnedIntent.getExtras();
            if(b!=null){
                try {
                    if(player!=null) {
                        // Bundle defaults apply when keys are missing: no "seek" gives 0 and no
                        // "isPlaying" gives false, so the video restarts at the beginning, paused.
                        long currentLongSeek=b.getLong("seek");
                        player.seekTo(currentLongSeek);
                        boolean isPlaying=b.getBoolean("isPlaying");
                        // Restores the play state recorded by the fullscreen screen. A video that
                        // was paused there stays paused here.
                        player.setPlayWhenReady(isPlaying);
                    }
                }
                catch (Exception e){
                }
            }
        }
    }
}
