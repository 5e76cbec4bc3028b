/*
 * Compresses a bitmap to JPEG at quality 80 into the given file and returns the same bitmap on
 * success.
 */
package com.beldavia.app.sjkh.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture to be uploaded as JPEG.
 */
public class BitmapUtil {

	private static final int JPEG_QUALITY = 80;

	/** The bitmap when it was written to the file, null when it could not be. */
	public static Bitmap compressToFile(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out) ? bitmap : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, and a failing close is only printed, so it never
			// changes the returned value.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
