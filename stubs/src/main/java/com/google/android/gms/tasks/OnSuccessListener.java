/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): a task's
 * success listener.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
