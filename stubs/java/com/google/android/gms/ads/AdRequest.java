package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * An ad request with its test devices, and its builder.
 */
public class AdRequest {
    public final Set<String> testDevices = new HashSet<>();

    public static class Builder {
        public final AdRequest request = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            request.testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
