// Stand-in for TapTap's SDK initialization check: answers whether TapTapSdk.init has run.
package com.taptap.sdk.initializer.api.check;

public final class TapSdkChecker {

    public static final TapSdkChecker INSTANCE = new TapSdkChecker();

    private volatile boolean initialized;

    private TapSdkChecker() {
    }

    public void markInitialized() {
        initialized = true;
    }

    public boolean checkInitialize(boolean logWhenMissing) {
        if (!initialized && logWhenMissing) {
            System.out.println("TapSDK stand-in: not initialized");
        }
        return initialized;
    }
}
