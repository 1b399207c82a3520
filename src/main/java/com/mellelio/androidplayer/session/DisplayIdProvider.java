package com.mellelio.androidplayer.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Keeps the display id where every user of the device can ask for it (authority
 * com.mellelio.androidplayer.displayid): call "get", "set" (extra display_id) and "clear", or query
 * the display_id column.
 */
public final class DisplayIdProvider extends ContentProvider {
    private static final String KEY_DISPLAY_ID = "display_id";

    /**
     * The preferences file is private to the app, so other apps reach the id only through this
     * provider.
     */
    private SharedPreferences store() {
        return getContext().getSharedPreferences("display_id_provider", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare here; the store is opened on each access.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Switching on a null method throws NullPointerException; an unknown method returns null.
        switch (method) {
            case "get":
                result.putString(KEY_DISPLAY_ID, store().getString(KEY_DISPLAY_ID, null));
                return result;
            case "set":
                // The display_id extra wins; arg is used when there are no extras or the extra is
                // missing.
                String displayId = extras != null ? extras.getString(KEY_DISPLAY_ID, arg) : arg;
                // commit writes synchronously, so a "get" right after sees the new id. A null id
                // removes the key, the same as "clear".
                store().edit().putString(KEY_DISPLAY_ID, displayId).commit();
                result.putString(KEY_DISPLAY_ID, displayId);
                return result;
            case "clear":
                store().edit().remove(KEY_DISPLAY_ID).commit();
                // An empty bundle, never null, so the caller can tell "cleared" from an unknown
                // method.
                return result;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor always has the display_id column, with one row when an id is stored and zero
        // rows otherwise.
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY_DISPLAY_ID});
        String displayId = store().getString(KEY_DISPLAY_ID, null);
        if (displayId != null) {
            cursor.addRow(new Object[]{displayId});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes over URIs do nothing; the id changes only through call.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
