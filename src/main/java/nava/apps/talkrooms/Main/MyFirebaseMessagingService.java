package nava.apps.talkrooms.Main;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public String tag = "MyFirebaseMessagingService";

    /**
     * Overrides onNewToken with an empty body, so a new push token is not acted on.
     */
    @Override
    public void onNewToken(String s) {
    }

}
