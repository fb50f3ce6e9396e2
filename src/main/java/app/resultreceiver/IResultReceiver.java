/*
 * Defines a one-method Binder interface that delivers an int result code and an optional Bundle.
 * Stub is the receiving side and Proxy the sending side. asInterface returns the local object when
 * the binder lives in this process; otherwise it wraps the binder in a Proxy. Proxy.send marshals
 * the arguments into a one-way transaction, and Stub.onTransact unmarshals them and calls send.
 * Both sides match on the same descriptor string, so it must be identical everywhere it appears.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this stub in its
            // own process, which is how asInterface avoids building a Proxy for a local call.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
                // A binder from another process returns null from queryLocalInterface, so it gets
                // wrapped in a Proxy that forwards each send as a transaction.
                return (iInterface != null && iInterface instanceof IResultReceiver)
                        ? ((IResultReceiver)iInterface)
                        : new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case 1:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int arg0 = data.readInt();
                    Bundle arg1;
                    // A flag int comes first: 1 means a Bundle follows and 0 means the Bundle is
                    // null. This mirrors how Proxy.send writes it.
                    if (data.readInt() != 0) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }

                    // Nothing goes into reply, because the sender uses a one-way call and passes
                    // no reply parcel.
                    this.send(arg0, arg1);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            // Writes the call in the same layout that onTransact reads for code 1
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY, transact returns without waiting for the remote send to
                    // run, so no reply parcel is needed and exceptions thrown by the remote code
                    // do not reach the caller. The finally block recycles the parcel even if
                    // transact throws.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
