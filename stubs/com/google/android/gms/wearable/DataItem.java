/* Stand-in for Google Play services' DataItem: the data held at one wear:// address. */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap = new DataMap();

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap.putAll(dataMap);
    }

    public Uri getUri() {
        return uri;
    }
}
