/*
 * Retry action for a load that got an error: it calls loadAddress again with the error listener's
 * type and saveAfterFill.
 */
package com.sytelor.app.soorin.activity;

class RetryLoadErrorRunnable implements Runnable {

    final AddressLoadErrorListener listener;

    RetryLoadErrorRunnable(AddressLoadErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.loadAddress(listener.type, listener.saveAfterFill);
    }

}
