package com.sytelor.app.soorin.activity;

/**
 * Retry action shown after a failed archive request, or after a failed listing request, where it
 * re-runs loadPage with the failed request's page and search. Other filters are read from the
 * activity at the moment of retry.
 */
class RetryRunnable implements Runnable {
    final ArchiveErrorListener errorListener;
    private final RetryErrorListener listener;

    RetryRunnable(ArchiveErrorListener listener) {
        this.errorListener = listener;
        this.listener = null;
    }

    RetryRunnable(RetryErrorListener listener) {
        this.errorListener = null;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.errorListener != null) {
            // Reloads the same page that failed, which is always page 1 since only that page shows
            // this retry.
            this.errorListener.activity.loadPosts(this.errorListener.page);
        } else {
            // retry the load
            listener.activity.loadPage(listener.page, listener.search);
        }
    }
}
