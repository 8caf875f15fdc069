package c.b.b.b.g.a;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The feature flags.
 */
public class d0 {
    public static final p<Boolean> G2 = new p<>(false);

    public static void a(Context context) {
    }
}
