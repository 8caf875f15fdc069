package c.b.b.b.g.a;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The initialization listener.
 */
public class nm2 {
    public nm2(lm2 sdk, Context context) {
    }
}
