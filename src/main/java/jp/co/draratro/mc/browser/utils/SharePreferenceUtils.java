/*
 * Wraps one private SharedPreferences file, opened on first use and cached in a static field for
 * every later call. Writes use apply(), so they become visible to readers at once and reach disk
 * asynchronously. Typed getters supply defaults: "" for strings, 0 for ints and 100 for font size.
 * Serializable objects and lists are stored as Base64 text of their Java serialization under the
 * key. Their read and write failures are logged, not thrown, and reads then return null.
 */
package jp.co.draratro.mc.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class SharePreferenceUtils {

    private static final String TAG = "SharePreferenceUtils";
    private static SharedPreferences mInstance = null;

    /**
     * The first Context passed in decides the file; later Context arguments are ignored once the
     * field is set.
     */
    private static SharedPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = context.getSharedPreferences("BrowserSPUtils", Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return getInstance(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return getInstance(context).getInt(key, 0);
    }

    /**
     * Same stored int as getInt, but defaults to 100 instead of 0 when the key is absent.
     */
    public static int getFontSizeInt(Context context, String key) {
        return getInstance(context).getInt(key, 100);
    }

    /**
     * Index 1 gives Locale.US, 2 gives SIMPLIFIED_CHINESE, and any other value, including the
     * unset default 0, gives the JVM default locale.
     */
    public static Locale getLocale(Context context) {
        int lang = getInt(context, "languageIndex");
        Log.d(TAG, "[SharePreferenceUtils] Language: " + lang);
        if(lang == 1) {
            return Locale.US;
        } else if(lang == 2) {
            return Locale.SIMPLIFIED_CHINESE;
        } else {
            return Locale.getDefault();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getInstance(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getInstance(context).getBoolean(key, defaultValue);
    }

    /**
     * A null entity writes nothing, so any earlier value under the key stays.
     */
    public static <T extends Serializable> void putObject(Context context, String key, T entity) {
        try {
            put(context, key, entity);
        } catch (Exception e) {
            Log.e(TAG, "putObject: ", e);
        }
    }

    /**
     * The cast to T is unchecked and erased, so a stored object of another type fails with
     * ClassCastException at the caller's assignment, outside this try.
     */
    public static <T extends Serializable> T getObject(Context context, String key) {
        try {
            return (T) get(context, key);
        } catch (Exception e) {
            Log.e(TAG, "getObject: ", e);
        }
        return null;
    }

    /**
     * The list's own class must be Serializable, such as ArrayList, as well as its elements;
     * otherwise serialization throws and the failure is only logged.
     */
    public static void putList(Context context, String key, List<? extends Serializable> datalist) {
        try {
            put(context, key, datalist);
        } catch (Exception e) {
            Log.e(TAG, "putList: ", e);
        }
    }

    public static <E extends Serializable> List<E> getList(Context context, String key) {
        try {
            return (List<E>) get(context, key);
        } catch (Exception e) {
            Log.e(TAG, "getList: ", e);
        }
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Format: Java serialization of the object, Base64 with DEFAULT flags (line breaks included),
     * stored as an ordinary string under the key.
     */
    private static void put(Context context, String key, Object object) throws IOException {
        if (object == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        String entity = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();

        putString(context, key, entity);
    }

    /**
     * A missing key reads back as "" and returns null. ClassNotFoundException arises when the
     * stored class cannot be loaded, and the public callers catch it.
     */
    private static Object get(Context context, String key) throws IOException, ClassNotFoundException {
        String entity = getString(context, key);
        if (TextUtils.isEmpty(entity)) {
            return null;
        }

        Object object;
        // Base64 text is ASCII, so the platform-default charset in getBytes does not change the
        // bytes.
        byte[] buffer = Base64.decode(entity.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(bais);
        object = ois.readObject();
        bais.close();
        ois.close();

        return object;
    }
}
