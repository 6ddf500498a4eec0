// Stand-in for the Facebook SDK's AccessToken: the token and user id that the login screen gave.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept only in memory here; the real SDK also caches the token on disk.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
