package c.b.b.b.g.a;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The ads SDK's start-up state: b (lock), d (initializing), e (initialized), c_4 (settings
 * service), h (set when the version asks for it).
 */
public class lm2 {
    public static lm2 instance;
    public final Object b = new Object();
    public boolean d = false;
    public boolean e = false;
    public hl2 c_4;
    public om2 h;

    public static lm2 c() {
        if (instance == null) {
            instance = new lm2();
        }
        return instance;
    }

    /** Creates the settings service. */
    public void b(Context context) {
        if (c_4 == null) {
            c_4 = new hl2();
        }
    }

    /** The SDK version. */
    public String a() {
        return "0.0";
    }
}
