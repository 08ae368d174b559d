package net.ralvomex.vr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import unnamed.StubAuthenticator;

/**
 * Creates a dummy Authenticator service that
 * allows Account creation in the system. The Account is used
 * by the synchronisation adapter.
 */
public class AuthenticatorService extends Service {
    // Instance field that stores the authenticator object
    private StubAuthenticator authenticator;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onCreate before onBind, so authenticator is already set here. Every
        // bind returns the same binder.
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        // One authenticator per service instance, kept for the service's lifetime.
        authenticator = new StubAuthenticator(this);
    }
}
