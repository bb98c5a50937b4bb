/*
 * TextView that takes its typeface from a font file under the app's assets, named in XML by the
 * first attribute of the TextViewPlus styleable.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewPlus extends AppCompatTextView {

    /**
     * Created from code, it reads no attributes and keeps the default typeface until
     * setFontFromAsset is called.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    private void readFontAttribute(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                ir.talisa.sr.android.R.styleable.TextViewPlus);
        String fontName = a.getString(0);
        setFontFromAsset(context, fontName);
        // Recycled after reading, because TypedArray instances are pooled and reused.
        a.recycle();
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttribute(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readFontAttribute(context, attrs);
    }

    /**
     * The path is relative to assets, such as "fonts/x.ttf". If the asset cannot be loaded, it
     * logs the error, returns false and leaves the current typeface untouched.
     */
    public boolean setFontFromAsset(Context context, String typefaceOption) {
        Typeface face = null;
        try {
            face = Typeface.createFromAsset(context.getAssets(),
                    typefaceOption);
        } catch (Exception e) {
            Log.e("TextView", "Could not get typeface: "
                    + e.getMessage());
            return false;
        }

        setTypeface(face);
        return true;
    }
}
