/*
 * Base class for client-side Binder proxies. newRequest starts a Parcel with the interface token,
 * a subclass writes the arguments, and transact sends it and returns the reply Parcel, which the
 * caller must recycle.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Базовый прокси для IPC-вызовов через Binder.
 */
public abstract class RemoteProxy implements IInterface {

    public final int mode;
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor, int mode) {
        this.mode = mode;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        switch (mode) {
            case 0:
                return remote;
            default:
                return remote;
        }
    }

    /**
     * Makes a synchronous call (flags 0). The request is recycled in every case, so the caller
     * must not reuse it. readException rethrows an exception written by the remote side, and on
     * any RuntimeException the reply is recycled first.
     */
    public Parcel transact(Parcel request, int code) throws RemoteException {
        final Parcel response = Parcel.obtain();
        try {
            this.remote.transact(code, request, response, 0);
            response.readException();
        } catch (final RuntimeException e) {
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }

    public Parcel newRequest() {
        final Parcel data = Parcel.obtain();
        // The receiving stub checks this token with enforceInterface before it reads the
        // arguments.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }
}
