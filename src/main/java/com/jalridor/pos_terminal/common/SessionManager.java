/*
 * Holds session and printer data in two private SharedPreferences files. "PosPref" holds user
 * session fields, store id, print type and image uri; "PosSettings" holds the AUTO_PRINT and
 * N_PRINT values. A single lazily built instance keeps an in-memory map beside each file. The put
 * methods write both the map and the file, while getUserDetails and getSettingsDetails fill their
 * map from disk only when its expected keys are absent. clear empties the session file and its map
 * but leaves PosSettings untouched.
 */
package com.jalridor.pos_terminal.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalridor.pos_terminal.log.bean.LoginResponse;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    public static final String MEAL_EDIT_JSON = "meal_edit_json";
    public static final String IMAGE_URI = "image_uri";
    public static final String KEY_ICON = "icon";
    public static final String KEY_BGICON = "bgIcon";
    private static final String PREFER_NAME = "PosPref";
    private static final String PREFER_SETTINGS = "PosSettings";
    public static final String KEY_USERID = "id_user";
    public static final String KEY_SESSIONID = "session_id";
    public static final String KEY_LOGINSN = "user_login_sn";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_LOGINNAME = "loginname";
    public static final String KEY_PUBLISHEDNAME = "publishedname";
    public static final String KEY_MOBILENUM = "mobilenum";
    public static final String AUTO_PRINT = "auto_print"; // 自动响应打印机
    public static final String N_PRINT = "n_print"; // 打印票据张数
    public static final String PRINT_TYPE = "print_type"; // 打印机型号
    public static final String KEY_VIEWUSERNAME = "viewUserName";
    public static final String CURRENT_STORE_ID = "current_store_id";
    public static final String FLAG_IS_NEED_TO_TYPE = "flag_is_need_to_type";

    public static final String KEY_LOGIN_TIME_STAMP = "login_time_stamp";

    public static final String KEY_IS_USER_LOGIN = "isLogin";

    /**
     * The single instance keeps the Context given to the first getInstance or clear call.
     */
    private static SessionManager sessionManager;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Cache of session strings. putStoreId, putImageUri, putPrintType and putIntValue write only
     * the file, so their keys never appear here.
     */
    private HashMap<String, String> maps;

    private SharedPreferences pref_settings;
    private SharedPreferences.Editor editor_settings;
    private HashMap<String, String> maps_settings;

    private SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREFER_NAME,
                Context.MODE_PRIVATE);
        editor = pref.edit();
        maps = new HashMap<>();
        pref_settings = context.getSharedPreferences(PREFER_SETTINGS, Context.MODE_PRIVATE);
        editor_settings = pref_settings.edit();
        maps_settings = new HashMap<>();
    }

    public static SessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context);
        }
        return sessionManager;
    }

    public String getValue(String key) {
        // Reads PosPref directly, bypassing the cache; returns null for an unknown key.
        return pref.getString(key, null);
    }

    public int getStoreId() {
        // Returns 0 when no store id was saved; getIntValue uses the same default.
        return pref.getInt(CURRENT_STORE_ID, 0);
    }

    public void putStoreId(int storeId) {
        editor.putInt(CURRENT_STORE_ID, storeId);
        editor.commit();
    }

    public void putImageUri(String uri) {
        editor.putString(IMAGE_URI, uri);
        editor.commit();
    }

    public String getImageUri() {
        return pref.getString(IMAGE_URI, null);
    }

    public void putPrintType(String mPrinnterType) {
        editor.putString(PRINT_TYPE, mPrinnterType);
        editor.commit();
    }

    public String getPrintType() {
        // Defaults to "0" when no printer type was stored.
        return pref.getString(PRINT_TYPE, "0");
    }

    public void putSessionInfo(String key, String value) {
        editor.putString(key, value);
        maps.put(key, value);
        editor.commit();
    }

    /**
     * The parameter hides the field, so this.maps is the cache. All entries go out in one commit.
     */
    public void putSessionInfo(HashMap<String, String> maps) {
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
            this.maps.put(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public void putSessionInfoSettings(String key, String value) {
        // String.valueOf turns a null value into the text "null" on disk, while the cache keeps
        // the real null.
        editor_settings.putString(key, String.valueOf(value));
        maps_settings.put(key, value);
        editor_settings.commit();
    }


    public void putSessionInfo(LoginResponse loginResponse) {

        // Copies eleven fields into both the cache and PosPref and sets the isLogin flag, all in
        // one commit. A response without other or user throws a NullPointerException before
        // anything reaches PosPref.
        LoginResponse.User user = loginResponse.other.user;

        maps.put(KEY_SESSIONID, loginResponse.other.session_id);
        maps.put(KEY_USERID, user.id_user);
        maps.put(KEY_LOGINSN, loginResponse.user_login_sn);
        maps.put(KEY_USERNAME, user.username);
        maps.put(KEY_LOGINNAME, user.loginname);
        maps.put(KEY_PUBLISHEDNAME, user.publishedname);
        maps.put(KEY_MOBILENUM, user.mobilenum);
        maps.put(KEY_VIEWUSERNAME, user.viewUserName);
        maps.put(KEY_ICON, user.icon);
        maps.put(KEY_BGICON, user.bgIcon);
        maps.put(KEY_LOGIN_TIME_STAMP, loginResponse.login_time_stamp);

        editor.putString(KEY_SESSIONID, loginResponse.other.session_id);
        editor.putString(KEY_USERID, user.id_user);
        editor.putString(KEY_LOGINSN, loginResponse.user_login_sn);
        editor.putString(KEY_USERNAME, user.username);
        editor.putString(KEY_LOGINNAME, user.loginname);
        editor.putString(KEY_PUBLISHEDNAME, user.publishedname);
        editor.putString(KEY_MOBILENUM, user.mobilenum);
        editor.putString(KEY_VIEWUSERNAME, user.viewUserName);
        editor.putString(KEY_ICON, user.icon);
        editor.putString(KEY_BGICON, user.bgIcon);
        editor.putString(KEY_LOGIN_TIME_STAMP, loginResponse.login_time_stamp);
        editor.putBoolean(KEY_IS_USER_LOGIN, true);
        editor.commit();
    }


    public boolean isLogin() {
        // The flag is written by putSessionInfo(LoginResponse) and removed by clear; it reads
        // false when absent.
        return pref.getBoolean(KEY_IS_USER_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        // The map is filled from disk until it holds the login keys, so an earlier single-key
        // putSessionInfo call does not keep them out.
        if (!maps.containsKey(KEY_USERID)) {
            maps.put(KEY_USERID, pref.getString(KEY_USERID, null));
            maps.put(KEY_SESSIONID, pref.getString(KEY_SESSIONID, null));
            maps.put(KEY_LOGINSN, pref.getString(KEY_LOGINSN, null));
            maps.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
            maps.put(KEY_LOGINNAME, pref.getString(KEY_LOGINNAME, null));
            maps.put(KEY_PUBLISHEDNAME, pref.getString(KEY_PUBLISHEDNAME, null));
            maps.put(KEY_MOBILENUM, pref.getString(KEY_MOBILENUM, null));
            maps.put(KEY_VIEWUSERNAME, pref.getString(KEY_VIEWUSERNAME, null));
            maps.put(KEY_ICON, pref.getString(KEY_ICON, null));
            maps.put(KEY_BGICON, pref.getString(KEY_BGICON, null));
            maps.put(KEY_LOGIN_TIME_STAMP, pref.getString(KEY_LOGIN_TIME_STAMP, null));
        }
        // Returns the live cache, not a copy, so changes a caller makes show up in later calls.
        return maps;
    }

    public HashMap<String, String> getSettingsDetails() {
        if (!maps_settings.containsKey(AUTO_PRINT) || !maps_settings.containsKey(N_PRINT)) {
            // Reads the settings file that putSessionInfoSettings writes, with "1" as the default
            // for both keys.
            maps_settings.put(AUTO_PRINT, pref_settings.getString(AUTO_PRINT, "1"));
            maps_settings.put(N_PRINT, pref_settings.getString(N_PRINT, "1"));
        }
        // Like getUserDetails, this returns the live map.
        return maps_settings;
    }

    /**
     * Builds the instance if needed, then empties the session cache and every key in PosPref,
     * including isLogin and the store id. maps_settings and PosSettings are kept.
     */
    public static void clear(Context context) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context);
        }
        sessionManager.maps.clear();
        SharedPreferences.Editor editor = sessionManager.pref.edit();
        editor.clear();
        editor.commit();
    }

    public void putIntValue(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntValue(String key) {
        return pref.getInt(key, 0);
    }

}
