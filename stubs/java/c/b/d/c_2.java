package c.b.d;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * The app's Firebase instance.
 */
public class c_2 {
    public static c_2 instance;
    public FirebaseInstanceId instanceId;

    public static c_2 b() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }
}
