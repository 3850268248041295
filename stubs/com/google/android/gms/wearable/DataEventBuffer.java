/* Stand-in for Google Play services' DataEventBuffer: tells a DataListener that data items changed. */
package com.google.android.gms.wearable;

public class DataEventBuffer {
    DataEventBuffer() {
    }
}
