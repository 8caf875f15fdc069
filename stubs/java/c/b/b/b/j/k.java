package c.b.b.b.j;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * a: runs on the main thread.
 */
public class k {
    public static final Executor a = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
