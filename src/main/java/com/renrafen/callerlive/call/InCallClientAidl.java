/*
 * Binder interface, written in the form AIDL generates, through which the remote side sends
 * InCallCommand objects to the client that holds the call. Stub is the receiving end, and
 * asInterface returns the local object when the binder lives in the same process; otherwise it
 * wraps the binder in Proxy. Proxy writes the interface token, then a presence flag of 1 or 0,
 * then the parcelled command, sends transaction 1 and rethrows any exception the other side
 * reported. Stub.onTransact reads these back in the same order.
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
 * 客户端提供的远程接口
 */
public interface InCallClientAidl extends IInterface {

    void executeCommand(InCallCommand inCallCommand) throws RemoteException;

    public static abstract class Stub extends Binder implements InCallClientAidl {

        private static final String DESCRIPTOR = "com.renrafen.callerlive.call.InCallClientAidl";

        /**
         * Proxy and Stub share this transaction code, and both must use the same number, or
         * onTransact falls through to the Binder default.
         */
        static final int TRANSACTION_executeCommand = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InCallClientAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof InCallClientAidl) {
                return (InCallClientAidl) iInterface;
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
                    // A flag of 0 means the sender passed null, so executeCommand can receive
                    // null.
                    InCallCommand _command = data.readInt() != 0 ? InCallCommand.CREATOR.createFromParcel(data) : null;
                    this.executeCommand(_command);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements InCallClientAidl {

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
                    // Rethrows an exception that the remote side wrote into the reply; a reply
                    // written with writeNoException reads through.
                    _replyParcel.readException();
                } finally {
                    // Both parcels come from a pool and are recycled even when transact throws.
                    _replyParcel.recycle();
                    _parcel.recycle();
                }
            }
        }
    }

}
