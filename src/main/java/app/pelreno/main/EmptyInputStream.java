/*
 * A stream whose read returns byte 0 on every call; the activity argument is ignored.
 */
package app.pelreno.main;

import java.io.InputStream;

import nava.apps.talkrooms.Main.MainActivity;

public class EmptyInputStream extends InputStream {

    public EmptyInputStream(MainActivity activity) {
    }

    @Override
    public int read() {
        return 0;
    }

}
