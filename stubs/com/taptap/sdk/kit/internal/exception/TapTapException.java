// Stand-in for TapTap's SDK error: a message and an error code, which may be missing.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    private final String code;

    public TapTapException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
