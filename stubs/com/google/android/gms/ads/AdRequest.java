/*
 * Stand-in for the Google Mobile Ads request, which is not served here: an ad service is not
 * rebuilt. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
