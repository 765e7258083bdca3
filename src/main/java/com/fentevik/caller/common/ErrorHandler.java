/*
 * Sets up one process-wide Sentry client the first time register is called, tagged with fixed
 * environment and release values, and forwards exceptions to it afterwards. notify does nothing
 * until register has run, so errors raised before then are not sent.
 */
package com.fentevik.caller.common;

import android.content.Context;

import com.fentevik.caller.BuildConfig;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sentry Logging
 */
public class ErrorHandler {
    private static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.example/5";
    private static final String ENVIRONMENT = BuildConfig.environment;
    private static final String RELEASE = BuildConfig.VERSION_NAME;
    private static final String GIT_HASH = BuildConfig.git_hash;
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void register(Context context) {
        // Checking and setting under one lock means concurrent first calls initialise only once.
        // The flag is set before init, so an init that throws is not attempted again.
        synchronized (initialized) {
            if (!initialized.get()) {
                initialized.set(true);

                SentryClient client = Sentry.init(SENTRY_DSN, new AndroidSentryClientFactory(context.getApplicationContext()));
                client.setEnvironment(ENVIRONMENT);
                client.setRelease(RELEASE);
            }
        }
    }

    public static void notify(Throwable e) {
        if (initialized.get()) {
            // Uses the client that Sentry.init stored instead of keeping its own reference.
            SentryClient client = Sentry.getStoredClient();
            client.sendException(e);
        }
    }
}
