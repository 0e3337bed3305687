/*
 * Defines a Binder IPC contract for fetching certificate bytes, and a Bundle, by alias from
 * another process. Stub runs on the service side: onTransact checks the interface token, reads the
 * arguments, calls the implementation and writes the result to the reply. Proxy runs on the caller
 * side: it writes the same token and the same arguments in the same order, then reads the reply.
 * asInterface chooses between them, and it returns the local object when the binder lives in the
 * caller's own process. Both sides must agree on the transaction codes and on the argument order
 * of each call.
 */
package com.valtavo.network;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ExternalCertificateProvider extends IInterface {
    byte[] getCertificate(String alias) throws RemoteException;
    byte[] getCertificateFor(String alias, byte[] serverChallenge) throws RemoteException;

    Bundle getBundle(String alias) throws RemoteException;

    abstract class Stub extends Binder implements ExternalCertificateProvider {
        /**
         * Returns null for a null binder. If caller and service share a process,
         * queryLocalInterface yields the implementation itself, so calls skip parceling.
         */
        public static ExternalCertificateProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.valtavo.network.ExternalCertificateProvider");
            if (iin instanceof ExternalCertificateProvider) {
                return (ExternalCertificateProvider) iin;
            }
            // A remote binder gets a Proxy that marshals each call into parcels.
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.valtavo.network.ExternalCertificateProvider";
            switch (code) {
                case TRANSACTION_getCertificateFor: {
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from the descriptor.
                    data.enforceInterface(descriptor);
                    // Arguments are read in the order Proxy.getCertificateFor writes them: alias
                    // first, then the challenge bytes.
                    String _arg0 = data.readString();
                    byte[] _arg1 = data.createByteArray();
                    byte[] _result = getCertificateFor(_arg0, _arg1);
                    // The no-exception header comes before the result, so the Proxy's
                    // readException passes and the result follows.
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getCertificate: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    byte[] _result = getCertificate(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getBundle: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    Bundle _result = getBundle(_arg0);
                    reply.writeNoException();
                    // A leading int marks presence: 1 followed by the Bundle, or 0 for null.
                    // Proxy.getBundle reads the same flag.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            // Codes not listed above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, with getCertificateFor at +0. Both
         * processes must use the same numbering, or a call reaches the wrong method.
         */
        static final int TRANSACTION_getCertificateFor = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCertificate = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getBundle = (FIRST_CALL_TRANSACTION + 2);

        static final class Proxy implements ExternalCertificateProvider {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final byte[] getCertificate(String alias) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] result;

                try {
                    data.writeInterfaceToken("com.valtavo.network.ExternalCertificateProvider");
                    data.writeString(alias);

                    // Flag 0 makes the call synchronous: transact blocks until the service has
                    // written the reply.
                    remote.transact(Stub.TRANSACTION_getCertificate, data, reply, 0);

                    // Rethrows any exception the service reported, before any result is read.
                    reply.readException();
                    result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public final byte[] getCertificateFor(String alias, byte[] serverChallenge) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] result;

                try {
                    data.writeInterfaceToken("com.valtavo.network.ExternalCertificateProvider");
                    data.writeString(alias);
                    // A null challenge is written as length -1, and createByteArray on the other
                    // side reads it back as null.
                    data.writeByteArray(serverChallenge);

                    remote.transact(Stub.TRANSACTION_getCertificateFor, data, reply, 0);

                    reply.readException();
                    result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final Bundle getBundle(String alias) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.valtavo.network.ExternalCertificateProvider");
                    data.writeString(alias);

                    remote.transact(Stub.TRANSACTION_getBundle, data, reply, 0);

                    reply.readException();

                    // Reads the presence flag that onTransact writes before the Bundle.
                    if (reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
