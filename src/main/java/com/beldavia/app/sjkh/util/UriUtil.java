/*
 * Queries the content resolver for the DATA column of the Uri and returns the first row's value.
 * It returns null if the Uri is null, or if the query gives no cursor or no row.
 */
package com.beldavia.app.sjkh.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path behind a picked picture's content Uri.
 */
public class UriUtil {

	public static String getImagePath(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				// The cursor is closed even if the column is missing and getColumnIndexOrThrow
				// throws.
				cursor.close();
			}
		}
		return path;
	}
}
