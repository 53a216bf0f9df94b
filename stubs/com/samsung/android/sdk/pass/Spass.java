// Plain stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass), which no registry
// serves: this device has no Samsung fingerprint support.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) {
    }

    /** No feature of the SDK is there. */
    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
