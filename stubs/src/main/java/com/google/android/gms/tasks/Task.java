/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): the result
 * of a call. Every task made here is finished when it is returned; listeners run later on the main
 * thread, and not at all once their activity is destroyed.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    // A finished task: its result, or (when exception is not null) the failure.
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (exception == null)
            post(activity, () -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null)
            post(activity, () -> listener.onFailure(exception));
        return this;
    }

    private static void post(Activity activity, Runnable run) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed())
                run.run();
        });
    }
}
