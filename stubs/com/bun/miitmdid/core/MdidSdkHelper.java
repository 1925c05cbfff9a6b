// Stand-in for the MSA device-id SDK (not served), which stands for a service of the device: the
// OAID is the device's Settings.Secure.ANDROID_ID; a device without one is not supported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            listener.OnSupport(false, null);
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }
        });
        return 0;
    }
}
