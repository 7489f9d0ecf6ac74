// Stand-in for TapTap's SDK core (a sign-in service, not served here): init only records that the
// SDK is initialized, for TapSdkChecker to answer.
package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.initializer.api.check.TapSdkChecker;

public final class TapTapSdk {

    private TapTapSdk() {
    }

    public static void init(Context context, TapTapSdkOptions options,
            TapTapComplianceOptions complianceOptions, TapTapEventOptions eventOptions) {
        // All four arguments are ignored here, whereas TapTap's init configures login, compliance
        // and events from them.
        TapSdkChecker.INSTANCE.markInitialized();
    }
}
