/*
 * Supplies images for Html.fromHtml. Each image source gets a LevelListDrawable that shows the
 * ic_empty placeholder at level 0 right away, while an AsyncTask loads the real image with Glide.
 * When the load finishes, the image is added as level 1, the drawable is sized to the TextView's
 * width and switched to that level. The TextView's text is then set again so it lays out and draws
 * with the new size.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import ir.talisa.sr.android.R;

public class HtmlImageGetter implements Html.ImageGetter
    {
        public TextView textView = null;
        public Context context = null;

        public HtmlImageGetter(TextView text, Context context1)
        {
            this.textView = text;
            context = context1;
        }

        @Override
        public Drawable getDrawable(String source)
        {
            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = context.getResources().getDrawable(R.drawable.ic_empty);
            d.addLevel(0, 0, empty);
            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

            // The drawable returned below is handed to the task, which later changes its contents
            // in place; a new task is started for each image.
            new HtmlImageGetter.ImageLoadTask(context).execute(source, d);

            return d;
        }

        class ImageLoadTask extends AsyncTask<Object, Void, Drawable>
        {
            private LevelListDrawable levelDrawable;
            Context context;

            public ImageLoadTask(Context context) {
                this.context = context;
            }

            @Override
            protected void onPostExecute(Drawable result)
            {
                    if(result != null) {
                        try {
                            // A result that is not a BitmapDrawable throws here and is caught, so
                            // the placeholder stays. A null result from a failed load also keeps
                            // it.
                            BitmapDrawable bd = (BitmapDrawable) result;
                            Bitmap bm = bd.getBitmap();
                            float iHeight = bm.getHeight();
                            float iWidth = bm.getWidth();
                            // A narrower image is shown 20 dp less wide than the view, with height
                            // kept in ratio. For example, with a 1080 px view at density 3,
                            // maxWidth is 1020, and a 400×200 image gets bounds 1020×510.
                            if (textView.getWidth() > iWidth) {
                                float maxWidth = textView.getWidth() - General.dpToPx(context, 20);
                                BitmapDrawable bitmap = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, (int)iWidth, (int)iHeight, true));
                                levelDrawable.addLevel(1, 1, bitmap);
                                levelDrawable.setBounds(0, 0, (int) maxWidth, (int) (maxWidth / (iWidth / iHeight)));
                            } else {
                                // An image at least as wide as the view fits the full view width.
                                // For example, 2000×1000 in a 1080 px view gives bounds 1080×540.
                                levelDrawable.addLevel(1, 1, result);
                                levelDrawable.setBounds(0, 0, textView.getWidth(), (int) (textView.getWidth() / (iWidth / iHeight)));
                            }
                            levelDrawable.setLevel(1);
                            if (textView != null) {
                                CharSequence t = textView.getText();
                                // Setting the same text again makes the TextView measure and draw
                                // its image spans anew with the new bounds.
                                textView.setText(t);
                            }
                        } catch (Exception e) {
                        }
                    }

            }
            @Override
            protected Drawable doInBackground(Object... params)
            {
                String source = (String) params[0];
                levelDrawable = (LevelListDrawable) params[1];
                try{

                    // Glide's submit().get() blocks until the image loads, which is why it runs in
                    // doInBackground and not on the main thread.
                    return (Drawable) com.bumptech.glide.Glide.with(context)
                            .load(source)
                            .submit().get();
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }

            }
        }
    }
