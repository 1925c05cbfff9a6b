/*
 * Static helpers covering three areas: reflection lookups for building and inspecting objects by
 * type, app and device queries that go through WudiAd.getContext(), and number parsing plus stream
 * and download-file handling. Most catch their own failures and return a neutral value such as
 * null, 0, false or "" instead of throwing.
 */
package com.zenrovik.ads.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.cache.utils.FileUtil;
import com.zenrovik.ads.internal.model.DownloadItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";

    private Utils() {
    }

    /**
     * Uses the declared no-argument constructor, made accessible so private and package-private
     * ones work too. Returns null and logs when the class has none, is abstract or the constructor
     * throws.
     */
    public static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * 泛型的第一个类型参数, 如 List&lt;Campaign&gt; 的 Campaign
     */
    public static Type getGenericType(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            // Only the first argument is returned, so Map<String, Integer> gives String; a type
            // that is not parameterized gives null.
            return arguments.length > 0 ? arguments[0] : null;
        }
        return null;
    }

    /**
     * A Class is returned as is and a ParameterizedType is unwrapped to its raw class, so
     * List<Campaign> gives List.class. Wildcards, type variables and generic array types give
     * null.
     */
    public static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return getRawType(((ParameterizedType) type).getRawType());
        }
        return null;
    }

    /**
     * getDeclaredField looks only at fields declared in cls itself, so getField(Media.class,
     * "source") gives null because source is declared in Image. The field is not made accessible.
     */
    public static Field getField(Class<?> cls, String name) {
        try {
            return cls.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * Returns 0 both before WudiAd has a context and when the package lookup fails.
     */
    public static int getAppVersionCode() {
        Context context = WudiAd.getContext();
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Null is ignored and a failing close is only logged, so it can sit in finally blocks without
     * replacing an earlier exception.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * 把下载内容写入文件; 读取时 ApiManager.DownloadResponseBody 把字节数记入 item 的 progress, 由 item.verify 校验
     */
    public static void writeResponseBodyToFile(ResponseBody body, File file, DownloadItem item) {
        // Missing parent directories are created first. Any failure is logged with the item's
        // myUnique() and not rethrown, so a partial file can remain and the caller must check the
        // result. Both streams are closed in finally whether or not the copy finished.
        InputStream in = body.byteStream();
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            FileUtil.copy(in, out);
        } catch (Exception e) {
            Log.e(TAG, "write failed " + item.myUnique() + ": " + e);
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Null, empty and unparsable text give defValue; blanks are trimmed first, so " 2.5 " gives
     * 2.5 and "abc" gives defValue.
     */
    public static double toSafeDouble(String value, double defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Returns one JSON object with brand, model, os_version and language keys, or "" if building
     * it throws.
     */
    public static String getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("language", Locale.getDefault().getLanguage());
            return info.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
            return "";
        }
    }

    /**
     * False without a context or a name; otherwise true exactly when the package manager knows the
     * package.
     */
    public static boolean isInstall(String packageName) {
        Context context = WudiAd.getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Catches Throwable, so Errors as well as exceptions are logged and swallowed.
     */
    public static void safeRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
    }

    /**
     * Gives "" for null, otherwise the full printed trace including its causes.
     */
    public static String printStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
