package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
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
 * Shows Address entries as fixed-width image banners with an optional caption, which takes the
 * entry's own color and text size.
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
            RequestBuilder<Drawable> request = Glide.with(this.context).load(item.imageUrl);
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
                        if (bitmap.getWidth() > 0) {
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
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // An empty link leaves the image inert. Any value starting with "http", or
                    // not starting with "sr_", goes to the browser branch.
                    if (item.link.length() > 0) {
                        // "sr_" links open inside the app, anything else in the default browser
                        if (item.link.startsWith("http") || !item.link.startsWith("sr_")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                            // No browser: the tap does nothing. No default one: the chooser opens.
                            ResolveInfo resolveInfo = ImageRowAdapter.this.context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolveInfo == null)
                                return;
                            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                            if (!resolveInfo.activityInfo.packageName.equals("android"))
                                linkIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                            ImageRowAdapter.this.context.startActivity(linkIntent);
                            return;
                        }
                        intent.setData(Uri.parse(item.link));
                        // setPackage limits the "sr_" link to one package. A link that no screen
                        // of it takes does nothing.
                        intent.setPackage("ir.talisa.sr.android");
                        if (intent.resolveActivity(ImageRowAdapter.this.context.getPackageManager()) != null)
                            ImageRowAdapter.this.context.startActivity(intent);
                    }
                }
            });
            // caption must not be null. A blank caption hides the text view with GONE.
            if (item.caption.trim().length() > 0) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(StringEscapeUtils.unescapeHtml4(item.caption));
                if (item.captionColor.length() > 0) {
                    holder.text.setTextColor(Color.parseColor("#" + item.captionColor));
                } else {
                    holder.text.setTextColor(Color.parseColor("#" + appPreferences.getPrimaryColor()));
                }
                if (item.captionSize.length() > 0) {
                    // captionSize is parsed as a float, so "18" gives size 18. A non-numeric value
                    // throws and ends the bind silently through the outer catch.
                    holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(item.captionSize));
                } else {
                    holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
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
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.card.requestLayout();
            this.cardRl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.image.setLayoutParams(new RelativeLayout.LayoutParams(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
