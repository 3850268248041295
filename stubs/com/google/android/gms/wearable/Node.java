/* Stand-in for Google Play services' Node: a device of the Wearable network. */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
