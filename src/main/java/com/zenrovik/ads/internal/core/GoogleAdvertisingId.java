package com.zenrovik.ads.internal.core;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.cache.WudiPre;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Google Play Advertising ID, read through the Google Play services binder;
 * falls back to a cached or generated id.
 */
@TargetApi(9)
class GoogleAdvertisingId implements AdvertisingId {

    private static final String TAG = "GoogleAdvertisingId";

    private static final String ADVERTISING_ID_SERVICE_NAME =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private String advertisingIdentifier = null;

    private boolean limitedAdvertisingTracking = false;

    GoogleAdvertisingId(Context context) {
        fetchAdvertisingId(context);
    }

    @Override
    public String getAdvertisingTrackingId() {
        return advertisingIdentifier;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return limitedAdvertisingTracking;
    }

    private void fetchAdvertisingId(Context context) {
        GoogleAdvertisingServiceConnection connection = new GoogleAdvertisingServiceConnection();
        Intent intentService = new Intent("com.google.android.gms.ads.identifier.service.START");
        intentService.setPackage("com.google.android.gms");

        boolean bounded = false;
        try {
            bounded = context.bindService(intentService, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception exception) {
            Log.printStackTrace(exception);
        }

        try {
            if (bounded) {
                GoogleAdvertisingInfo info =
                        GoogleAdvertisingInfo.GoogleAdvertisingInfoBinder.create(connection.getBinder());
                advertisingIdentifier = info.getId();
                limitedAdvertisingTracking = info.getEnabled(true);
            }
        } catch (Exception exception) {
            Log.printStackTrace(exception);
        } finally {
            if (bounded) {
                context.unbindService(connection);
            }
            Log.d(TAG, "google advertising id = " + advertisingIdentifier);
            if (TextUtils.isEmpty(advertisingIdentifier)) {
                String cachedId = WudiPre.getAdvertisingId();
                if (!TextUtils.isEmpty(cachedId)) {
                    advertisingIdentifier = cachedId;
                } else {
                    advertisingIdentifier = "wudi_" + UUID.randomUUID().toString();
                    WudiPre.setAdvertisingId(advertisingIdentifier);
                }
            } else {
                WudiPre.setAdvertisingId(advertisingIdentifier);
            }
        }
    }

    private class GoogleAdvertisingServiceConnection implements ServiceConnection {

        boolean _consumed = false;
        private final BlockingQueue<IBinder> _binderQueue = new LinkedBlockingQueue<IBinder>();

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                _binderQueue.put(service);
            } catch (InterruptedException exception) {
                Log.printStackTrace(exception);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            if (_consumed) {
                throw new IllegalStateException();
            }
            _consumed = true;
            return _binderQueue.take();
        }
    }

    private interface GoogleAdvertisingInfo extends IInterface {

        String getId() throws RemoteException;

        boolean getEnabled(boolean paramBoolean) throws RemoteException;


        abstract class GoogleAdvertisingInfoBinder extends Binder implements GoogleAdvertisingInfo {

            static GoogleAdvertisingInfo create(IBinder binder) {
                if (null == binder) {
                    return null;
                }
                IInterface iInterface = binder.queryLocalInterface(ADVERTISING_ID_SERVICE_NAME);
                if (iInterface instanceof GoogleAdvertisingInfo) {
                    return (GoogleAdvertisingInfo) iInterface;
                } else {
                    return new GoogleAdvertisingInfoImplementation(binder);
                }
            }

            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                switch (code) {
                    case 1: {
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        String id = getId();
                        reply.writeNoException();
                        reply.writeString(id);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        boolean enabled = getEnabled(0 != data.readInt());
                        reply.writeNoException();
                        reply.writeInt(enabled ? 1 : 0);
                        return true;
                    }
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            private static class GoogleAdvertisingInfoImplementation implements GoogleAdvertisingInfo {

                private final IBinder _binder;

                GoogleAdvertisingInfoImplementation(IBinder binder) {
                    _binder = binder;
                }

                public IBinder asBinder() {
                    return _binder;
                }

                public String getId() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        _binder.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                public boolean getEnabled(boolean enabled) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        data.writeInt(enabled ? 1 : 0);
                        _binder.transact(2, data, reply, 0);
                        reply.readException();
                        return 0 != reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        }
    }
}
