package com.google.firebase;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * The app's Firebase instance.
 */
public class FirebaseApp {
    public static FirebaseApp instance;
    public FirebaseInstanceId instanceId;

    public static FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
