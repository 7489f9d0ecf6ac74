// Stand-in for TapTap's sign-in service: no server is asked. A login answers on the main looper
// with onSuccess and one stand-in user, the same account until logout(); a test may make the next
// login answer onCancel or onFail instead, with answerNextLogin.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.UUID;

public final class TapTapLogin {

    private static TapTapAccount account;
    private static boolean cancelNext;
    private static TapTapException failNext;

    private TapTapLogin() {
    }

    public static void loginWithScopes(Activity activity, String[] scopes,
            TapTapCallback<TapTapAccount> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TapTapException failure = failNext;
            boolean cancel = cancelNext;
            failNext = null;
            cancelNext = false;
            if (cancel) {
                callback.onCancel();
            } else if (failure != null) {
                callback.onFail(failure);
            } else {
                if (account == null) {
                    account = new TapTapAccount(UUID.randomUUID().toString(), "TapTap player",
                            new AccessToken(UUID.randomUUID().toString(),
                                    UUID.randomUUID().toString(), UUID.randomUUID().toString()));
                }
                callback.onSuccess(account);
            }
        });
    }

    public static void logout() {
        account = null;
    }

    /** For a test: the next login is cancelled when failure is null, else fails with it. */
    public static void answerNextLogin(TapTapException failure) {
        cancelNext = failure == null;
        failNext = failure;
    }
}
