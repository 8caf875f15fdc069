package com.google.firebase.iid;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * The instance id result and its push token.
 */
public class InstanceIdResult {
    public final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
