/*
 * Holds one sign-in flag, fixed when built.
 */
package com.google.android.gms.games;

/** Stand-in for Google Play Games' AuthenticationResult. */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
