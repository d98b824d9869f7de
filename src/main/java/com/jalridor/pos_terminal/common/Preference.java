/*
 * A thin wrapper over one private SharedPreferences file whose name the caller picks. Each
 * instance has its own editor, and every write commits at once.
 */
package com.jalridor.pos_terminal.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    public Context ctx;
    public SharedPreferences sp = null;
    public SharedPreferences.Editor editor;

    public Preference(Context ctx, String perference) {
        this.ctx = ctx;
        if (null == sp)
            sp = ctx.getSharedPreferences(perference, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void deleteString() {
        // Removes this one fixed key only, in whatever file this instance wraps.
        editor.remove("weifasong");
        editor.commit();
    }
}
