/*
 * Stand-in for Google Play services' app indexing entry point, which is not served here. Nothing
 * is indexed or sent anywhere: start and end of a page view are only logged.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
        }
    };

    private AppIndex() {
    }
}
