package c.b.b.b.g.a;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * A feature flag with its value.
 */
public class p<T> {
    public final T value;

    public p(T value) {
        this.value = value;
    }
}
