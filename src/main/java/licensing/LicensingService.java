/*
 * Client-side Binder interface for asking a licensing service to check an app's license. The
 * answer comes back later through a LicenseResultListener. asInterface wraps the IBinder of a
 * bound service, and Proxy writes each call into a Parcel for the remote side.
 */
package licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LicensingService extends IInterface {

    void checkLicense(long nonce, String packageName, LicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements LicensingService {

        /**
         * Returns null for a null binder, the local object when it lives in this process under the
         * same descriptor, and a new Proxy otherwise.
         */
        public static LicensingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.android.vending.licensing.ILicensingService");
            if (iInterface != null && iInterface instanceof LicensingService) {
                return (LicensingService) iInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements LicensingService {

            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void checkLicense(long nonce, String packageName, LicenseResultListener listener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
                    parcel.writeLong(nonce);
                    parcel.writeString(packageName);
                    parcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(FIRST_CALL_TRANSACTION, parcel, null, FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
