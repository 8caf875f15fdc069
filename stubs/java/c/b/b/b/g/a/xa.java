package c.b.b.b.g.a;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The app-id holder.
 */
public class xa {
    public static xa b;
    public String appId;

    public void a(Context context, String appId) {
        this.appId = appId;
    }
}
