// Plain stand-in for the SSO agent app's service (a separate sign-in app, not installed here). Declared in the
// manifest under the action sso.agent.LockCipher and bound by BaseApplication.onCreate. On a new device no user is
// signed in to the agent (loginId null) and it answers the app's token request with an empty token; with a user of
// the server stand-in signed in, it answers with the SSO token that stubs/server accepts (DriveServer.ssoToken). It keeps lock timestamps in memory; it has no lock password of its own.
package sso.agent;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import stubs.server.DriveServer;

public class LockCipherService extends Service {
    /** The user signed in to the agent (seeded in stubs/server), null when none, and the device's serial id. */
    public static String loginId;
    public static String serialId = "sso-agent-serial-0001";

    private final List<LockCipherCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, Long> timestamps = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private final LockCipher.Stub binder = new LockCipher.Stub() {
        @Override
        public void requestToken(String callerPackage, String appId, String appSecret) {
            String token = loginId == null ? "" : DriveServer.ssoToken(loginId, serialId);
            // the agent answers later, through the registered callbacks
            main.post(() -> {
                for (LockCipherCallback cb : callbacks) {
                    try {
                        cb.onAppTokenReceived(getPackageName(), token);
                    } catch (RemoteException e) {
                        callbacks.remove(cb);
                    }
                }
            });
        }

        /** The id of the user signed in to the agent. */
        @Override
        public String getToken() { return loginId == null ? "" : loginId; }

        @Override
        public void requestLogoutAll() { loginId = null; }

        @Override
        public String requestSerialID() { return serialId; }

        @Override
        public boolean registerServiceCallback(LockCipherCallback callback, String callerPackage) {
            return callbacks.add(callback);
        }

        @Override
        public boolean unregisterServiceCallback(LockCipherCallback callback) {
            return callbacks.remove(callback);
        }

        @Override
        public boolean checkMatchLockPassword(String hashKey) { return false; }

        @Override
        public void requestChangeLockScreen() { }

        @Override
        public synchronized long readTimestamp(int lockType) {
            Long t = timestamps.get(lockType);
            return t == null ? 0L : t;
        }

        @Override
        public synchronized void writeTimestamp(int lockType, long timestamp) { timestamps.put(lockType, timestamp); }
    };

    @Override
    public IBinder onBind(Intent intent) { return binder; }
}
