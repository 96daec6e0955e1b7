// Stand-in for Google Mobile Ads' AdRequest: no ad service is rebuilt here.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /**
     * The library's Builder also has addKeyword, setContentUrl and other targeting setters. This
     * stub keeps only addTestDevice, and its requests reach no ad service.
     */
    public static final class Builder {
        private final Set<String> testDevices = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
