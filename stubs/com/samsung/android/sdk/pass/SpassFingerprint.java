// Plain stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass), which no registry
// serves: this device has no Samsung fingerprint support.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    /** No finger can be registered without the SDK. */
    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean standby) {
        throw new IllegalStateException("fingerprint identification is not supported on this device");
    }

    /** Nothing is ever identifying, so there is nothing to cancel. */
    public void cancelIdentify() {
    }
}
