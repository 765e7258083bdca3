/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): receives
 * location updates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
