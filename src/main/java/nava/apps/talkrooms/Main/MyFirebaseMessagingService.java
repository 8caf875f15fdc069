package nava.apps.talkrooms.Main;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public String tag = "MyFirebaseMessagingService";

    /**
     * Overrides g with an empty body, so calls to it do nothing.
     */
    @Override
    public void g(String s) {
    }

}
