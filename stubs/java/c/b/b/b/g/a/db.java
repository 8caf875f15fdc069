package c.b.b.b.g.a;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The mediation adapter creator.
 */
public class db {
}
