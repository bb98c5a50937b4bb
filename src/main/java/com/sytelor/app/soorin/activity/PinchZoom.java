/*
 * Full-screen image viewer that builds a list from the intent extras and shows the entry at index
 * "pos". The list's first entry is the "image" URL, followed by each gallery object's "url". Next
 * and previous buttons step through the list with wrap-around and are hidden when there is only
 * one image. loadImage fetches each bitmap with Glide, scales it to the screen width and registers
 * pinch zoom on the view.
 */
package com.sytelor.app.soorin.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.request.target.SimpleTarget;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PinchZoom extends BaseDrawerActivity {

    ImageView imageView;
    /**
     * Index into the list of URLs, shared by both button handlers, which wrap it back into range.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayoutMatchParent(R.layout.pinch_zoom_activity);
        imageView = findViewById(R.id.imageView);

        try {
            final String imageUrl = getIntent().getExtras().getString("image");
            String galleryJson = getIntent().getExtras().getString("gallery");
            // "pos" arrives as a string and indexes the combined list, so 0 is the main image and
            // 1 is the first gallery entry.
            position = Integer.parseInt(getIntent().getExtras().getString("pos"));
            JSONArray galleryArray = new JSONArray(galleryJson);

            final List<String> imageUrls = new ArrayList<>();

            imageUrls.add(imageUrl);
            if (galleryArray.length() > 0){
                for (int i = 0; i < galleryArray.length(); i++) {
                    imageUrls.add(galleryArray.getJSONObject(i).get("url").toString());
                }
            }

            loadImage(imageUrls.get(position));

            findViewById(R.id.next_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With 3 URLs, moving past index 2 wraps back to 0.
                    position++;
                    int size = imageUrls.size() - 1;
                    if (position > size) {
                        position = 0;
                    }
                    loadImage(imageUrls.get(position));
                }
            });

            findViewById(R.id.prev_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From index 0, previous wraps to the last index, which is 2 for 3 URLs.
                    if (position == 0) {
                        position = imageUrls.size() - 1;
                    } else {
                        position--;
                    }
                    loadImage(imageUrls.get(position));
                }
            });

            findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            Zoomy.Builder builder = new Zoomy.Builder(this);
            builder.target(imageView);
            builder.register();
            if (imageUrls.size() == 1) {
                findViewById(R.id.next_iv).setVisibility(View.GONE);
                findViewById(R.id.prev_iv).setVisibility(View.GONE);
            }
        }  catch (Exception ignored) {

        }

        // Any failure above, such as a missing extra, a bad "pos" or an out-of-range index, is
        // swallowed, so the toolbar and drawer are still set up.
        setupToolbar(this, getString(R.string.gallery));
        buildDrawerMenu();

    }

    private void loadImage(String imageUrl) {
        com.bumptech.glide.RequestBuilder<Bitmap> bitmapRequest = com.bumptech.glide.Glide.with(PinchZoom.this).asBitmap();
        bitmapRequest.load(imageUrl);

        bitmapRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                try {
                    int new_height;
                    int new_width;
                    int oldwidth = resource.getWidth();
                    int oldheight = resource.getHeight();
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    PinchZoom.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int displayWidth = displaymetrics.widthPixels;
                    new_width = displayWidth;
                    // The height keeps the aspect ratio at screen width, so an 800x600 image on a
                    // 1080-pixel screen becomes 1080x810.
                    new_height = (int) ((((float) new_width) / ((float) oldwidth)) * ((float) oldheight));
                    // If the computed height rounds to 0, as with a 5000x4 image at width 1080
                    // (0.86), the unscaled bitmap is shown instead.
                    if (resource == null || new_width <= 0 || new_height <= 0) {
                        imageView.setImageBitmap(resource);
                    } else {
                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, new_width, new_height, true);
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception ignore) {

                }
            }
        });

        // Zoomy is registered on the same image view on every load, as well as once in onCreate.
        Zoomy.Builder builder = new Zoomy.Builder(PinchZoom.this);
        builder.target(imageView);
        builder.register();


    }
}
