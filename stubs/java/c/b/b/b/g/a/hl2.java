package c.b.b.b.g.a;

import android.os.RemoteException;

import c.b.b.b.e.b_2;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The settings service (a remote service, hence RemoteException): it keeps the app id it was initialized with.
 */
public class hl2 {
    public String appId;

    public void n4(db adapterCreator) throws RemoteException {
    }

    public void v0() throws RemoteException {
    }

    public void i6(String appId, b_2<?> listener) throws RemoteException {
        this.appId = appId;
    }
}
