/*
 * Turns the photo-source choice into a runtime permission request; the request code tells the
 * activity's permission result which source was chosen.
 */
package com.beldavia.app.sjkh;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * The "拍照/相册" choice: asks for the permissions, whose grant (onRequestPermissionsResult 11 or 13) opens the
 * camera or the gallery.
 */
class PhotoSourceClickListener implements DialogInterface.OnClickListener {

	private static final int REQUEST_CAMERA = 11;
	private static final int REQUEST_STORAGE = 13;

	private final MainActivity activity;

	PhotoSourceClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 needs the camera and storage and uses code 11; item 1 needs storage only and uses
		// code 13; any other index does nothing.
		if (which == 0) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CAMERA);
		} else if (which == 1) {
			ActivityCompat.requestPermissions(activity,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
		}
	}
}
