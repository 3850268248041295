/*
 * Stand-in for Google Play services' Wearable entry point. The served client talks only to the
 * Google Play services app on a watch; here the data layer lives in memory on this watch's own
 * node (see DataApi and NodeApi).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi(NodeApi);

    private Wearable() {
    }
}
