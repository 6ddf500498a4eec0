// Stand-in for the Facebook SDK's FacebookCallback: success, cancel or error.
package com.facebook;

public interface e<T> {
    void a(T result);

    void a();

    void a(FacebookException error);
}
