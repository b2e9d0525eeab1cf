/*
 * Defines the reverse binder channel: a one-method interface that a playback client implements and
 * hands to registerCallback, and that the service calls to report a state string.
 * AudioPlayStateCallbackStub is the receiving binder that decodes onStateChanged.
 * AudioPlayStateCallbackProxy is what the service holds for a remote client, and it marshals the
 * call. Both sides must agree on DESCRIPTOR and on code 1.
 */
package com.dalritec.core.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public interface AudioPlayStateCallback extends IInterface {
    void onStateChanged(String state) throws RemoteException;

    ////////////////////////////////////////////////////////////////////////////////////////////

    abstract class AudioPlayStateCallbackStub extends Binder implements AudioPlayStateCallback {
        /**
         * This differs from the service's descriptor, so enforceInterface rejects a parcel meant
         * for the other interface.
         */
        private static final String DESCRIPTOR = "com.dalritec.core.media.IAudioPlayStateCallback";
        static final int TRANSACTION_onStateChanged = 1;

        // IBinder -> IInterface
        public static AudioPlayStateCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AudioPlayStateCallback) {
                return (AudioPlayStateCallback) iin;
            }
            // Each call yields a fresh wrapper around the same remote binder.
            return new AudioPlayStateCallbackProxy(obj);
        }

        public AudioPlayStateCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        // IInterface -> IBinder
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String state = data.readString();
                    // A null state written by the proxy arrives here as null.
                    onStateChanged(state);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////

        public static class AudioPlayStateCallbackProxy implements AudioPlayStateCallback {
            public IBinder mRemote;

            public AudioPlayStateCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public void onStateChanged(String state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(state);
                    // Flags 0 makes this a two-way call: the caller waits until the client's
                    // onStateChanged returns, and a dead client surfaces as a RemoteException.
                    boolean _status = mRemote.transact(TRANSACTION_onStateChanged, _data, _reply, 0);
                    // Falls back to sDefaultImpl only when transact reports that the code was not
                    // handled.
                    if (!_status && AudioPlayStateCallbackStub.getDefaultImpl() != null) {
                        AudioPlayStateCallbackStub.getDefaultImpl().onStateChanged(state);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Null until assigned, and shared by every proxy of this interface.
             */
            public static AudioPlayStateCallback sDefaultImpl;
        }

        public static AudioPlayStateCallback getDefaultImpl() {
            return AudioPlayStateCallbackProxy.sDefaultImpl;
        }
    }
}
