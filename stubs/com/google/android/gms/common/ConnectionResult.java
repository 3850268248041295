/*
 * Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
 * The stand-in client connects on this watch alone and never fails.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
