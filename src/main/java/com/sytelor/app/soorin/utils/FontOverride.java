/*
 * setDefaultFont loads the asset font, then hands it to replaceFont, which uses reflection to
 * write it into the named static field of Typeface.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (e.g. "SERIF") with a font from assets, so every
 * view using that family shows the app font.
 */
public class FontOverride {

    /**
     * A missing or unreadable asset throws from createFromAsset, so the caller can fall back to
     * another font. A failure to set the field is only logged.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // Loading happens before any reflection, so a missing asset throws while the existing
        // default face stays untouched.
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // setAccessible lets the write go through even when the field is not public.
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (Exception e) {
            Log.e("FontOverride", "Could not set typeface: " + e.getMessage());
        }
    }
}
