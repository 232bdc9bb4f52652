/*
 * Server-side Binder base. Built with a descriptor (kind 0), it registers itself under that
 * interface and passes calls to handleTransact, which subclasses override. Built with no arguments
 * (kind 1), it decodes a fixed set of sign-in callback codes itself. In both kinds, codes above
 * the user range go to Binder's own handling first, and user codes must carry the matching
 * interface token.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import parcel.ParcelUtils;
import signin.SignInClient;
import tasks.ResultTask;

/**
 * Базовая заглушка Binder для приёма IPC-вызовов.
 */
public abstract class ServiceStub extends Binder implements IInterface {

    public final int kind;

    public ServiceStub() {
        this.kind = 1;
    }

    public ServiceStub(final String descriptor) {
        this.kind = 0;
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        switch (this.kind) {
            case 0:
                return this;
            default:
                return this;
        }
    }

    /**
     * Returns false by default, which reports the code as not handled.
     */
    public boolean handleTransact(final int code, final Parcel data, final Parcel reply) {
        return false;
    }

    @Override
    public final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (this.kind) {
            case 0:
                // 0xFFFFFF is the highest user transaction code; larger codes are system
                // transactions that Binder.onTransact handles.
                if (code > 0xFFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // Throws a SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return handleTransact(code, data, reply);
            default:
                if (code > 0xFFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                // Codes 3, 4, 6, 7 and 9 read their parcelable arguments and discard them; code 8
                // is the only one that acts on its data.
                switch (code) {
                    case 3:
                        ParcelUtils.readParcelable(data, ConnectionResult.CREATOR);
                        ParcelUtils.readParcelable(data, zaa.CREATOR);
                        break;
                    case 4:
                        ParcelUtils.readParcelable(data, Status.CREATOR);
                        break;
                    case 6:
                        ParcelUtils.readParcelable(data, Status.CREATOR);
                        break;
                    case 7:
                        ParcelUtils.readParcelable(data, Status.CREATOR);
                        ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR);
                        break;
                    case 8:
                        final zak signInResponse = (zak) ParcelUtils.readParcelable(data, zak.CREATOR);
                        // The response reaches this stub as a SignInClient by posting a ResultTask
                        // to its handler, so the work runs on that handler's thread.
                        SignInClient client = (SignInClient) this;
                        final ResultTask task = new ResultTask(22, client, signInResponse, false);
                        client.handler.post(task);
                        break;
                    case 9:
                        ParcelUtils.readParcelable(data, zag.CREATOR);
                        break;
                    // Unknown codes return false without writing a reply.
                    default:
                        return false;
                }
                // Handled codes write an empty success reply.
                reply.writeNoException();
                return true;
        }
    }
}
