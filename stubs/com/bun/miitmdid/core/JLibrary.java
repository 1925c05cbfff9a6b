// Stand-in for the MSA device-id SDK (not served): the real one loads its native library here;
// the stand-in has nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
