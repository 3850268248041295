/* Stand-in for Google Play services' PutDataRequest: a frozen copy of what is to be written. */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap = new DataMap();

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap.putAll(dataMap);
    }
}
