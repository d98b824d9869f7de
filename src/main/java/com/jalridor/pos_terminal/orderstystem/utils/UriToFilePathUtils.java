/*
 * Resolves a Uri to a filesystem path. File URIs give their own path. Document URIs from the
 * external storage, downloads and media providers are mapped to a path or to a content query.
 * Other content URIs are queried for their _data column. Any exception on the way gives null.
 */
package com.jalridor.pos_terminal.orderstystem.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's URI into a file path; null when the URI names no reachable file.
 */
public class UriToFilePathUtils {

    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form type:rest, so primary:DCIM/a.jpg gives split[0]
                // primary and split[1] DCIM/a.jpg.
                String[] split = docId.split(":");
                switch (uri.getAuthority()) {
                    case "com.android.externalstorage.documents":
                        // Only the primary volume maps to a path, under the external storage
                        // directory; other volumes give null.
                        return "primary".equalsIgnoreCase(split[0])
                                ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                    case "com.android.providers.downloads.documents":
                        // The downloads id must parse as a long; an id with any other text throws,
                        // and the catch turns that into null.
                        return getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    case "com.android.providers.media.documents":
                        // Only image documents are looked up, by _ID equal to the part after the
                        // colon; video, audio and other types give null.
                        return "image".equals(split[0]) ? getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media._ID + "=?", new String[]{split[1]}) : null;
                    default:
                        return null;
                }
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            // 无法解析的地址(非数字id、无_data列、无权限)按取不到路径处理
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Asks for the single _data column; a null cursor means the provider returned no result.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null and a missing column throws
            // to the caller's catch.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
