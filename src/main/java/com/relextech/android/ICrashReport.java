package com.relextech.android;

/** Reports an exception that the app caught or that ended a thread. */
public interface ICrashReport {
    void postCatchedException(Throwable e);
}
