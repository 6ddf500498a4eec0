// Stand-in for the Facebook SDK's FacebookRequestError: the message of a failed Graph request.
package com.facebook;

public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
