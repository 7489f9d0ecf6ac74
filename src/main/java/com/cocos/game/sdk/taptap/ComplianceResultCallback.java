/*
 * Adapts the TapTap compliance callback to TapTapChannelSdk by copying each result map and posting
 * the code and copy to the SDK's main-thread handler, where handleComplianceResult processes them.
 */
package com.cocos.game.sdk.taptap;

import com.taptap.sdk.compliance.TapTapComplianceCallback;

import java.util.HashMap;
import java.util.Map;

class ComplianceResultCallback implements TapTapComplianceCallback {
    final TapTapChannelSdk sdk;

    ComplianceResultCallback(TapTapChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onComplianceResult(int code, Map map) {
        Map<String, ?> snapshot = map == null ? null : new HashMap<>(map);
        sdk.mainHandler.post(() -> sdk.handleComplianceResult(code, snapshot));
    }
}
