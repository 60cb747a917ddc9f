package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (the ad SDK is not served): it only carries the test
 * device id it was built with.
 */
public class AdRequest {

    final String testDevice;

    AdRequest(String testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {
        private String testDevice;

        public Builder addTestDevice(String testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
