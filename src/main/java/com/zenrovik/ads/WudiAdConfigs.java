/*
 * Compile-time SDK constants, namely a version code and name and a channel flag, in a class that
 * cannot be instantiated.
 */
package com.zenrovik.ads;

public class WudiAdConfigs {

    // SDK版本号码
    public static final int SDK_VERSION_CODE = 12;
    // SDK版本名称
    public static final String SDK_VERSION_NAME = "1.1.4";
    /**
     * 是否是国内渠道
     */
    public static final boolean CHINA_CHANNEL = false;

    private WudiAdConfigs() {
    }
}
