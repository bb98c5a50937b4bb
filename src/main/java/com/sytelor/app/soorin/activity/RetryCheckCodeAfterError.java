/*
 * Retry action for a failed code-check request: reruns checkCode with the code held by its error
 * listener.
 */
package com.sytelor.app.soorin.activity;

class RetryCheckCodeAfterError implements Runnable {
    private final CheckCodeErrorListener listener;

    public RetryCheckCodeAfterError(CheckCodeErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sms.checkCode(listener.code);
    }
}
