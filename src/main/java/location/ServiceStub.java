package location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStub extends Binder implements IInterface {
    public ServiceStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean flag = false;
        // Codes above 16777215, Binder's last user call code, go to Binder's own handling first;
        // if that returns true, handleTransaction is skipped.
        if (code > 16777215) {
            flag = super.onTransact(code, data, reply, flags);
        } else {
            // User codes must start with this stub's descriptor token, or enforceInterface throws
            // before the subclass sees the call.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return flag ? true : this.handleTransaction(code, data, reply, flags);
    }
}
