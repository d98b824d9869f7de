/*
 * Keeps the login screen's remembered name, password and remember-password flag in the private
 * "Pos_LogIn" preferences file, through one shared instance.
 */
package com.jalridor.pos_terminal.common;

import android.content.Context;
import android.content.SharedPreferences;

public class LogInPreference {

    private static final String PREFER_NAME = "Pos_LogIn";

    public static final String KEY_REMEBER_PWD = "remeber_pwd";
    public static final String KEY_LOGIN_NAME = "login_name";
    public static final String KEY_LOGIN_PWD = "login_pwd";

    private static LogInPreference preference;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private LogInPreference(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREFER_NAME,
                Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Creates the single instance on the first call and keeps the Context passed then. Context
     * arguments in later calls are ignored.
     */
    public static LogInPreference getInstance(Context context) {
        if (preference == null) {
            preference = new LogInPreference(context);

        }
        return preference;
    }

    public void putValue_String(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public String getValue_String(String key) {
        // Returns null for a key never stored; getValue_Boolean likewise returns false.
        return pref.getString(key, null);
    }

    public void putValue_Boolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getValue_Boolean(String key) {
        return pref.getBoolean(key, false);

    }

}
