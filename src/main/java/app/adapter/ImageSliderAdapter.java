/*
 * Feeds an auto image slider from one of two sources, chosen by the constructor used: a list of
 * key/value banners, or a product gallery of URLs. Each bind, and getCount, picks the mode by
 * whether imageUrl is non-null. So the gallery constructor needs non-null urls and gallery, and
 * the banner constructor leaves imageUrl null. Gallery slides span the screen width and open
 * PinchZoom at their position on tap. An empty imageUrl shows the default image setting or a
 * bundled placeholder instead. Banner slides load the key as the image URL and open the value as a
 * link.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.KeyValue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sytelor.app.soorin.activity.PinchZoom;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.List;

import org.json.JSONArray;

public class ImageSliderAdapter extends SliderViewAdapter<SliderViewHolder> {
    /**
     * Sent to PinchZoom as JSON text on tap. Only the gallery constructor sets it.
     */
    JSONArray gallery;
    String imageUrl;
    List<KeyValue> items;
    /**
     * Only the gallery constructor sets this, and only the gallery path reads it.
     */
    AppPreferences settings;
    List<String> urls;
    private Context context;

    public ImageSliderAdapter(Context context, List<KeyValue> items) {
        this.context = context;
        this.items = items;
    }

    public ImageSliderAdapter(Context context, List<String> urls, JSONArray gallery, String imageUrl) {
        this.context = context;
        this.urls = urls;
        this.gallery = gallery;
        this.imageUrl = imageUrl;
        this.settings = AppPreferences.getInstance(context);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the root's XML layout params are dropped. The binds set
        // LinearLayout params on the image view themselves.
        return new SliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null));
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, final int position) {
        // a set image URL means a product gallery, otherwise a list of banners
        if (this.imageUrl != null) {
            float width = (float) this.context.getResources().getDisplayMetrics().widthPixels;
            // The height is half the width plus 100 pixels. On a screen 1080 pixels wide that
            // gives 540 + 100 = 640.
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) (width / 2.0f) + 100));
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty imageUrl shows no product image. Every slide gets the same fallback and no
            // click listener, while getCount still returns urls.size().
            if (this.imageUrl.equalsIgnoreCase("")) {
                if (this.settings.getDefImg().length() > 0) {
                    RequestBuilder<Drawable> request = Glide.with(this.context).load(this.settings.getDefImg());
                    request.apply(new RequestOptions());
                    request.into(viewHolder.imageView);
                    return;
                }
                viewHolder.imageView.setImageResource(R.drawable.no_image_available);
                return;
            }
            // position indexes urls, the same list that getCount sizes in this mode.
            final String url = this.urls.get(position);
            Glide.with(this.context).load(url).into(viewHolder.imageView);
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ImageSliderAdapter.this.context, PinchZoom.class);
                    intent.putExtra("image", ImageSliderAdapter.this.imageUrl);
                    intent.putExtra("gallery", ImageSliderAdapter.this.gallery.toString());
                    // pos travels as a string, for example "2" for the third slide.
                    intent.putExtra("pos", "" + position);
                    ImageSliderAdapter.this.context.startActivity(intent);
                }
            });
            return;
        }
        float width2 = (float) this.context.getResources().getDisplayMetrics().widthPixels;
        float margin = General.dpToPx(this.context, 20.0f);
        // Example: on a 1080 pixel screen at density 3, the 20 dp margin is 60 pixels, so the view
        // is 1020 by 540 pixels.
        viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (width2 - margin), (int) (width2 / 2.0f)));
        final KeyValue keyValue = this.items.get(position);
        RequestBuilder<Drawable> request = Glide.with(this.context).load(keyValue.key);
        // Glide center-crops to the full width by half the width. FIT_XY then stretches that into
        // the view, which is narrower by the margin.
        request.apply(new RequestOptions().override((int) width2, (int) (width2 / 2.0f)).centerCrop());
        request.into(viewHolder.imageView);
        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception during the tap, such as a null value or no activity to start, is
                // caught here and the tap does nothing.
                try {
                    if (keyValue.value.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // "sr_" links open inside the app, anything else in the default browser
                        if (keyValue.value.startsWith("http") || !keyValue.value.startsWith("sr_")) {
                            // The bare https URI only asks which activity handles web links by
                            // default. The real link goes in linkIntent.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                            ResolveInfo resolveInfo = ImageSliderAdapter.this.context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(keyValue.value));
                            // with no default browser the chooser resolves, and opens for the link
                            if (!resolveInfo.activityInfo.packageName.equals("android"))
                                linkIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                            ImageSliderAdapter.this.context.startActivity(linkIntent);
                            return;
                        }
                        intent.setData(Uri.parse(keyValue.value));
                        // Limits the "sr_" link to activities of the app's own package.
                        intent.setPackage("ir.talisa.sr.android");
                        ImageSliderAdapter.this.context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getCount() {
        // Mirrors the mode test in onBindViewHolder, so positions always index the list that the
        // bind reads.
        if (this.imageUrl != null) {
            return this.urls.size();
        }
        return this.items.size();
    }
}
