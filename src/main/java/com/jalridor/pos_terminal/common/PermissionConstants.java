package com.jalridor.pos_terminal.common;

import android.Manifest;

/**
 * These arrays are public and mutable, so callers must not change their elements.
 */
public class PermissionConstants {
    // 读写外部存储(崩溃日志、安装包)
    public static final String[] permArray_write = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
}
