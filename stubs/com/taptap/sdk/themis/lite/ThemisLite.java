// Stand-in for TapTap's Themis security module: Register keeps the context it is given.
package com.taptap.sdk.themis.lite;

import android.content.Context;

public final class ThemisLite {

    public static Context m_ctx;

    private ThemisLite() {
    }

    public static void Register(Context context) {
        m_ctx = context;
    }
}
