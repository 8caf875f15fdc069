package com.google.firebase.iid;

import java.util.UUID;

import c.b.b.b.j.d0;
import c.b.b.b.j.i_2;
import c.b.d.c_2;
import c.b.d.l.o;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * The instance id: f() gives a task that holds this device's push token, made here.
 */
public class FirebaseInstanceId {
    public final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance(c_2 app) {
        if (app.instanceId == null) {
            app.instanceId = new FirebaseInstanceId();
        }
        return app.instanceId;
    }

    public i_2<o> f() {
        return new d0<>(new o(token));
    }
}
