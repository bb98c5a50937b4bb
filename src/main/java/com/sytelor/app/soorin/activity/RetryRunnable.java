package com.sytelor.app.soorin.activity;

/**
 * Retry action shown after a failed archive request.
 */
class RetryRunnable implements Runnable {
    final ArchiveErrorListener errorListener;

    RetryRunnable(ArchiveErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void run() {
        // Reloads the same page that failed, which is always page 1 since only that page shows
        // this retry.
        this.errorListener.activity.loadPosts(this.errorListener.page);
    }
}
