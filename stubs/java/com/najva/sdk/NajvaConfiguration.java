// Stand-in for NajvaConfiguration of the Najva push SDK (com.najva.sdk), written from its caller
// General. Push is an outside service that is not rebuilt; the app only passes a default one.
package com.najva.sdk;

/**
 * Settings of the push client; the app uses the defaults, so there are none to hold.
 */
public class NajvaConfiguration {

    public NajvaConfiguration() {
    }
}
