/*
 * Registers a Binder with Robolectric so that binding the licensing intent reaches it, reads each
 * checkLicense call, and answers the call's listener later on the main looper.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Play licensing service (interface com.android.vending.licensing.ILicensingService)
 * that MainActivity binds. It ALWAYS answers NOT_LICENSED (0x1); nothing here can answer licensed.
 *
 * It is a plain Binder without attachInterface, as a service in another process looks to the app:
 * licensing.LicensingService.Stub.asInterface wraps it in the app's Proxy, whose checkLicense
 * writes the interface token, nonce, package name and listener binder into a one-way transaction.
 * onTransact reads them in that order and, later on the main looper (a one-way call returns
 * before the answer), transacts to the listener (ILicenseResultListener, code 1): the response
 * code, the signed data "code|nonce|package|versionCode|userId|timestamp" and an empty signature
 * (the stand-in has no signing key).
 */
public final class LicensingStandIn extends Binder {

    public static final String ACTION = "com.android.vending.licensing.ILicensingService";
    public static final String PACKAGE = "com.android.vending";
    private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";
    private static final String LISTENER_DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";
    private static final int NOT_LICENSED = 0x1;

    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int checks = 0;

    private LicensingStandIn(Application application) {
        this.application = application;
    }

    /**
     * Makes bindService for new Intent(ACTION).setPackage(PACKAGE) connect to a new stand-in, and
     * returns it.
     */
    public static LicensingStandIn register(Application application) {
        LicensingStandIn service = new LicensingStandIn(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, "com.google.android.finsky.services.LicensingService"),
                service);
        return service;
    }

    /** Number of checkLicense calls answered so far. */
    public int checks() {
        return checks;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags);

        data.enforceInterface(DESCRIPTOR);
        final long nonce = data.readLong();
        final String packageName = data.readString();
        final IBinder listener = data.readStrongBinder();
        handler.post(() -> answer(listener, nonce, packageName));
        return true;
    }

    private void answer(IBinder listener, long nonce, String packageName) {
        checks++;
        if (listener == null) return;
        int versionCode = 0;
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // an unknown package answers with version 0
        }
        // The user id field is a fixed text here, where the real service fills in a value for the
        // device's account.
        String signedData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|" + versionCode
                + "|standin-user|" + System.currentTimeMillis();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(LISTENER_DESCRIPTOR);
            parcel.writeInt(NOT_LICENSED);
            parcel.writeString(signedData);
            parcel.writeString("");
            listener.transact(FIRST_CALL_TRANSACTION, parcel, null, FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            parcel.recycle();
        }
    }
}
