package com.jalridor.pos_terminal.common;

/**
 * Process-wide app status: -1 until WelcomeActivity sets 2, so -1 means the process was
 * restarted without going through the splash.
 */
public class AppStatusManager {
    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static final AppStatusManager instance = new AppStatusManager();
    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
