package c.b.b.b.j;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * A task completed with its result; b() tells a listener on the given executor.
 */
public class d0<T> extends i_2<T> {
    public final T result;

    public d0(T result) {
        this.result = result;
    }

    @Override
    public boolean l() {
        return true;
    }

    @Override
    public Exception g() {
        return null;
    }

    @Override
    public T h() {
        return result;
    }

    public i_2<T> b(Executor executor, final d_2<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(d0.this);
            }
        });
        return this;
    }
}
