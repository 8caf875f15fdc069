package c.b.b.b.j;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * A task: l() succeeded, g() its exception, h() its result.
 */
public abstract class i_2<T> {
    public abstract boolean l();

    public abstract Exception g();

    public abstract T h();
}
