// Stand-in for TapTap's anti-addiction service: no server is asked. startup answers 500 (passed)
// and exit 1000 (exited), on the main looper, through the registered callback. A test may choose
// another startup code, hold the answers, and send a code itself with answer.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TapTapCompliance {

    private static TapTapComplianceCallback callback;
    private static int startupCode = 500;
    private static boolean holding;

    private TapTapCompliance() {
    }

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void startup(Activity activity, String userIdentifier) {
        // activity and userIdentifier are ignored here, so every startup gets the same code;
        // TapTap's service checks the given user.
        if (!holding) {
            answer(startupCode);
        }
    }

    public static void exit() {
        if (!holding) {
            answer(1000);
        }
    }

    /** For a test: the code that later startups answer with. */
    public static void setStartupCode(int code) {
        startupCode = code;
    }

    /** For a test: while held, startup and exit send no answer. */
    public static void hold(boolean hold) {
        holding = hold;
    }

    /** Sends a result code to the registered callback, on the main looper. */
    public static void answer(int code) {
        TapTapComplianceCallback target = callback;
        new Handler(Looper.getMainLooper()).post(() -> target.onComplianceResult(code, null));
    }
}
