/*
 * Finishes itself and every activity below it in the task right away.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;

public class FinishAllApp extends BaseDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
