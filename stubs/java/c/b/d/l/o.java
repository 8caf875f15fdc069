package c.b.d.l;

/**
 * Stand-in for Firebase push (not the real one): just enough for the app's calls to run.
 * The instance id result; a() is the push token.
 */
public class o {
    public final String token;

    public o(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
