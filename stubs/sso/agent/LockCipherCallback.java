// Plain stand-in for the SSO agent's callback interface (sso.agent, an AIDL interface of a separate
// agent app that is not installed here): what the agent calls back, with its Stub.
package sso.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LockCipherCallback extends IInterface {
    void onNotify() throws RemoteException;

    void onPasscodeVisibilityChanged(String appPackage, boolean visible) throws RemoteException;

    void onCredentialsReceived(String appPackage, String id, String password) throws RemoteException;

    void onAppTokenReceived(String appPackage, String appToken) throws RemoteException;

    abstract class Stub extends Binder implements LockCipherCallback {
        private static final String DESCRIPTOR = "sso.agent.LockCipherCallback";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
