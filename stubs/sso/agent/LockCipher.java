// Plain stand-in for the SSO agent's service interface (sso.agent, an AIDL interface of a separate
// agent app that is not installed here): the binder interface the app binds to, with its Stub.
package sso.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LockCipher extends IInterface {
    void requestToken(String callerPackage, String appId, String appSecret) throws RemoteException;

    String getToken() throws RemoteException;

    void requestLogoutAll() throws RemoteException;

    String requestSerialID() throws RemoteException;

    boolean registerServiceCallback(LockCipherCallback callback, String callerPackage) throws RemoteException;

    boolean unregisterServiceCallback(LockCipherCallback callback) throws RemoteException;

    boolean checkMatchLockPassword(String hashKey) throws RemoteException;

    void requestChangeLockScreen() throws RemoteException;

    /** The time (elapsedRealtime) the agent last stored for this lock type (1 letter, 0 PIN). */
    long readTimestamp(int lockType) throws RemoteException;

    void writeTimestamp(int lockType, long timestamp) throws RemoteException;

    abstract class Stub extends Binder implements LockCipher {
        private static final String DESCRIPTOR = "sso.agent.LockCipher";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The agent living in this process, or null: no agent app is installed to answer remotely. */
        public static LockCipher asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof LockCipher ? (LockCipher) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
