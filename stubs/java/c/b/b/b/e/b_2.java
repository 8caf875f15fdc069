package c.b.b.b.e;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * Wraps an object to hand it to the ads service.
 */
public class b_2<T> {
    public final T a;

    public b_2(T a) {
        this.a = a;
    }
}
