/*
 * Binder interface, written in the form AIDL generates, for the side that runs commands: it
 * accepts InCallCommand objects and lets a client register or drop its own InCallClientAidl
 * callback. Stub decodes transactions 1 to 3 into the three abstract methods. Proxy encodes them
 * with the interface token first, so enforceInterface on the receiving end rejects parcels meant
 * for another interface. InCallClientActionImpl binds PhoneListenerService, treats the returned
 * binder as this interface and registers InCallClientImpl through it, which gives the remote side
 * a binder for sending commands back.
 */
package com.renrafen.callerlive.call;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renrafen.callerlive.call.command.InCallCommand;

/**
 * <p/>
 * 在远程端执行指令
 */
public interface InCallRemoteAidl extends IInterface {

    void executeCommand(InCallCommand inCallCommand) throws RemoteException;

    void registerInCallClient(InCallClientAidl clientAidl) throws RemoteException;

    void unregisterInCallClient() throws RemoteException;

    public static abstract class Stub extends Binder implements InCallRemoteAidl {

        private static final String DESCRIPTOR = "com.renrafen.callerlive.call.InCallRemoteAidl";

        /**
         * Transaction codes must match between Proxy and Stub; any code outside 1 to 3 goes to the
         * Binder default onTransact.
         */
        static final int TRANSACTION_executeCommand = 1;

        static final int TRANSACTION_registerInCallClient = 2;

        static final int TRANSACTION_unregisterInCallClient = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InCallRemoteAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof InCallRemoteAidl) {
                return (InCallRemoteAidl) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // A presence flag of 0 means a null command was sent.
                    InCallCommand command = data.readInt() != 0 ? InCallCommand.CREATOR.createFromParcel(data) : null;
                    this.executeCommand(command);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerInCallClient:
                    data.enforceInterface(DESCRIPTOR);
                    // The client arrives as a raw binder and is wrapped by
                    // InCallClientAidl.Stub.asInterface. That gives the local object in-process, a
                    // Proxy across processes, and null if a null binder was written.
                    InCallClientAidl clientAidl = InCallClientAidl.Stub.asInterface(data.readStrongBinder());
                    this.registerInCallClient(clientAidl);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterInCallClient:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterInCallClient();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements InCallRemoteAidl {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void executeCommand(InCallCommand command) throws RemoteException {
                Parcel _parcel = Parcel.obtain();
                Parcel _replyParcel = Parcel.obtain();
                try {
                    _parcel.writeInterfaceToken(DESCRIPTOR);
                    if (command != null) {
                        _parcel.writeInt(1);
                        command.writeToParcel(_parcel, 0);
                    } else {
                        _parcel.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_executeCommand, _parcel, _replyParcel, 0);
                    // Rethrows any exception the service wrote into the reply.
                    _replyParcel.readException();
                } finally {
                    // Recycled in finally, so the parcels go back to the pool even if transact
                    // throws RemoteException.
                    _replyParcel.recycle();
                    _parcel.recycle();
                }
            }

            @Override
            public void registerInCallClient(InCallClientAidl clientAidl) throws RemoteException {
                Parcel _parcel = Parcel.obtain();
                Parcel _replyParcel = Parcel.obtain();
                try {
                    _parcel.writeInterfaceToken(DESCRIPTOR);
                    // A null client is written as a null binder, which the receiving side turns
                    // back into null.
                    _parcel.writeStrongBinder(clientAidl != null ? clientAidl.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerInCallClient, _parcel, _replyParcel, 0);
                    _replyParcel.readException();
                } finally {
                    _replyParcel.recycle();
                    _parcel.recycle();
                }
            }

            @Override
            public void unregisterInCallClient() throws RemoteException {
                Parcel _parcel = Parcel.obtain();
                Parcel _replyParcel = Parcel.obtain();
                try {
                    _parcel.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent. With flags 0 the transaction is not one-way, so the
                    // call blocks until the reply arrives.
                    mRemote.transact(Stub.TRANSACTION_unregisterInCallClient, _parcel, _replyParcel, 0);
                    _replyParcel.readException();
                } finally {
                    _replyParcel.recycle();
                    _parcel.recycle();
                }
            }
        }
    }

}
