package c.b.b.b.j;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * Hears that a task completed.
 */
public interface d_2<T> {
    void a(i_2<T> task);
}
