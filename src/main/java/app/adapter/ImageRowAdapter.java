package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.model.Address;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Shows Address entries as fixed-width image banners with an optional caption. name is the image
 * source, street is the tap target, city is the caption, postalCode is the caption's hex color and
 * phone is its text size.
 */
public class ImageRowAdapter extends RecyclerView.Adapter<ImageRowAdapter.ImageRowViewHolder> {
    Context context;
    List<Address> items;

    public ImageRowAdapter(Context context, List<Address> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ImageRowAdapter.ImageRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageRowViewHolder(LayoutInflater.from(this.context).inflate(R.layout.recycler_adapter_image_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageRowAdapter.ImageRowViewHolder holder, int position) {
        final Address item = this.items.get(position);
        final AppPreferences appPreferences = AppPreferences.getInstance(this.context);
        // One try with an empty catch covers the whole bind. A malformed color or size stops the
        // remaining steps silently, so the rest of the row keeps whatever a recycled holder last
        // showed.
        try {
            CircularProgressDrawable loadingDrawable = new CircularProgressDrawable(this.context);
            loadingDrawable.setStrokeWidth(5.0f);
            loadingDrawable.setCenterRadius(30.0f);
            loadingDrawable.setColorFilter(Color.parseColor("#" + appPreferences.getPrimaryColor()), PorterDuff.Mode.SRC);
            loadingDrawable.start();
            RequestBuilder<Drawable> request = Glide.with(this.context).load(item.name);
            request.apply(new RequestOptions().placeholder(loadingDrawable).override(Target.SIZE_ORIGINAL));
            // The target belongs to the image view, so binding the holder again cancels the
            // earlier item's request before its image can arrive. It loads at the original size.
            request.into(new CustomViewTarget<ImageView, Drawable>(holder.image) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // scale to a fixed width, keeping the aspect ratio
                    int finalWidth = (int) General.dpToPx(ImageRowAdapter.this.context, 300.0f);
                    try {
                        // An animated image is no bitmap: it is shown as it comes, in the catch.
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        // The width check avoids dividing by zero. Example: 300dp at density 2 is
                        // 600 px, so a 1200×800 bitmap is scaled to 600×400, keeping its 3:2
                        // ratio.
                        if (((double) bitmap.getWidth()) > 0.0d) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, (int) (finalWidth * (bitmap.getHeight() / (double) bitmap.getWidth())), true);
                        }
                        holder.image.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        holder.image.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                }

                @Override
                protected void onResourceCleared(Drawable placeholder) {
                    holder.image.setImageDrawable(placeholder);
                }
            });
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // An empty street leaves the image inert. Any value starting with "http", or
                    // not starting with "sr_", goes to the browser branch.
                    if (item.street.length() > 0) {
                        // "sr_" links open inside the app, anything else in the default browser
                        if (item.street.startsWith("http") || !item.street.startsWith("sr_")) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://"));
                            // No browser: the tap does nothing. No default one: the chooser opens.
                            ResolveInfo resolveInfo = ImageRowAdapter.this.context.getPackageManager().resolveActivity(browserIntent, 65536);
                            if (resolveInfo == null)
                                return;
                            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(item.street));
                            if (!resolveInfo.activityInfo.packageName.equals("android"))
                                intent2.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                            ImageRowAdapter.this.context.startActivity(intent2);
                            return;
                        }
                        intent.setData(Uri.parse(item.street));
                        // setPackage limits the "sr_" link to one package. A link that no screen
                        // of it takes does nothing.
                        intent.setPackage("ir.talisa.sr.android");
                        if (intent.resolveActivity(ImageRowAdapter.this.context.getPackageManager()) != null)
                            ImageRowAdapter.this.context.startActivity(intent);
                    }
                }
            });
            // city must not be null. A blank caption hides the text view with GONE.
            if (item.city.trim().length() > 0) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(StringEscapeUtils.unescapeHtml4(item.city));
                if (item.postalCode.length() > 0) {
                    holder.text.setTextColor(Color.parseColor("#" + item.postalCode));
                } else {
                    holder.text.setTextColor(Color.parseColor("#" + appPreferences.getPrimaryColor()));
                }
                if (item.phone.length() > 0) {
                    // phone is parsed as a float, so "18" gives size 18. A non-numeric value
                    // throws and ends the bind silently through the outer catch.
                    holder.text.setTextSize(1, Float.parseFloat(item.phone));
                } else {
                    holder.text.setTextSize(1, 14.0f);
                }
            } else {
                holder.text.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ImageRowViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;
        CardView card;
        RelativeLayout cardRl;

        public ImageRowViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.image_view);
            this.text = (TextView) view.findViewById(R.id.text_view);
            this.card = (CardView) view.findViewById(R.id.card_view);
            this.cardRl = (RelativeLayout) view.findViewById(R.id.card_rl);
            // The card and image are sized to 300dp once per holder, so every row has the same
            // width. The image callback scales to the same width.
            int finalWidth = (int) General.dpToPx(ImageRowAdapter.this.context, 300.0f);
            // The card's existing layout params are changed in place, and requestLayout applies
            // them.
            ViewGroup.LayoutParams params = this.card.getLayoutParams();
            params.width = finalWidth;
            params.height = -2;
            this.card.requestLayout();
            this.cardRl.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            this.image.setLayoutParams(new RelativeLayout.LayoutParams(finalWidth, -2));
        }
    }
}
