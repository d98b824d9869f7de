/*
 * At process start, this begins QbSdk's X5 environment initialisation with a callback that only
 * logs whether the X5 core loaded. It then hands the application to CrashHandler's init.
 */
package com.jalridor.pos_terminal.common;

import android.app.Application;
import android.util.Log;

import com.nrs.utils.tools.CrashHandler;
import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Loaded) {
                // x5內核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + isX5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }

        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(this);

    }
}
