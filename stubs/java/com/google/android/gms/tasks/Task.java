package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * A task completed with its result; a completion listener hears of it on the given executor.
 */
public class Task<T> {
    public final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public Exception getException() {
        return null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(Executor executor, final OnCompleteListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
