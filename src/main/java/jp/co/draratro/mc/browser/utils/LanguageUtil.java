/*
 * Resolves which locale the app should display and applies it to a Context's resources. The
 * language comes either from the saved preference via SharePreferenceUtils.getLocale or from the
 * caller. It is checked against a two-entry table of English and Simplified Chinese, falls back to
 * the system locale when that shares a table language, and otherwise falls back to Simplified
 * Chinese. On API 25 and later the locale is put into a new configuration context. Below that, the
 * existing Resources are updated in place and the same Context is returned. getNewLocalContext
 * adds an AppCompat theme wrapper that keeps the resolved configuration.
 */
package jp.co.draratro.mc.browser.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.appcompat.R;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.HashMap;
import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    /**
     * Keys are bare language codes and are only looked up with containsKey, so a code with a
     * region such as "en-US" never matches; the fallback loop compares the language of each value
     * instead.
     */
    private static final HashMap<String, Locale> supportLanguage = new HashMap<String, Locale>() {{
        put("en", Locale.ENGLISH);
        put("zh", Locale.SIMPLIFIED_CHINESE);
    }};

    /**
     * Only the language of the saved Locale is used, so region is dropped: index 1 gives
     * Locale.US, hence "en", which the table maps back to Locale.ENGLISH.
     */
    public static Context attachBaseContext(Context context) {
        String language = SharePreferenceUtils.getLocale(context).getLanguage() ;
        Log.d(TAG, "attachBaseContext: " + language);
        // N_MR1 is API 25; older releases take the in-place update path.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ? createConfigurationContext(context, language)
                : updateConfiguration(context, language);
    }

    public static Context attachBaseContext(Context context, String language) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ? createConfigurationContext(context, language)
                : updateConfiguration(context, language);
    }

    /**
     * Worked cases: "en" returns Locale.ENGLISH; "fr" on a device set to en-GB returns the system
     * locale itself (en-GB, region kept); "fr" on a device set to Japanese returns
     * SIMPLIFIED_CHINESE.
     */
    private static Locale getLanguageLocale(String lang) {
        if(supportLanguage.containsKey(lang)) {
            return supportLanguage.get(lang);
        }
        Locale systemLocale = getSystemLocal();
        for(String language : supportLanguage.keySet()) {
            if (TextUtils.equals(supportLanguage.get(language).getLanguage(), systemLocale.getLanguage())) {
                return systemLocale;
            }
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * Repeats getLanguageLocale's resolution on the saved language, so the two must be changed
     * together to keep the reported and applied locales equal.
     */
    public static Locale getCurrentLocale(Context context) {
        String language = SharePreferenceUtils.getLocale(context).getLanguage() ;
        if(supportLanguage.containsKey(language)) {
            return supportLanguage.get(language);
        }
        Locale systemLocale = getSystemLocal();
        for(String lang : supportLanguage.keySet()) {
            if (TextUtils.equals(supportLanguage.get(lang).getLanguage(), systemLocale.getLanguage())) {
                return  systemLocale;
            }
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * On API 24+ this reads the first entry of the device's preferred list from the system
     * Resources, not from the app's own configuration.
     */
    private static Locale getSystemLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Mutates the Configuration held by these Resources and pushes it back, so every later lookup
     * through this Context's Resources sees the new locale.
     */
    private static Context updateConfiguration(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLanguageLocale(lang);
        Log.d(TAG, "updateConfiguration: " + locale.getLanguage());
        // LocaleList needs API 24; earlier releases only have the single public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Builds a new Context whose resources use the resolved locale; the returned Context, not the
     * one passed in, must be used for lookups.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static Context createConfigurationContext(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLanguageLocale(lang);
        Log.d(TAG, "createConfigurationContext: " + locale.getLanguage());
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Wraps the localized Context in a theme wrapper because AppCompat may call
     * applyOverrideConfiguration on it. If anything throws, the original Context is returned
     * unchanged after logging.
     */
    public static Context getNewLocalContext(Context context) {
        Context newContext;
        try {
            newContext = LanguageUtil.attachBaseContext(context);
            final Configuration configuration = newContext.getResources().getConfiguration();
            newContext = new ContextThemeWrapper(newContext, R.style.Theme_AppCompat_Empty) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                    // setTo copies every field of the captured localized configuration over the
                    // incoming override, so the locale survives whatever override AppCompat
                    // supplies.
                    if (overrideConfiguration != null) {
                        overrideConfiguration.setTo(configuration);
                    }
                    super.applyOverrideConfiguration(overrideConfiguration);
                }
            };
        } catch (Exception e) {
            newContext = context;
            Log.e(TAG, "getNewLocalContext: ", e);
        }
        return newContext;
    }

    /**
     * Same in-place update as updateConfiguration but with no return value; below API 24 it uses
     * Configuration.setLocale instead of the field.
     */
    public static void updateApplicationLocale(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale newLocale = getLanguageLocale(lang);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(newLocale));
        } else {
            configuration.setLocale(newLocale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
