// Stand-in for TapTap's anti-addiction result callback.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {

    void onComplianceResult(int code, Map<String, Object> extra);
}
