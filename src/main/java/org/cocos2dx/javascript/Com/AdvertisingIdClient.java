/*
 * Reads the advertising id by binding to the Play services identifier service and making one raw
 * binder transaction. getAdvertisingIdInfo refuses the main thread, binds, and waits up to ten
 * seconds for the connection callback to hand over the binder through a one-slot queue. readId
 * then writes the interface token, sends transaction 1 and reads back a string. Once the bind has
 * succeeded, the service is unbound on every path.
 */
package org.cocos2dx.javascript.Com;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service over its binder,
 * without the Play services library. It blocks until the service answers, so it must run off the
 * main thread.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Code of the id call; the reply holds an exception status followed by the id string.
     */
    private static final int TRANSACTION_GET_ID = 1;

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Checked first because onServiceConnected is delivered on the main thread; blocking that
        // thread in the poll below would keep the callback from ever running, and the wait would
        // always time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Capacity one: only the first connection is kept, and offer drops a later one instead of
        // blocking the main thread.
        final BlockingQueue<IBinder[]> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(new IBinder[]{service});
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // Throws before the try, so unbindService is reached only after a successful bind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services advertising id service not found");
        }
        try {
            // Null after ten seconds without a connection. The array wrapper lets the queue carry
            // a binder that may be null, which a LinkedBlockingQueue cannot hold directly.
            IBinder[] binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null || binder[0] == null) {
                throw new IOException("Google Play services advertising id service did not connect");
            }
            return new AdInfo(readId(binder[0]));
        } finally {
            // Runs whether the read succeeded, timed out or threw.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_TOKEN);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the id is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }
}
