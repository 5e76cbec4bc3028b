/*
 * Dispatches a page request by its type key. Picture uploads store their arguments on the activity
 * and open the source dialog. Scanning and video start a permission request, and the permission
 * result carries the flow on. Certificate types go straight to wvHasClickEnventImpl.
 */
package com.beldavia.app.sjkh;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.beldavia.app.sjkh.handle.JtoJHandle;

import java.util.Map;

/**
 * What the page asks through jtoJHandle.callMessage, by "type":
 * 1 a picture to upload (picType, uploadArg, cookie): the "拍照/相册" choice;
 * 2 scan a QR code; 3 the video witness (userId, empNo, videoServer, videoPort, roomId, pwd), once the
 * camera, microphone and storage are granted; 6 set the certificate password (pass), 7 save a certificate
 * (sn, cert), 8 sign (sn, text), 9 check a certificate (sn), each with an optional callback.
 */
class WvClientClickListenerImpl implements JtoJHandle.WvClientClickListener {

	private static final int REQUEST_MULTI_PERMISSION = 9;
	private static final int REQUEST_SCAN = 12;
	private static final int REQUEST_CAMERA_SCAN = 14;

	private final MainActivity activity;

	WvClientClickListenerImpl(MainActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void wvHasClickEnvent(Map<String, String> map) {
		// The map is stored on the activity for every type, including unknown ones, before
		// dispatch.
		activity.map = map;
		String type = map.get("type");
		if ("1".equals(type)) {
			activity.picType = map.get("picType");
			activity.uploadArg = map.get("uploadArg");
			activity.cookieString = map.get("cookie");
			// showDialog passes 12 to the activity's dialog creation, which decides which dialog
			// appears.
			activity.showDialog(REQUEST_SCAN);
		} else if ("2".equals(type)) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
					REQUEST_CAMERA_SCAN);
		} else if ("3".equals(type)) {
			ActivityCompat.requestPermissions(activity, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO }, REQUEST_MULTI_PERMISSION);
		} else if ("6".equals(type) || "7".equals(type) || "8".equals(type) || "9".equals(type)) {
			activity.wvHasClickEnventImpl(map);
		}
	}
}
