package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * The instance id: getInstanceId() gives a task that holds this device's push token, made here.
 */
public class FirebaseInstanceId {
    public final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        if (app.instanceId == null) {
            app.instanceId = new FirebaseInstanceId();
        }
        return app.instanceId;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(token));
    }
}
