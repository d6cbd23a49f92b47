/*
 * Stands in for the Weibo app's remote SSO service interface (AIDL com.sina.sso.RemoteSSO, bound
 * through the action "com.sina.weibo.remotessoservice"). Plain stand-in with the members the app
 * calls: no Weibo app is installed here, so binding never connects.
 */
package com.sina.sso;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

    /** The package of the Weibo app's sign-in activity. */
    String getPackageName() throws RemoteException;

    /** The class of the Weibo app's sign-in activity. */
    String getActivityName() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";

        /** The service's interface on the binder that onServiceConnected receives. */
        public static RemoteSSO asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteSSO ? (RemoteSSO) local : null;
        }
    }
}
