/*
 * Stand-in for the ads SDK's AdRequest and its Builder, with the members the app calls.
 * No ad service is rebuilt: a request is only taken, never sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The test device the app names for the emulator. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        /**
         * Ignores the device here, unlike the SDK's builder, which records it.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
