package com.sytelor.app.soorin.activity;

/**
 * Re-runs loadPage with the failed request's page and search. Other filters are read from the
 * activity at the moment of retry.
 */
class RetryRunnable implements Runnable {
    private final RetryErrorListener listener;

    RetryRunnable(RetryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // retry the load
        listener.activity.loadPage(listener.page, listener.search);
    }
}
