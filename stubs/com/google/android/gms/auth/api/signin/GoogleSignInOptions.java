// Stand-in for Google sign-in's GoogleSignInOptions and its builder: what the sign-in screen asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static class a {
        private boolean requestEmail;
        private String serverClientId;

        public a(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public a b() {
            requestEmail = true;
            return this;
        }

        public a a(String idTokenClientId) {
            serverClientId = idTokenClientId;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
