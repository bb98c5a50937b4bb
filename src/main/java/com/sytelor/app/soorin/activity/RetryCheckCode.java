/*
 * Retry action for an unreadable code-check reply: reruns checkCode with the code its listener
 * holds.
 */
package com.sytelor.app.soorin.activity;

class RetryCheckCode implements Runnable {
    private final CheckCodeListener listener;

    public RetryCheckCode(CheckCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sms.checkCode(listener.code);
    }
}
