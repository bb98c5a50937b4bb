/*
 * Retry action for a load whose reply could not be used: it requests the same type again with the
 * same saveAfterFill flag.
 */
package com.sytelor.app.soorin.activity;

class RetryLoadRunnable implements Runnable {

    final AddressLoadListener listener;

    RetryLoadRunnable(AddressLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.loadAddress(listener.type, listener.saveAfterFill);
    }

}
