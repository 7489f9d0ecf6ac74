// Stand-in for TapTap's anti-addiction options: holds the two flags it is given.
package com.taptap.sdk.compliance.option;

public final class TapTapComplianceOptions {
    final boolean first;
    final boolean second;

    public TapTapComplianceOptions(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
