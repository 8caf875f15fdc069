package com.google.android.gms.tasks;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * Hears that a task completed.
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
