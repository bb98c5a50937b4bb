/*
 * Renders one blog post from a JSON object: title, image slider, date, author, category, HTML
 * body, audio and video players, tags, comment and share cards, and related posts. onCreateView
 * picks one of two layouts from the blog design setting and binds the views; onActivityCreated
 * colors the side bars and hooks up the text-settings card. The host then calls bindPost, which
 * needs the views already bound and the host to be a SingleActivity. bindPost fills each section
 * in its own try, so a missing key blanks or hides that section without stopping the next one.
 * Videos open full screen with request code 12, and onActivityResult restores position and play
 * state on the player last sent there.
 */
package app.blog.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.soorin.activity.CommentsActivity;
import com.sytelor.app.soorin.activity.FullScreenVideoExoplayer;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.AudioRowPlayer;
import com.sytelor.app.soorin.utils.StreamPlayerFactory;
import com.sytelor.app.soorin.utils.HtmlImageGetter;
import com.sytelor.app.soorin.utils.TextJustifier;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import app.adapter.ImageSliderAdapter;
import app.adapter.PostListAdapter;
import app.adapter.TagAdapter;
import app.model.Order;
import app.model.TagItem;

import org.apache.commons.lang3.StringEscapeUtils;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogSingleFragment extends Fragment {

    SliderView slider;
    TextView dateView,categoryView,titleView,contentView,authorNameView;
    LinearLayout mediaLayout,relatedLayout;
    RecyclerView relatedRecycler, tagRecycler;
    CardView commentCard,shareCard, authorCard, settingsCard;

    AppPreferences settings;
    View sideViewOne,sideViewTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = AppPreferences.getInstance(getActivity());

        View view;
        // Any value other than "style_two" (in any case) falls back to the default layout, and the
        // same view ids are then looked up in whichever layout was inflated.
        if (settings.getDesignBlog().equalsIgnoreCase("style_two")){
            view = inflater.inflate(R.layout.blog_single_fragment_second,container,false);
        }else {
            view = inflater.inflate(R.layout.blog_single_fragment,container,false);
        }

        sideViewOne = view.findViewById(R.id.view_side_related_text);
        sideViewTwo = view.findViewById(R.id.view_side_related_text2);

        slider = view.findViewById(R.id.slider);
        dateView = view.findViewById(R.id.date_tv);
        categoryView = view.findViewById(R.id.category_tv);
        titleView = view.findViewById(R.id.blog_title_tv);
        contentView = view.findViewById(R.id.html_text);
        commentCard = view.findViewById(R.id.comment_card);
        relatedLayout = view.findViewById(R.id.relatedLL);
        relatedRecycler = view.findViewById(R.id.related_recycler);
        tagRecycler = view.findViewById(R.id.tag_recycler);
        settingsCard = view.findViewById(R.id.card_text_settings);
        shareCard = view.findViewById(R.id.card_share);
        authorCard = view.findViewById(R.id.author_card);
        mediaLayout = view.findViewById(R.id.audioVideoLL);
        authorNameView = view.findViewById(R.id.author_name_tv);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The primary color setting is prefixed with "#" before parsing, so a stored "ff5722"
        // becomes "#ff5722".
        sideViewOne.setBackgroundColor(Color.parseColor("#"+settings.getPrimaryColor()));
        sideViewTwo.setBackgroundColor(Color.parseColor("#"+settings.getPrimaryColor()));

        // The cast requires the hosting activity to be a SingleActivity, which owns the
        // text-settings dialog.
        settingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SingleActivity)getActivity()).showTextSettingsDialog();
            }
        });

    }

    /**
     * Holds the player whose full-screen button was pressed last, so onActivityResult can apply
     * the returned seek position and play state to it. It stays null until a full-screen request
     * has been made.
     */
    ExoPlayer player = null;
    /**
     * Fills every section from one post object. It first replaces the activity's mediaPlayers and
     * players lists, so players from an earlier bind are no longer tracked there, and then appends
     * each player created below. It must run after onCreateView, because it writes to the views
     * bound there.
     */
    public void bindPost(JSONObject obj){

        try {
            ((SingleActivity)getActivity()).mediaPlayers = new ArrayList<>();
            ((SingleActivity)getActivity()).players = new ArrayList<>();

            String postId = obj.get("id").toString();
            String title = obj.get("title").toString();
            titleView.setText(StringEscapeUtils.unescapeHtml4(title));
            // The title and the body share one size: the stored font-size step plus 14 dip, so a
            // setting of 2 gives 16 dip.
            float textSize = settings.getCurrentFontSize() + 14;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            String postType = obj.get("post_type").toString();

            try {
                List<String> imageList = new ArrayList<>();
                String mainImage = obj.get("image").toString();

                // A missing image, given as "false" or an empty string, shows a single empty slide
                // instead of a gallery.
                if (mainImage.equalsIgnoreCase("false") || mainImage.equalsIgnoreCase("")) {
                    List<String> emptySlider = new ArrayList<>();
                    emptySlider.add("");
                    slider.setSliderAdapter(new ImageSliderAdapter(getActivity(), emptySlider, null,""));
                } else {

                    // The main image is index 0 of imageList, followed by each non-empty
                    // content_gallery entry. A missing or non-array content_gallery leaves only
                    // the main image.
                    imageList.add(mainImage);
                    JSONArray galleryArray = new JSONArray();
                    try {
                        JSONArray galleryImagesJson = obj.getJSONArray("content_gallery");
                        for (int i = 0; i < galleryImagesJson.length(); i++) {
                            try {
                                if (galleryImagesJson.get(i).toString().length() > 0)
                                    imageList.add(galleryImagesJson.get(i).toString());
                            } catch (Exception ignored) {

                            }
                        }
                    } catch (Exception e) {

                    }

                    // Starting at 1 keeps the main image out of galleryArray. With a main image
                    // and two gallery images, imageList holds 3 URLs and galleryArray holds 2
                    // {url} objects.
                    for (int i = 1; i < imageList.size(); i++) {
                        JSONObject imgObj = new JSONObject();
                        imgObj.put("url", imageList.get(i));
                        galleryArray.put(imgObj);
                    }

                    slider.setSliderAdapter(new ImageSliderAdapter(getActivity(),imageList,galleryArray,mainImage));
                }

                try {
                    // The slider is half the screen width plus 100 px tall, so a 1080 px wide
                    // screen gives 540 + 100 = 640 px.
                    float width = getResources().getDisplayMetrics().widthPixels/2f;
                    slider.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) width + 100));
                }catch (Exception ignored){

                }

            }catch (Exception ignored){

            }

            try {
                // When publish dates are disabled, the date view is made invisible, which keeps
                // its space, rather than gone.
                if (settings.getBlogPublishDate().equalsIgnoreCase("disable")){
                    dateView.setVisibility(View.INVISIBLE);
                }else {
                    String date = obj.get("human_diff").toString();
                    dateView.setText(date);
                }

            }catch (Exception e){
                try {
                    dateView.setText("");
                }catch (Exception inner){
                    // If even clearing the text throws, bindPost returns here and none of the
                    // later sections are bound.
                    return;
                }
            }

            try {
                // The author flag comes from the post object, not from local settings. A missing
                // flag or author name hides the author card through the catch.
                if (obj.get("show_author_blog").toString().equalsIgnoreCase("disable")){
                    authorCard.setVisibility(View.GONE);
                }else {
                    String authorId = obj.get("author_id").toString();
                    String authorName = obj.get("author_name").toString();
                    authorNameView.setText(authorName);
                }
            } catch (Exception e) {
                try {
                    authorCard.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
            }

            try {
                String category = "",categoryId = "",categorySlug = "";

                // Each category field defaults to empty when its key is missing or JSON null, and
                // only cat decides whether the category view shows text.
                if (!obj.isNull("cat")) {
                    category = obj.get("cat").toString();
                }

                if (!obj.isNull("cat_id")) {
                    categoryId = obj.get("cat_id").toString();
                }

                if (!obj.isNull("cat_slug")) {
                    categorySlug = obj.get("cat_slug").toString();
                }

                if (category.length() > 0) {
                    categoryView.setText(category);

                    categoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                } else {
                    categoryView.setText("");
                    categoryView.setClickable(false);
                }

            }catch (Exception ignored){

            }

            try {
                String content = obj.get("content").toString();

                // Line breaks become <br />, carriage returns are dropped and HTML entities are
                // unescaped, so "a\r\nb" becomes "a<br />b" before the tag cleanup below.
                String newLineText = content.replaceAll("\n","<br />");
                String newLineText2 = newLineText.replace("\r", "");

                String newLineText12 = StringEscapeUtils.unescapeHtml4(newLineText2);
                // Each replaceAll("<br/><br/>","<br/>") pass merges adjacent pairs, so a run of
                // four breaks shrinks to two after one pass and to one after the next. The last
                // pass runs after <p> and <div> tags are stripped, which catches breaks that those
                // removals bring together. A break directly before an image is removed.
                String finalText = newLineText12.replaceAll("<br />","<br/>").replaceAll("<br/><br/>","<br/>")
                        .replaceAll("<br/><br/>","<br/>").replaceAll("<p>","").replaceAll("<div>","")
                        .replaceAll("</p>","")
                        .replaceAll("</div>","")
                        .replaceAll("<br/><br/>","<br/>")
                        .replaceAll("<br/><img","<img");
                // HtmlImageGetter loads inline images into contentView, and LinkMovementMethod
                // makes links in the body tappable.
                contentView.setText(Html.fromHtml(finalText, new HtmlImageGetter(contentView,getActivity()), null));
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                // Justification runs after the text and size are set, so it works on the final
                // content.
                TextJustifier.justifyText(getActivity(),contentView);

            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception inner){
                    return;
                }
            }

            try {
                // audio_gallery is an object keyed by ids, so its entries are reached through
                // names(). Each value needs guid, the URL passed to AudioRowPlayer, and
                // post_title; one failing entry ends the loop for the entries after it.
                JSONObject audioGallery = obj.getJSONObject("audio_gallery");
                if (audioGallery.length() > 0) {
                    for (int i = 0 ; i < audioGallery.length() ; i++){
                        JSONObject audioObj = audioGallery.getJSONObject(audioGallery.names().get(i).toString());
                        String content = audioObj.get("guid").toString();
                        String audioTitle = audioObj.get("post_title").toString();
                        AudioRowPlayer audioRowPlayer = new AudioRowPlayer(getActivity(),content,audioTitle);
                        View audioView = audioRowPlayer.createView();

                        // Each row's MediaPlayer is added to the activity's list, which bindPost
                        // reset at its start.
                        mediaLayout.addView(audioView);
                        ((SingleActivity)getActivity()).mediaPlayers.add(audioRowPlayer.mediaPlayer);
                    }
                }
            }catch (Exception e){

            }

            try {
                // audio_gallery_extra is a plain array of URLs, and these rows get an empty title.
                // Because the try wraps the whole loop, a failing entry skips the entries after
                // it.
                JSONArray audioGalleryExtra = obj.getJSONArray("audio_gallery_extra");
                for (int i = 0 ; i < audioGalleryExtra.length() ; i++){
                    String content = audioGalleryExtra.get(i).toString();
                    AudioRowPlayer audioRowPlayer = new AudioRowPlayer(getActivity(),content,"");
                    View audioView = audioRowPlayer.createView();

                    mediaLayout.addView(audioView);
                    ((SingleActivity)getActivity()).mediaPlayers.add(audioRowPlayer.mediaPlayer);
                }
            }catch (Exception e){

            }

            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(displayMetrics);
                // Each video is 65% of the screen width tall, so a 1080 px wide screen gives 702
                // px.
                int width = displayMetrics.widthPixels;

                JSONObject videoGallery = obj.getJSONObject("video_gallery");
                if (videoGallery.length() > 0) {
                    for (int i = 0 ; i < videoGallery.length() ; i++){

                        JSONObject videoObj = videoGallery.getJSONObject(videoGallery.names().get(i).toString());
                        String videoTitle = videoObj.get("post_title").toString();
                        final String guid = videoObj.get("guid").toString();

                        // One ExoPlayer is created per video from its guid URL, and its PlayerView
                        // always shows the buffering indicator.
                        final ExoPlayer audioPlayer = new StreamPlayerFactory().createPlayer(getActivity(), guid);

                        PlayerView playerExo = new PlayerView(getActivity());
                        playerExo.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 10, 0, 10);
                        params.height = (int) (width * 0.65);
                        playerExo.setLayoutParams(params);
                        playerExo.setPlayer(audioPlayer);
                        playerExo.showController();

                        // preparing view
                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                        View view = layoutInflater.inflate(R.layout.video_player_container, null, false);

                        TextView titleTv = view.findViewById(R.id.video_title);
                        titleTv.setText(videoTitle);
                        LinearLayout videoPlayerLL = view.findViewById(R.id.videoPlayerContainerLL);
                        videoPlayerLL.addView(playerExo);

                        // Tapping the full-screen control records whether the video is really
                        // playing (play-when-ready and STATE_READY), pauses it, stores it in
                        // player, and opens FullScreenVideoExoplayer with the URL and the current
                        // position so that playback can continue there.
                        View surfaceView = view.findViewById(R.id.switch_fullscreen);
                        surfaceView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isPlaying = audioPlayer.getPlayWhenReady() && (audioPlayer.getPlaybackState() == Player.STATE_READY);
                                audioPlayer.setPlayWhenReady(false);
                                player = audioPlayer;
                                Intent intent = new Intent(getActivity(), FullScreenVideoExoplayer.class);
                                intent.putExtra("url", ""+guid);
                                intent.putExtra("seek", audioPlayer.getCurrentPosition());
                                intent.putExtra("isPlaying", isPlaying);
                                // Request code 12 is the code that onActivityResult checks for.
                                BlogSingleFragment.this.startActivityForResult(intent, 12);
                            }
                        });

                        mediaLayout.addView(view);
                        ((SingleActivity)getActivity()).players.add(audioPlayer);
                    }
                }
            }catch (Exception e){

            }

            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;

                // Extra videos follow the loop above but come as a bare URL array, get an empty
                // title and keep the default buffering display.
                JSONArray videoGalleryExtra = obj.getJSONArray("video_gallery_extra");
                for (int i = 0 ; i < videoGalleryExtra.length() ; i++){
                    final String guid = videoGalleryExtra.get(i).toString();
                    final ExoPlayer audioPlayer = new StreamPlayerFactory().createPlayer(getActivity(), guid);
                    PlayerView playerExo = new PlayerView(getActivity());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 0, 10);
                    params.height = (int) (width * 0.65);
                    playerExo.setLayoutParams(params);
                    playerExo.setPlayer(audioPlayer);
                    playerExo.showController();

                    // preparing view
                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View view = layoutInflater.inflate(R.layout.video_player_container, null, false);
                    TextView titleTv = view.findViewById(R.id.video_title);
                    titleTv.setText("");
                    LinearLayout videoPlayerLL = view.findViewById(R.id.videoPlayerContainerLL);
                    videoPlayerLL.addView(playerExo);

                    View surfaceView = view.findViewById(R.id.switch_fullscreen);
                    surfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isPlaying = audioPlayer.getPlayWhenReady() && (audioPlayer.getPlaybackState() == Player.STATE_READY);
                            audioPlayer.setPlayWhenReady(false);
                            player = audioPlayer;
                            Intent intent = new Intent(getActivity(), FullScreenVideoExoplayer.class);
                            intent.putExtra("url", ""+guid);
                            intent.putExtra("seek", audioPlayer.getCurrentPosition());
                            intent.putExtra("isPlaying", isPlaying);
                            BlogSingleFragment.this.startActivityForResult(intent, 12);
                        }
                    });

                    mediaLayout.addView(view);
                    ((SingleActivity)getActivity()).players.add(audioPlayer);
                }
            }catch (Exception e){

            }

            try {
                List<TagItem> tagItems = new ArrayList<>();

                // Tags are shown only when post_tags is non-empty. Each TagItem carries this
                // post's post_type and false.
                JSONArray tagArray = obj.getJSONArray("post_tags");
                if (tagArray.length() > 0){
                    for (int i = 0 ; i < tagArray.length() ; i++){
                        JSONObject tagObj = tagArray.getJSONObject(i);
                        String tagName = tagObj.get("name").toString();
                        String tagSlug = tagObj.get("slug").toString();
                        String tagId = tagObj.get("id").toString();
                        TagItem tagItem = new TagItem(tagName,tagSlug,tagId,postType,false);
                        tagItems.add(tagItem);
                    }

                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
                    tagRecycler.setLayoutManager(layoutManager);
                    RecyclerView.Adapter adapter = new TagAdapter(getActivity(),tagItems);
                    tagRecycler.setAdapter(adapter);
                }
            }catch (Exception e){

            }

            try {
                // Comments are enabled only for the string "true" in any case, and other values
                // hide the card. If the key is missing, the catch leaves the card visible with no
                // click listener.
                String isCommentOpen = obj.get("comments_open").toString();
                if (isCommentOpen.equalsIgnoreCase("true")){

                    commentCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CommentsActivity.class);
                            // CommentsActivity receives the post id, the raw title, the post type
                            // and isWoo set to false.
                            intent.putExtra("postId",postId);
                            intent.putExtra("title",title);
                            intent.putExtra("post_type",postType);
                            intent.putExtra("isWoo",false);
                            BlogSingleFragment.this.startActivity(intent);
                        }
                    });

                }else {
                    commentCard.setVisibility(View.GONE);
                }
            }catch (Exception e){

            }

            try {
                final String link = obj.get("link").toString();

                shareCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The shared text is the raw title rather than the unescaped one shown
                        // above, followed by a newline and the post link. A missing link hides the
                        // share card through the catch.
                        intent.putExtra(Intent.EXTRA_TEXT, title+" \n"+link);
                        getActivity().startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    }
                });

            }catch (Exception e){
                try {
                    shareCard.setVisibility(View.GONE);
                }catch (Exception i){
                    return;
                }
            }

            try {
                // A missing related_blog key or an empty array hides the related section;
                // otherwise the posts are shown as a horizontal list.
                JSONArray relatedPosts = obj.getJSONArray("related_blog");
                if (relatedPosts.length() != 0) {
                    List<Order> postList = new ArrayList<>();

                    for (int i = 0; i < relatedPosts.length(); i++) {
                        JSONObject objPost = relatedPosts.getJSONObject(i);
                        String relatedTitle = objPost.get("title").toString();
                        String id = objPost.get("id").toString();
                        String date = objPost.get("date").toString();
                        String pubDate = objPost.get("human_diff").toString();
                        String img = objPost.get("image").toString();
                        String relatedPostType = objPost.get("post_type").toString();

                        // Related posts reuse Order as the row model.
                        Order order = new Order(false, id, relatedTitle, img, relatedPostType, null, "", "", null,null);
                        // The exact date and the human-readable difference are both kept on each
                        // Order, through setExtra and setRelativeDate.
                        order.setExtra(date);
                        order.setRelativeDate(pubDate);

                        postList.add(order);
                    }

                    relatedLayout.setVisibility(View.VISIBLE);

                    // The previous adapter is detached before the new layout manager and adapter
                    // are set.
                    relatedRecycler.setAdapter(null);
                    RecyclerView.LayoutManager viewManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    relatedRecycler.setLayoutManager(viewManager);
                    RecyclerView.Adapter viewAdapter = new PostListAdapter(getActivity(), postList, false);
                    relatedRecycler.setAdapter(viewAdapter);
                } else {
                    relatedLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                try {
                    relatedLayout.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
            }

        }catch (Exception e){

        }

    }

    /**
     * Handles the full-screen player's result for request code 12 by applying the returned seek
     * position and isPlaying flag to player, the video that was sent full screen. Without result
     * data, or before any full-screen launch, nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                try {
                    if (player != null) {
                        // getLong returns 0 when seek is missing, which would move the video back
                        // to its start.
                        long seekPosition = bundle.getLong("seek");
                        player.seekTo(seekPosition);

                        boolean isPlaying = bundle.getBoolean("isPlaying");
                        player.setPlayWhenReady(isPlaying);
                    }
                } catch (Exception e) {

                }

            }
        }
    }

}
