/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): a task's
 * failure listener.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
