package com.valsaro.weshop.module.selectpic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * The pictures' CursorLoader. A query that fails (the media store can throw while it is being
 * scanned) gives no cursor, so the picker shows an empty list instead of crashing.
 */
public class HotfixCursorLoader extends CursorLoader {

    public HotfixCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
