/*
 * Creates one Profile, backed by the database file named here, when the application starts, and
 * hands that same instance to the rest of the app. A profile counts as existing only while that
 * file is on disk. Deleting the file also clears the instance's read-once flag. A separate
 * synchronized flag records whether the next call is a test call.
 */
package com.fentevik.caller.common;

import android.app.Application;

import java.io.File;

// The point of this class is to create and hold onto the profile for the lifetime of the app.
public class Caller extends Application {
    private final boolean debugMode = false;

    private boolean testCallNext = false;

    private Profile profile;
    private String profileDatabaseFilename;

    @Override
    public void onCreate() {
        super.onCreate();
        this.profileDatabaseFilename = Profile.DATABASE_NAME;
        this.profile = new Profile(this.getApplicationContext(), this.profileDatabaseFilename);
    }

    public Profile getProfile() {
        return this.profile;
    }

    public boolean profileExists() {
        File dbFile = this.getDatabasePath(this.profileDatabaseFilename);
        return dbFile.exists();
    }

    public boolean deleteProfile() {
        File dbFile = this.getDatabasePath(this.profileDatabaseFilename);
        boolean result = dbFile.delete();
        // The flag is reset only when the file was actually removed, so a failed delete leaves the
        // Profile instance as it was.
        if(result) {
            this.getProfile().setReadOnce(false);
        }
        return result;
    }


    /**
     * Always false, because debugMode is a final field set to false.
     */
    public boolean isInDebugMode() {
        return this.debugMode;
    }

    public synchronized boolean isTestCallNext() {return this.testCallNext; }

    public synchronized void setTestCallNext(boolean testCallNext) {
        this.testCallNext = testCallNext;
    }
}
