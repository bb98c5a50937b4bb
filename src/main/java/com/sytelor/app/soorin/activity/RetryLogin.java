/*
 * Retry action for an unreadable login reply: repeats loginOrRegister with the listener's phone
 * and code.
 */
package com.sytelor.app.soorin.activity;

class RetryLogin implements Runnable {
    private final LoginListener listener;

    public RetryLogin(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sms.loginOrRegister(listener.phone, listener.code);
    }
}
