/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): the answer
 * of a passed location settings check.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
