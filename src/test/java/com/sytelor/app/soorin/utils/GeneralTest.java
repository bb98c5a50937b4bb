/*
 * Checks what the application sets up in onCreate. It sets the serif typeface to the font named in
 * AppPreferences, falling back to ir_yekan when the stored name has no asset, and it registers the
 * push client for activity lifecycle callbacks. Fonts are read back through the description
 * Robolectric's ShadowTypeface records.
 */
package com.sytelor.app.soorin.utils;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.widget.TextView;

import com.najva.sdk.NajvaClient;
import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.activity.LoginActivity;

import ir.talisa.sr.android.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

public class GeneralTest extends AppTestBase {

    /**
     * Returns the family name Robolectric records for a typeface, which is the asset path it was
     * loaded from, such as fonts/quicksand.ttf.
     */
    static String font(Typeface face) {
        return ((ShadowTypeface) Shadow.extract(face)).getFontDescription().getFamilyName();
    }

    @Test
    public void appFontIsTheStoredOneOrTheDefault() {
        assertEquals("fonts/ir_yekan.ttf", font(Typeface.SERIF));   // nothing stored yet
        AppPreferences p = AppPreferences.getInstance(app);
        p.setFontApp("quicksand");
        // The stored font is applied only in onCreate, so the application is created again after
        // each change.
        app.onCreate();
        assertEquals("fonts/quicksand.ttf", font(Typeface.SERIF));
        p.setFontApp("no_such_font");
        app.onCreate();
        assertEquals("fonts/ir_yekan.ttf", font(Typeface.SERIF));
        // the themes ask for the serif face, so a screen's texts show the app font
        TextView rules = start(LoginActivity.class).findViewById(R.id.rules_tv);
        assertEquals("fonts/ir_yekan.ttf", font(rules.getTypeface()));
    }

    @Test
    public void pushClientFollowsTheActivitiesFromTheStart() {
        // Application keeps its registered callbacks in this private list, which is read by
        // reflection.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.contains(NajvaClient.getInstance()));
    }
}
