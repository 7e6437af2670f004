/*
 * Binder callback through which a licensing service delivers a response code, signed data and a
 * signature. Stub is the receiving side: it registers the interface descriptor and unpacks
 * incoming transactions into onResult.
 */
package licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LicenseResultListener extends IInterface {

    void onResult(int responseCode, String signedData, String signature);

    abstract class Stub extends Binder implements LicenseResultListener {
        /**
         * attachInterface lets queryLocalInterface return this object for the descriptor when the
         * caller is in the same process.
         */
        public Stub() {
            attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transaction 1 must read one int and then two strings, in the order the sender wrote
            // them. INTERFACE_TRANSACTION replies with the descriptor, and any other code goes to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.vending.licensing.ILicenseResultListener");
                    return true;
                case 1:
                    data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
                    this.onResult(data.readInt(), data.readString(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
