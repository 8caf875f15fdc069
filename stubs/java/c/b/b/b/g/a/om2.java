package c.b.b.b.g.a;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The version-dependent start-up part.
 */
public class om2 {
    public om2(lm2 sdk) {
    }
}
