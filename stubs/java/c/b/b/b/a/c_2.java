package c.b.b.b.a;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The ad listener.
 */
public abstract class c_2 {
    /** The ad loaded. */
    public void A() {
    }

    /** The ad closed. */
    public void c() {
    }

    /** The ad failed to load. */
    public void n(int errorCode) {
    }
}
