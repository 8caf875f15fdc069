package c.b.b.b.a;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * An ad request (d: its test devices) and its builder a_2 (a: the request being built; b(): build).
 */
public class e_2 {
    public final Set<String> d = new HashSet<>();

    public static class a_2 {
        public final e_2 a = new e_2();

        public e_2 b() {
            return a;
        }
    }
}
