/*
 * Stand-in for Google Play services' AppIndexApi, which is not served here: the start and end of
 * a user's view of a page, as LoginActivity reports them.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
