/*
 * Obtains the device OAID through MdidSdkHelper. Init builds a helper whose callback stores the ID
 * in the static oaid, then getDeviceIds starts the SDK with this object as its listener. The SDK
 * reports back through OnSupport, which reads the OAID from the supplier and forwards it to the
 * callback. Because the result can arrive after InitSdk returns, oaid stays null until then.
 */
package com.JC.cnaccesslib;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }


    public static  void Init(Context ctx) {
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaid) {
                MiitHelper.oaid = oaid;
            }
        }).getDeviceIds(ctx.getApplicationContext());
    }


    public static String oaid = null;

    public void getDeviceIds(Context cxt) {
        int errCode = CallFromReflect(cxt);
        // Only these five return codes are logged; any other code, including success, is silent.
        if (errCode == 1008612) {
            Log.d("OnIdsAvalid", "INIT_ERROR_DEVICE_NOSUPPORT");
        } else if (errCode == 1008613) {
            Log.d("OnIdsAvalid", "INIT_ERROR_LOAD_CONFIGFILE");
        } else if (errCode == 1008611) {
            Log.d("OnIdsAvalid", "INIT_ERROR_MANUFACTURER_NOSUPPORT");
        } else if (errCode == 1008614) {
            Log.d("OnIdsAvalid", "INIT_ERROR_RESULT_DELAY");
        } else if (errCode == 1008615) {
            Log.d("OnIdsAvalid", "INIT_HELPER_CALL_ERROR");
        }
    }

    private int DirectCall(Context cxt) {
        return 0;
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    // 只需要在这里获取接口返回的AppIDsUpdater即可
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier skips the callback, so the static oaid keeps its previous value, null by
        // default.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        Log.d("OnIdsAvalid", "AppIdsUpdater oaid = " + oaid);
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }
}
