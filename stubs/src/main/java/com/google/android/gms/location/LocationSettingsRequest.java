/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): the
 * requests whose settings are to be checked. The check asks only that location is on.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
