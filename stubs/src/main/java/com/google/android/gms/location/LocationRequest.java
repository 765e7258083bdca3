/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): what a
 * caller asks of location updates.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    float smallestDisplacement;

    public void setInterval(long millis) {
        interval = millis;
    }

    // The platform's location manager takes one interval only; updates come no faster than it.
    public void setFastestInterval(long millis) {
    }

    // Updates always come from the GPS and network providers, which is high accuracy.
    public void setPriority(int priority) {
    }

    public void setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
    }
}
