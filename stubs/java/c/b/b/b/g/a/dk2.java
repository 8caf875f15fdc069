package c.b.b.b.g.a;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The SDK's holder, whose f reads feature flags.
 */
public class dk2 {
    public static final dk2 j = new dk2();
    public final Flags f = new Flags();

    public static class Flags {
        public <T> T a(p<T> flag) {
            return flag.value;
        }
    }
}
