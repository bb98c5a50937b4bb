/*
 * Checks, once the service is created, whether the server accepts this app, by POSTing three
 * fields to the LICENSE_CHECKER address through the shared Volley queue: the domain part of
 * HOST_ADDRESS, the THEME string and app=yes. A JSON reply whose status is "true" changes nothing.
 * A status of "false" shows a toast and starts FinishAllApp in a new task. Any other status, an
 * unparsable body or a network error calls checkLicense again, and retryCount, shared by these
 * callbacks, caps the total at three requests.
 */
package com.sytelor.app.soorin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.activity.FinishAllApp;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerService extends Service {

    /**
     * Counts requests sent, not failures. checkLicense raises it before sending, so the checks
     * against 3 allow the first request plus two repeats (counts 1, 2, 3) and then stop.
     */
    int retryCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        checkLicense();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    private void checkLicense() {

        // Called only for its side effect; the returned instance is not kept.
        AppPreferences.getInstance(this);
        retryCount++;

        String hostName = getResources().getString(R.string.HOST_ADDRESS);
        // The domain sent is everything before the first "/" of HOST_ADDRESS, so "host/api/"
        // becomes "host".
        int index = hostName.indexOf("/");
        final String result = hostName.substring(0, index);

        StringRequest req = new StringRequest(Request.Method.POST, getResources().getString(R.string.LICENSE_CHECKER), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.get("status").toString().equalsIgnoreCase("true") ){

                    } else if(jsonObject.get("status").toString().equalsIgnoreCase("false") ){

                        Toast.makeText(ServerService.this, "لایسنس ثبت نشده است ، لطفا با پشتیبانی تماس بگیرید", Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(ServerService.this, FinishAllApp.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else{
                        if (retryCount != 3)
                            checkLicense();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (retryCount != 3)
                        checkLicense();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (retryCount != 3)
                    checkLicense();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("domain", result);
                params.put("theme",getString(R.string.THEME));
                params.put("app","yes");
                return params;
            }
        };

        req.setShouldCache(false);
        int socketTimeout = 0;
        // Caching is off, so every check reaches the server. A retry count of -1 leaves Volley's
        // DefaultRetryPolicy no attempt beyond the first, so repeats come only from retryCount
        // above.
        req.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, -1, 1));
        // Relies on General.getInstance() being set, which the application's onCreate does before
        // any service of the app is created.
        General.getInstance().addToRequestQueue(req);


    }
}
