/*
 * Application class that keeps a static reference to itself, a lazily created Volley RequestQueue
 * shared by the whole app, and small static UI helpers. Its onCreate sets that reference first. It
 * then picks a default SERIF font from the LANG resource or the saved font preference, and
 * registers the Najva client, ignoring any failure there.
 */
package com.sytelor.app.soorin.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.najva.sdk.NajvaClient;
import com.najva.sdk.NajvaConfiguration;

import ir.talisa.sr.android.R;

public class General extends androidx.multidex.MultiDexApplication {
    public static final String TAG = General.class.getSimpleName();

    private RequestQueue requestQueue;

    /**
     * Null until onCreate runs. getInstance hands out this value, so callers such as request code
     * depend on the application having started.
     */
    private static General instance;


    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    public static synchronized General getInstance() {
        return instance;
    }

    public String getHostUrl() {
        // Joins the saved scheme and HOST_ADDRESS with no separator in between.
        return AppPreferences.getInstance(this).getScheme() + getResources().getString(R.string.HOST_ADDRESS);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init instance
        instance = this;


        androidx.multidex.MultiDex.install(this);
        AppPreferences.getInstance(this);
        String font = AppPreferences.getInstance(this).getFontApp();
        // For "en" the font is fixed. Otherwise the preference names a file under fonts/, so
        // "name" becomes "fonts/name.ttf". Any exception in either path falls back to ir_yekan.
        try {
            if(getResources().getString(R.string.LANG).equalsIgnoreCase("en")){
                FontOverride.setDefaultFont(getApplicationContext(),
                        "SERIF", "fonts/quicksand.ttf"); //Load your new font from assets
            } else {
                FontOverride.setDefaultFont(getApplicationContext(), "SERIF", "fonts/" + font + ".ttf");

            }

        }
        catch (Exception ex){
            FontOverride.setDefaultFont(getApplicationContext(), "SERIF", "fonts/ir_yekan.ttf"); //Load your new font from assets
        }
        try {
            registerActivityLifecycleCallbacks(NajvaClient.getInstance(this, new NajvaConfiguration()));
        }catch (Exception e){}

    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this notice to Najva does not run on phones.
        super.onTerminate();
        try {
            NajvaClient.getInstance().onAppTerminated();
        }catch (Exception e){}
    }

    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 20 dp on a screen with density 3.0 gives 60 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue holds no activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so RequestQueue.cancelAll(TAG) matches all of them.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }


}
