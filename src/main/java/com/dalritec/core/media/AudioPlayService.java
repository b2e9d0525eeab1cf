/*
 * Defines a binder interface for controlling audio playback in another process, written in the
 * usual AIDL stub and proxy shape. A caller turns a service IBinder into an AudioPlayService with
 * AudioPlayServiceStub.asInterface. In the same process it gets the implementing Stub itself;
 * otherwise it gets an AudioPlayServiceProxy, which writes the interface token and arguments into
 * a Parcel and transacts. The Stub's onTransact reads them back in the same order and calls the
 * abstract methods that the service implements. Callbacks travel as binders and are rebuilt
 * through the AudioPlayStateCallback stub, so the service can report state back.
 */
package com.dalritec.core.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public interface AudioPlayService extends IInterface {
    /**
     * Sent as url followed by startTime; onTransact must read them in that same order.
     */
    void play(String url, int startTime) throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void release() throws RemoteException;

    void setDataSource(String url) throws RemoteException;

    /**
     * Both queries come back as an int in the reply, 1 for true and 0 for false.
     */
    boolean isPlaying() throws RemoteException;

    boolean isPaused() throws RemoteException;

    /**
     * A null callback reaches the implementation as null.
     */
    void registerCallback(AudioPlayStateCallback callback) throws RemoteException;

    void unregisterCallback(AudioPlayStateCallback callback) throws RemoteException;

    //////////////////////////////////////////////////////////////////////////////////////////////

    abstract class AudioPlayServiceStub extends Binder implements AudioPlayService {
        /**
         * Written by every proxy call and checked by enforceInterface. It is also the key for
         * queryLocalInterface, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.dalritec.core.media.IAudioPlayService";
        /**
         * These codes are the contract between the proxy and onTransact: a peer built with a
         * different numbering would run a different method for the same call.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_setDataSource = 3;
        static final int TRANSACTION_pause = 4;
        static final int TRANSACTION_stop = 5;
        static final int TRANSACTION_release = 6;
        static final int TRANSACTION_play = 7;
        static final int TRANSACTION_isPlaying = 8;
        static final int TRANSACTION_isPaused = 9;

        // IBinder -> IInterface
        public static AudioPlayService asInterface(IBinder obj) {
            if (obj == null) return null;
            // A Stub in this process registered itself under DESCRIPTOR, so calls go straight to
            // it with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AudioPlayService) {
                return (AudioPlayService) iin;
            }
            // Any other binder, or a local object of a different type, is wrapped in a new proxy
            // on each call.
            return new AudioPlayServiceProxy(obj);
        }

        public AudioPlayServiceStub() {
            // Registers this object so queryLocalInterface answers for DESCRIPTOR; without it,
            // asInterface would wrap even same-process calls in a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        // IInterface -> IBinder
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token, reads arguments in the order the proxy wrote them, calls
            // the implementation and writes an empty exception header before any result.
            switch (code) {
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface builds a new proxy for a remote callback on every transaction.
                    // Register and unregister therefore receive different wrapper objects for the
                    // same client, and cannot be matched by object identity.
                    AudioPlayStateCallback callback = AudioPlayStateCallback.AudioPlayStateCallbackStub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    AudioPlayStateCallback callback = AudioPlayStateCallback.AudioPlayStateCallbackStub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDataSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    setDataSource(url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    int startTime = data.readInt();
                    play(url, startTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPlaying();
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0, and the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPaused();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles the framework codes and otherwise
                    // returns false; the proxy sees that false from transact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side, used when the service lives in another process. Every method obtains two
         * parcels, writes DESCRIPTOR and then its arguments, and makes a blocking transact with
         * flags 0. It then rethrows any exception from the reply header and recycles both parcels
         * in finally, even when an exception escapes.
         */
        public static class AudioPlayServiceProxy implements AudioPlayService {
            public IBinder mRemote;

            public AudioPlayServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public void play(String url, int startTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(startTime);
                    // transact returns false when the remote did not handle the code. Only then is
                    // sDefaultImpl tried, and if none is set the reply is read as usual.
                    boolean _status = mRemote.transact(TRANSACTION_play, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().play(url, startTime);
                        return;
                    }
                    // Throws locally any exception that the remote side recorded in the reply
                    // header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * There are no arguments, so the parcel carries only the token.
             */
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().stop();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().pause();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_release, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().release();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setDataSource(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null url is written and read back as null.
                    _data.writeString(url);
                    boolean _status = mRemote.transact(TRANSACTION_setDataSource, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().setDataSource(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallback(AudioPlayStateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub's asInterface turns
                    // back into null.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(AudioPlayStateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        AudioPlayServiceStub.getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isPlaying() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isPlaying, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        // The fallback result returns from inside the try block, and finally still
                        // recycles both parcels.
                        return AudioPlayServiceStub.getDefaultImpl().isPlaying();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean isPaused() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isPaused, _data, _reply, 0);
                    if (!_status && AudioPlayServiceStub.getDefaultImpl() != null) {
                        return AudioPlayServiceStub.getDefaultImpl().isPaused();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by all proxies and null unless a caller assigns it; it is consulted only when
             * transact returns false.
             */
            public static AudioPlayService sDefaultImpl;
        }

        /**
         * Reads the proxy's static fallback; the Stub keeps no copy of its own.
         */
        public static AudioPlayService getDefaultImpl() {
            return AudioPlayServiceStub.AudioPlayServiceProxy.sDefaultImpl;
        }
    }
}
