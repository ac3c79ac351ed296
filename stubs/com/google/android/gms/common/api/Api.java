/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api, which is not served
 * here. It only names an API that a GoogleApiClient is built with (LoginActivity's app indexing).
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
