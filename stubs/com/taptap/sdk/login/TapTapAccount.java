// Stand-in for a signed-in TapTap account.
package com.taptap.sdk.login;

public final class TapTapAccount {
    private final String openId;
    private final String name;
    private final AccessToken accessToken;

    TapTapAccount(String openId, String name, AccessToken accessToken) {
        this.openId = openId;
        this.name = name;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
