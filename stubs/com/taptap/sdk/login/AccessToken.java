// Stand-in for a TapTap login token: the fields of the stand-in user's token.
package com.taptap.sdk.login;

public final class AccessToken {
    private final String accessToken;
    private final String macKey;
    private final String kid;

    AccessToken(String accessToken, String macKey, String kid) {
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.kid = kid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A fixed value here, as is getMacAlgorithm; a real token carries what the server issued.
     */
    public String getTokenType() {
        return "mac";
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return "hmac-sha-1";
    }

    public String getKid() {
        return kid;
    }
}
