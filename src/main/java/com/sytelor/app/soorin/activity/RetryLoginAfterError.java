/*
 * Retry action for a failed login request: repeats loginOrRegister with the error listener's phone
 * and code.
 */
package com.sytelor.app.soorin.activity;

class RetryLoginAfterError implements Runnable {
    private final LoginErrorListener listener;

    public RetryLoginAfterError(LoginErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sms.loginOrRegister(listener.phone, listener.code);
    }
}
