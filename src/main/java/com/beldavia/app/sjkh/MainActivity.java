/*
 * Hosts a WebView page and carries out native requests on its behalf: onCreate builds the index
 * URL from resource strings and intent extras, loads it and exposes the jtoJHandle and reset
 * JavaScript bridges. Page requests for camera, gallery, QR scan, video and certificate work go
 * through checkAndRequestPermission, which on API 23+ asks for runtime permissions and resumes the
 * pending action in onRequestPermissionsResult. That resume relies on shared state: the
 * storageGranted, cameraGranted and audioGranted flags plus picType and map. Activity results send
 * photos through downscaling, compression and uploader, and send scan text back to the page via
 * callJSFunc. finish() either starts toPageClass or sets result code 1111 or 2222.
 */
package com.beldavia.app.sjkh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldavia.app.sjkh.handle.CertHandle;
import com.beldavia.app.sjkh.handle.IOpenAccountResponseHandler;
import com.beldavia.app.sjkh.handle.JtoJHandle;
import com.beldavia.app.sjkh.handle.ResetHandler;
import com.beldavia.app.sjkh.ui.CameraActivity;
import com.beldavia.app.sjkh.ui.VideoActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class MainActivity extends Activity implements
View.OnClickListener {
	
	/**
	 * Set to the current activity in onCreate so other code can reach it statically; when several
	 * instances are created, the most recently created one wins.
	 */
	public static MainActivity instance;

	/**
	 * Image being processed: takePhoto points it at the camera target, the gallery branch of
	 * onActivityResult replaces it with the picked file, and the shared upload path then reads it.
	 */
	private File tempFile;

	private com.beldavia.app.sjkh.ui.MainWebViewClient webViewClient;
	RelativeLayout rootLayout;
	ImageView splashView;
	WebView webView;
	/**
	 * Equals this once onCreate runs; used as the Activity argument for permission requests, and
	 * the gallery path resolution is skipped while it is null.
	 */
	public MainActivity mainActivity;
	/**
	 * Built in onCreate and also handed to ResetHandler, so the reset bridge knows the same start
	 * URL.
	 */
	String indexUrl = "";
	String appCacheDir = "";
	private String serverDomain;
	private String cookiePath;
	/**
	 * Upload type names; onActivityResult maps the numeric picType codes onto these strings before
	 * calling uploader.
	 */
	public static final String PIC_TYPE_ID = "id";
	public static final String PIC_TYPE_FRONT = "front";
	public static final String PIC_TYPE_BACK = "back";
	public static final String PIC_TYPE_FACE = "face";
	public static final String PIC_TYPE_BANK = "bank";
	public static final String PIC_TYPE_OTHRE = "other";
	public static final String PIC_TYPE_ATTR3 = "attr3";
	public static final String PIC_TYPE_ATTR4 = "attr4";
	public static final String PIC_TYPE_ATTR5 = "attr5";

	public static final String PIC_TYPE_SIGN_PIC = "signature";
	public static final String PIC_PREVIEW = "_preview";

	public Context context;

	private final String imageMimeType = "image/*";

	public JtoJHandle jtoJHandle;

	/**
	 * Set by refreshMainView just before message 102 is sent to handler.
	 */
	boolean mainViewRefreshed = false;

	/**
	 * Set at the start of finish(); wvHasClickEnventImpl checks it so VideoActivity is not started
	 * once finishing has begun.
	 */
	private boolean finishing = false;

	/**
	 * Intent extra keys read by CameraActivity for the target file path and the picture number.
	 */
	private String fileExtraKey = "fileFullName";
	private String pictureNoKey = "pictureNo";

	public ProgressDialog progressDialog;

	com.beldavia.app.sjkh.util.ImageUploader uploader;

	/**
	 * Semicolon-separated name=value list that buildCookieStore turns into cookies on every
	 * upload; while null, no cookies are added from it.
	 */
	String cookieString;

	/**
	 * These codes serve both permission requests and startActivityForResult, so one number can
	 * mean different things: REQUEST_SCAN is the audio-only request in onRequestPermissionsResult,
	 * the QR scanner's return in onActivityResult, and the photo-source dialog id in
	 * onCreateDialog.
	 */
	private final int REQUEST_MULTI_PERMISSION = 9;
	private final int REQUEST_GALLERY = 10;
	private final int REQUEST_CAMERA = 11;
	private final int REQUEST_SCAN = 12;
	private final int REQUEST_STORAGE = 13;
	private final int REQUEST_CAMERA_SCAN = 14;

	/**
	 * These flags are only ever set to true in this class, so a grant recorded by one request
	 * counts for every later request in the same instance.
	 */
	private boolean storageGranted = false;
	private boolean cameraGranted = false;
	private boolean audioGranted = false;

	/**
	 * Numeric code string that must be set before takePhoto or openGallery runs; takePhoto uses it
	 * in the file name and onActivityResult maps it to the upload type.
	 */
	String picType;

	/**
	 * Request map from the page; it is kept here so wvHasClickEnventImpl can run it again once the
	 * permission results arrive.
	 */
	public Map map;

	/**
	 * Camera captures are written here as temp<pictureNo>.jpg.
	 */
	private String tempDir = Environment.getExternalStorageDirectory()
			.getPath() + "/temp_image";

	public CertHandle certHandle;

	/**
	 * The compressed copy of each image is written here under the source file's name.
	 */
	private String uploadDir = Environment.getExternalStorageDirectory()
			.getPath() + "/upload_image";

	String uploadArg;

	IOpenAccountResponseHandler openAccountHandler;
	/**
	 * Static, so both values outlive the activity instance; onCreate overwrites them only when the
	 * intent supplies a non-null value.
	 */
	static String mobileNo;
	static String channel;
	/**
	 * When non-null, finish() starts this class instead of setting a result code.
	 */
	@SuppressWarnings("rawtypes")
	public Class toPageClass;

	/**
	 * requestType selects the action: 0 asks for storage only, 1 takes a photo (camera plus
	 * storage), 2 starts video (storage, camera, audio, then wvHasClickEnventImpl(map)), 3 opens
	 * the gallery (storage), and 4 scans a QR code (camera only). Before API 23 permissions are
	 * not requested at runtime, so the action runs directly and type 0 does nothing.
	 */
	private void checkAndRequestPermission(int requestType) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWriteSDPermission = ContextCompat.checkSelfPermission(
					context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			String permissionString = "";
			// Type 4 skips the storage check entirely because scanning needs only the camera.
			if (hasWriteSDPermission != PackageManager.PERMISSION_GRANTED
					&& requestType != 4) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					Toast.makeText(this, "SD卡需授权", Toast.LENGTH_SHORT).show();

					com.beldavia.app.sjkh.common.LogUtil
							.log("========sd卡未授读写权限======");
				}
				// Types 3 and 0 ask for storage on its own; types 1 and 2 instead put storage into
				// permissionString so it can be merged into a single camera or multi-permission
				// request below.
				if (requestType == 3) {
					ActivityCompat
							.requestPermissions(
									mainActivity,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUEST_STORAGE);
				} else if (requestType == 0) {
					ActivityCompat
							.requestPermissions(
									mainActivity,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUEST_GALLERY);
				} else
					permissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			} else {
				// For type 0, storage already being granted only records the flag; no further
				// action follows.
				if (requestType != 4) {
					storageGranted = true;
				}
				if (requestType == 3) {

					openGallery();
				}
			}

			if (requestType == 1 || requestType == 2 || requestType == 4) {
				int hasCameraPermission = ContextCompat
						.checkSelfPermission(context,
								Manifest.permission.CAMERA);
				if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) { // 没有权限，申请权限。
					// 申请授权。
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							mainActivity, Manifest.permission.CAMERA)) {
						Toast.makeText(this, "相机需授权", Toast.LENGTH_SHORT).show();
					}
					// Type 2 only collects the camera permission here; the combined request is
					// made in the audio block.
					if (requestType == 2) {
						if ("".equals(permissionString)) {
							permissionString = Manifest.permission.CAMERA;
						} else {
							permissionString += ","
									+ Manifest.permission.CAMERA;
						}

					} else if (requestType == 4) {
						ActivityCompat.requestPermissions(mainActivity,
								new String[] { Manifest.permission.CAMERA },
								REQUEST_CAMERA_SCAN);
					} else {
						if ("".equals(permissionString)) {
							ActivityCompat
									.requestPermissions(
											mainActivity,
											new String[] { Manifest.permission.CAMERA },
											REQUEST_CAMERA);
						} else {
							// Camera comes first, so the REQUEST_CAMERA result handler reads
							// grantResults[1] as the storage answer.
							ActivityCompat
									.requestPermissions(
											mainActivity,
											new String[] {
													Manifest.permission.CAMERA,
													permissionString },
											REQUEST_CAMERA);
						}
					}

				} else {
					// The camera is already granted: type 1 takes the photo only if storage is
					// known to be granted, and otherwise asks for storage alone under
					// REQUEST_CAMERA, so permissions[0] in the result is the storage permission.
					if (requestType == 1) {
						if (storageGranted) {
							takePhoto(picType);
						} else {
							ActivityCompat.requestPermissions(mainActivity,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUEST_CAMERA);
						}
					} else if (requestType == 4) {
						qRCodeScannerImpl();
					} else {
						// Type 2 records the camera grant and goes on to the audio check.
						cameraGranted = true;
					}
				}
			}

			// Anything collected so far is merged with audio in one request. For example, when
			// storage and camera are both missing, permissionString is
			// "WRITE_EXTERNAL_STORAGE,CAMERA" and the split array asks for storage, camera and
			// audio in that order, which matches the three-result branch of
			// onRequestPermissionsResult. When only one of them is missing, two results come back:
			// that one, then audio.
			if (requestType == 2) {
				int hasAudioPermission = ContextCompat.checkSelfPermission(
						context, Manifest.permission.RECORD_AUDIO);
				if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) { // 没有权限，申请权限
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							mainActivity, Manifest.permission.RECORD_AUDIO)) {
						Toast.makeText(this, "音频需授权", Toast.LENGTH_SHORT).show();
					}

					if (!"".equals(permissionString)) {
						ActivityCompat
								.requestPermissions(
										mainActivity,
										(permissionString + ","
												+ Manifest.permission.RECORD_AUDIO)
												.split(","),
										REQUEST_MULTI_PERMISSION);
					} else
						ActivityCompat
								.requestPermissions(
										mainActivity,
										new String[] { Manifest.permission.RECORD_AUDIO },
										REQUEST_SCAN);
				} else {
					audioGranted = true;
					// Audio is already granted, but it is still included so the result array keeps
					// the same shape the REQUEST_MULTI_PERMISSION handler expects.
					if (!"".equals(permissionString)) {
						ActivityCompat.requestPermissions(mainActivity,
								(permissionString + ","
										+ Manifest.permission.RECORD_AUDIO).split(","),
								REQUEST_MULTI_PERMISSION);
					} else
						wvHasClickEnventImpl(map);
				}

			}

		} else {
			// Pre-M branch: the action runs immediately.
			if (requestType == 1) {
				takePhoto(picType);
			} else if (requestType == 3) {
				openGallery();
			} else if (requestType == 2) {
				wvHasClickEnventImpl(map);
			} else if (requestType == 4) {
				qRCodeScannerImpl();
			}
		}
	}

	/**
	 * The scanner's text comes back in onActivityResult under REQUEST_SCAN as the "result" extra.
	 */
	public void qRCodeScannerImpl() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_SCAN);
	}

	/**
	 * Example: "a=1; b=x=y; c" gives cookie a="1" and cookie b="x=y", because the split limit of 2
	 * keeps later '=' signs in the value, while c is skipped because it has no '='. Every cookie
	 * gets serverDomain, cookiePath, version 0 and an expiry five minutes after this call.
	 */
	private CookieStore buildCookieStore(String cookieString) {
		CookieStore cookies = new PersistentCookieStore(this);
		if (cookieString != null) {
			String[] cookieArr = cookieString.split(";");
			if (cookieArr != null) {
				for (String cookie : cookieArr) {
					if (cookie != null) {
						String[] cookieItem = cookie.trim().split("=", 2);
						if (cookieItem != null && cookieItem.length > 1) {
							BasicClientCookie c = new BasicClientCookie(
									cookieItem[0], cookieItem[1]);
							c.setDomain(serverDomain);
							c.setPath(cookiePath);
							Calendar d = Calendar.getInstance();
							d.add(Calendar.MINUTE, 5);
							c.setExpiryDate(d.getTime());
							c.setVersion(0);
							cookies.addCookie(c);
						}
					}
				}
			}
		}

		return cookies;
	}

	/**
	 * Example: pictureNo "0" gives tempDir/temp0.jpg.
	 */
	private void takePhoto(String pictureNo) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer sb = new StringBuffer("temp");
			sb.append(pictureNo).append(".jpg");
			tempFile = new File(tempDir, sb.toString());
			// Deleting and then recreating leaves an empty file, so the length > 0 check in
			// onActivityResult tells whether the camera actually wrote an image.
			tempFile.delete();
			if (!tempFile.exists()) {
				try {
					File saveDir = new File(tempDir);
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}

					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "照片创建失败!", Toast.LENGTH_LONG).show();
					com.beldavia.app.sjkh.common.LogUtil.log("目录[saveDir]创建失败...");
					return;
				}
			}
			// Above level 10 the in-app CameraActivity receives the path and picture number;
			// otherwise the system capture intent writes to the file Uri. Both report back under
			// REQUEST_CAMERA.
			if (Integer.parseInt(Build.VERSION.SDK) > 10) {
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra(fileExtraKey, tempFile.getPath());
				intent.putExtra(pictureNoKey, pictureNo);
				this.startActivityForResult(intent, REQUEST_CAMERA);
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(tempFile);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				this.startActivityForResult(intent, REQUEST_CAMERA);
			}
		} else {
			Toast.makeText(this, "sdcard无效或没有插入", Toast.LENGTH_SHORT).show();
			com.beldavia.app.sjkh.common.LogUtil.log("sdcard无效或未插入");
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled camera or gallery leaves tempFile
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
			case REQUEST_GALLERY:
				// A gallery pick is a Uri, but compression and upload need a filesystem path, so
				// each known provider shape is turned into one here.
				if (requestCode == REQUEST_GALLERY) {
					Uri appUri = data.getData();
					String imagePath = null;
					if (mainActivity != null && appUri != null) {
						MainActivity context = mainActivity;
						if (Build.VERSION.SDK_INT >= 19
								&& DocumentsContract.isDocumentUri(context,
										appUri)) {
							// document类型的Uri
							if ("com.android.externalstorage.documents"
									.equals(appUri.getAuthority())) {
								String docId = DocumentsContract
										.getDocumentId(appUri);
								// Example: docId "primary:DCIM/a.jpg" gives type "primary" and the
								// path <external storage>/DCIM/a.jpg. Any other volume leaves
								// imagePath null, which leads to the "cannot read" toast.
								String[] split = docId.split(":");
								String type = split[0];
								if ("primary".equalsIgnoreCase(type)) {
									imagePath = Environment
											.getExternalStorageDirectory()
											+ "/" + split[1];
								}
							} else if ("com.android.providers.downloads.documents"
									.equals(appUri.getAuthority())) {
								String id = DocumentsContract
										.getDocumentId(appUri);
								// A "raw:" id carries a direct path after its 4-character prefix;
								// any other id is parsed with Long.valueOf as a numeric download
								// id.
								if (id != null && id.startsWith("raw:")) {
									imagePath = id.substring(4);
								} else {
									Uri contentUri = ContentUris
											.withAppendedId(
													Uri.parse("content://downloads/public_downloads"),
													Long.valueOf(id));
									imagePath = com.beldavia.app.sjkh.util.UriUtil
											.getImagePath(context, contentUri,
													null, null);
								}
							} else if ("com.android.providers.media.documents"
									.equals(appUri.getAuthority())) {
								String docId = DocumentsContract
										.getDocumentId(appUri);
								// Example: docId "image:42" queries the images table with _id=42.
								// An unknown type passes a null Uri to UriUtil.
								String[] split = docId.split(":");
								String type = split[0];
								Uri contentUri;
								if ("image".equals(type)) {
									contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
								} else if ("video".equals(type)) {
									contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
								} else if ("audio".equals(type)) {
									contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
								} else {
									contentUri = null;
								}
								imagePath = com.beldavia.app.sjkh.util.UriUtil
										.getImagePath(context, contentUri,
												"_id=?", new String[] { split[1] });
							}
						} else if ("content".equalsIgnoreCase(appUri
								.getScheme())) {
							if ("com.google.android.apps.photos.content"
									.equals(appUri.getAuthority())) {
								// For this authority the last path segment is taken as the path.
								imagePath = appUri.getLastPathSegment();
							} else {
								imagePath = com.beldavia.app.sjkh.util.UriUtil
										.getImagePath(context, appUri, null,
												null);
							}
						} else if ("file".equalsIgnoreCase(appUri.getScheme())) {
							imagePath = appUri.getPath();
						}
					}
					if (imagePath != null && imagePath.trim().length() > 0) {
						tempFile = new File(imagePath);
					} else {
						Toast.makeText(this, "无法读取所选图片，请重新选择",
								Toast.LENGTH_LONG).show();
						return;
					}
					// Only gallery picks go through JpgFileFilter; camera captures already carry a
					// .jpg name.
					String name = tempFile.getName();
					JpgFileFilter fcf = new JpgFileFilter(this);
					if (!fcf.accept(tempFile, name)) {
						Toast.makeText(this, "仅支持jpg格式的图片上传和识别，请重新选择",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Shared by camera and gallery results; the length check rejects the empty file
				// takePhoto created when the camera wrote nothing.
				if (tempFile != null && tempFile.exists()
						&& tempFile.length() > 0) {
					String srcFileName = tempFile.getPath();
					File targetFile = new File(uploadDir, tempFile.getName());
					// An existing target is reused. If creating it fails, the source file itself
					// becomes the target.
					if (!targetFile.exists()) {
						try {
							File saveDir = new File(uploadDir);
							if (!saveDir.exists()) {
								saveDir.mkdirs();
							}
							targetFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							com.beldavia.app.sjkh.common.LogUtil.log("目录["
									+ targetFile.getPath() + "]创建失败...");
							targetFile = tempFile;
						}
					}
					// This first decode reads only the dimensions into opts; bmp stays null.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;

					Bitmap bmp = BitmapFactory.decodeFile(srcFileName, opts);
					opts.inJustDecodeBounds = false;
					int w = opts.outWidth;
					int h = opts.outHeight;
					int size = 0;
					// Width-based unless the image is taller than wide and taller than 360.
					// Examples: 4000x3000 gives 4000/480 = 8, 3000x4000 gives 4000/360 = 11, and
					// 300x200 gives 0, which is raised to 1 below.
					if ((w > h && w > 480f) || w >= h || !(h > 360f)) {
						size = (int) (opts.outWidth / 480f);
					} else {
						if (w <= h && h > 360f) {
							size = (int) (opts.outHeight / 360f);
						}
					}
					if (size <= 0)
						size = 1;
					opts.inSampleSize = size;
					bmp = BitmapFactory.decodeFile(srcFileName, opts);
					// success requires both a decoded bitmap and a non-null return from
					// compressToFile.
					boolean success = false;
					if (bmp != null) {
						Bitmap cpBmp = com.beldavia.app.sjkh.util.BitmapUtil.compressToFile(bmp,
								targetFile);
						if (cpBmp != null)
							success = true;
					}
					String finalPicType;
					if (success) {
						// Examples: "1" becomes "back", both "3" and "99" become "signature", and
						// an unlisted code such as "5" is sent unchanged.
						if ("0".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_FRONT;
						else if ("1".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_BACK;
						else if ("2".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_FACE;
						else if ("3".equalsIgnoreCase(picType)
								|| "99".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_SIGN_PIC;
						else if ("4".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_BANK;
						else if ("17".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_ATTR3;
						else if ("18".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_ATTR4;
						else if ("19".equalsIgnoreCase(picType))
							finalPicType = PIC_TYPE_ATTR5;
						else
							finalPicType = picType;

						// The cookie store is rebuilt for every upload, so cookie expiry is always
						// five minutes after this call.
						uploader.upload(targetFile, finalPicType,
								buildCookieStore(cookieString), uploadArg);
					} else {
						Toast.makeText(this, "图片压缩失败，请确认所选文件是否是合法jpg文件",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case REQUEST_SCAN:
				// If the extra is missing, string concatenation makes the call
				// QRCodeLogin('null').
				String result = data.getStringExtra("result");
				if (result != null) {
					// 转义扫描内容，使其只能作为JS字符串参数
					result = result.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
				}
				// Example: a scan of a'b is sent as QRCodeLogin('a\'b'); the escaped quote stays
				// inside the string literal.
				callJSFunc("QRCodeLogin('" + result + "');");
				break;
			}
		}
	}

	/**
	 * The result arrives under REQUEST_GALLERY, where the Uri is resolved to a path and checked as
	 * jpg.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(imageMimeType);
		this.startActivityForResult(intent, REQUEST_GALLERY);
	}

	public static String getMobileNo() {
		return mobileNo;
	}

	public static void setMobileNo(String condition) {
		mobileNo = condition;
	}

	/**
	 * The script runs only when cwjHandler processes the posted JsCallRunnable, while clearHistory
	 * runs right away, before that script.
	 */
	public void callJSFunc(String function) {
		StringBuffer sb = new StringBuffer();
		sb.append("javascript:").append(function);
		cwjHandler.post(new JsCallRunnable(this, sb));
		webView.clearHistory();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Created at construction, before onCreate, with this activity as its argument.
	 */
	public final Handler cwjHandler = new PbBaseImpl(this);

	/**
	 * CheckVersionRunnable is posted right away, without waiting for the storage permission
	 * answer.
	 */
	public void checkVersion(String params) {
		checkAndRequestPermission(0);
		cwjHandler.post(new CheckVersionRunnable(this, params));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For API 17 and below only the dialog is shown; the return skips all setup, so webView,
		// jtoJHandle, certHandle and uploader stay null.
		if (Build.VERSION.SDK_INT <= 17) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("您的系统版本过低，暂只支持android4.3及以上版本系统，谢谢。")
					.setPositiveButton("知道了", new LowVersionClickListener(this))
					.setOnKeyListener(new LowVersionKeyListener(this))
					.create().show();

			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This must happen before any ResourceUtil lookup below, since every resource string,
		// drawable and animation id comes through ResourceUtil.
		String resourcePackName = getIntent().getStringExtra("packName");
		if (resourcePackName != null && !"".equals(resourcePackName)) {
			com.beldavia.app.sjkh.util.ResourceUtil.setPackageName(resourcePackName);
		} else {
			com.beldavia.app.sjkh.util.ResourceUtil.init(getApplicationContext());
		}

		// These must be set before the handlers below are built and before any permission check,
		// because they use context and mainActivity.
		instance = this;
		mainActivity = this;
		context = this;
		this.certHandle = new CertHandle(this.context);
		this.jtoJHandle = new JtoJHandle(context);
		this.uploader = new com.beldavia.app.sjkh.util.ImageUploader(this);
		this.serverDomain = com.beldavia.app.sjkh.util.ResourceUtil
				.getString(this, "R.string.crh_server_domain");
		this.cookiePath = com.beldavia.app.sjkh.util.ResourceUtil.getString(this,
				"R.string.crh_cookie_path");
		mLocationClient = new com.baidu.location.h(getApplicationContext());
		mLocationClient.b(myListener);
		com.baidu.location.j option = new com.baidu.location.j();
		option.a(com.baidu.location.j.a_2.Hight_Accuracy);
		option.a("gcj02");
		int span = 5000;
		option.a(span);
		option.a(true);
		option.c(false);
		option.b(true);

		mLocationClient.a(option);

		// LogUtil needs init before its first log call just below.
		com.beldavia.app.sjkh.common.LogUtil.init(this);

		com.beldavia.app.sjkh.common.LogUtil.log("启动系统");

		jtoJHandle.setWvClientClickListener(new WvClientClickListenerImpl(this));

		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setBackgroundResource(com.beldavia.app.sjkh.util.ResourceUtil
				.getDrawableId("R.drawable.bg"));

		setContentView(rootLayout);

		splashView = new ImageView(this);
		RelativeLayout.LayoutParams splashViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		splashViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		splashView.setLayoutParams(splashViewParams);
		splashView.setPadding(50, 0, 50, 0);
		splashView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The splash starts fully transparent; message -100 starts the fade, and updateAlpha
		// schedules each later step.
		splashView.setAlpha(splashAlpha);
		rootLayout.addView(splashView);

		handler.sendEmptyMessage(-100);

		// The local variable shadows the static field, so the class name is needed to write the
		// static; the same applies to channel.
		String mobileNo = getIntent().getStringExtra("mobileNo");
		if (mobileNo != null)
			MainActivity.mobileNo = mobileNo;

		String channel = getIntent().getStringExtra("channel");
		if (channel != null)
			MainActivity.channel = channel;

		// username and password are kept only so finish() can pass them on to toPageClass.
		String username = getIntent().getStringExtra("username");
		if (username != null)
			this.username = username;

		String password = getIntent().getStringExtra("password");
		if (password != null)
			this.password = password;
		// If Class.forName fails, the error is logged and toPageClass keeps its earlier value.
		String nextActivityName = getIntent().getStringExtra("nextActivityName");
		if (nextActivityName != null && !nextActivityName.trim().equals("")) {
			try {
				toPageClass = Class.forName(nextActivityName);
			} catch (Exception e) {
				com.beldavia.app.sjkh.common.LogUtil
						.log("MainActivity 获取class异常：" + nextActivityName + "\n\t"
								+ e.getMessage());
				e.printStackTrace();
			}
		} else {
			toPageClass = null;
		}

		// Any extra that does not implement IOpenAccountResponseHandler is treated as absent.
		Serializable _openAccountHandler = getIntent().getSerializableExtra(
				"openAccountResponseHandler");
		if (_openAccountHandler != null) {
			if (_openAccountHandler instanceof IOpenAccountResponseHandler) {
				this.openAccountHandler = (IOpenAccountResponseHandler) _openAccountHandler;
			} else {
				this.openAccountHandler = null;
			}
		} else {
			this.openAccountHandler = null;
		}

		this.webView = new WebView(this);

		this.initWebView(webView);
		String videoDomain = com.beldavia.app.sjkh.util.ResourceUtil
				.getString(this, "R.string.crh_server_domain");
		String videoPort = com.beldavia.app.sjkh.util.ResourceUtil
				.getString(this, "R.string.crh_server_port");
		String videoHttps = com.beldavia.app.sjkh.util.ResourceUtil.getString(this,
				"R.string.crh_video_ishttps");
		String localServer;
		if (videoPort == null || "".equals(videoPort.trim()))
			videoPort = "";
		else
			videoPort = ":" + videoPort;
		if (videoHttps.equals("1")) {
			localServer = "https://";
		} else {
			localServer = "http://";
		}
		localServer += videoDomain + videoPort;
		this.indexUrl = localServer;
		this.indexUrl += "/indexnew?checkBrokerIdFlag=false&registerWay=5&sdkVersion=20160901";
		String brokerId = getIntent().getStringExtra("brokerId");
		// Without brokerId, finish() is called, which may start toPageClass or set result 2222.
		if (brokerId == null) {
			this.finish();
		} else {
			// Uri.encode escapes query characters, so "a b&c" becomes "a%20b%26c" and cannot split
			// the query string.
			this.indexUrl += "&brokerId=" + Uri.encode(brokerId);
		}
		String mobile = getIntent().getStringExtra("mobile");
		if (mobile != null) {
			this.indexUrl += "&mobile=" + Uri.encode(mobile);
		}
		String channel1 = getIntent().getStringExtra("channel");
		if (channel1 != null) {
			this.indexUrl += "&channel=" + Uri.encode(channel1);
		}
		webView.loadUrl(this.indexUrl);
		// "jtoJHandle" and "reset" are the global names page scripts use to call these bridges.
		webView.addJavascriptInterface(jtoJHandle, "jtoJHandle");
		webView.addJavascriptInterface(
				new ResetHandler(webView, this.indexUrl), "reset");
	}

	String username;
	String password;

	/**
	 * Resumes the action that checkAndRequestPermission deferred, choosing it by request code.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Reached only from the storage-only request, which has no follow-up action, so the grant
		// is just recorded.
		case REQUEST_GALLERY:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				storageGranted = true;
			}
			break;

		// This code covers two request shapes: [camera] or [camera, storage], and [storage] alone
		// when the camera was already granted. permissions[0] tells them apart.
		case REQUEST_CAMERA:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cameraGranted = true;
				if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE
						.equals(permissions[0])) {
					storageGranted = true;
				}
			}
			if (grantResults.length >= 2
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				storageGranted = true;
			}
			if (cameraGranted && storageGranted) {
				takePhoto(picType);
			} else {
				Toast.makeText(this, "SD卡或相机未授权", Toast.LENGTH_SHORT).show();
			}
			break;
		// Here REQUEST_SCAN is the audio-only request from the video path, made when storage and
		// camera were already recorded as granted.
		case REQUEST_SCAN:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				audioGranted = true;
				if (storageGranted && cameraGranted)
					wvHasClickEnventImpl(map);
			}
			break;
		// The camera-only request for QR scanning; on grant the scanner opens straight away.
		case REQUEST_CAMERA_SCAN:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cameraGranted = true;
				qRCodeScannerImpl();
			}
			break;
		// The array length shows which request was made: 3 means storage, camera and audio; 2
		// means one missing permission plus audio. With 2, the other permission was already
		// recorded as granted, so setting both flags keeps them consistent.
		case REQUEST_MULTI_PERMISSION:
			if (grantResults.length == 3) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					storageGranted = true;
				}
				if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					cameraGranted = true;
				}
				if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					audioGranted = true;
				}
			} else if (grantResults.length == 2) {
				if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					audioGranted = true;
				}
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					storageGranted = true;
					cameraGranted = true;
				}

			} else if (grantResults.length == 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					storageGranted = true;
					cameraGranted = true;
				}
			}

			if (storageGranted && audioGranted && cameraGranted)
				wvHasClickEnventImpl(map);
			else
				Toast.makeText(this, "SD卡，相机或音频未授权", Toast.LENGTH_SHORT).show();
			break;
		// Gallery request (type 3): once granted, the gallery opens straight away.
		case REQUEST_STORAGE:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				storageGranted = true;
				openGallery();
			} else {
				Toast.makeText(this, "SD卡未授权", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;

		}
	}

	/**
	 * Non-cancelable spinner, created lazily by showProgressDialog.
	 */
	protected void createProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍等...");
		progressDialog.setCancelable(false);
	}

	/**
	 * The isFinishing check keeps dismiss from running on a finishing activity.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()
				&& !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * finishing is set first so wvHasClickEnventImpl will not start VideoActivity afterwards. When
	 * toPageClass is used, no result code is set. superFinish skips all of this.
	 */
	@Override
	public void finish() {
		finishing = true;
		if (toPageClass != null) {
			Intent intent = new Intent(this, toPageClass);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			startActivity(intent);

		} else if (finishWithResult) {
			setResult(1111);
		} else {
			setResult(2222);
		}
		super.finish();
	}

	/**
	 * Example: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". Twelve zeros are returned when there is
	 * no WifiManager, no connection info or an empty address, or when an exception is thrown.
	 */
	public String getMacAddr() {
		String macSerial = "000000000000";
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			if (info != null) {
				if (!TextUtils.isEmpty(info.getMacAddress()))
					macSerial = info.getMacAddress().replace(":", "");
			} else {
				macSerial = "000000000000";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macSerial;
	}

	/**
	 * The app cache is limited to 1024*1024*5 = 5242880 bytes and kept in the app-private "cache"
	 * directory. The web and chrome clients both receive this activity.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void initWebView(WebView webView) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layoutParams);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
		this.appCacheDir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(this.appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webViewClient = new com.beldavia.app.sjkh.ui.MainWebViewClient(this);
		webView.setWebViewClient(webViewClient);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebChromeClient(new MainWebChromeClient(
				this));
	}

	/**
	 * Collects the package of every activity that resolves HOME, then compares it with the top
	 * activity package of the most recent task; true means a launcher is in front.
	 */
	public boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<String> homeList = new ArrayList<String>();
		PackageManager mPackageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = mPackageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			homeList.add(ri.activityInfo.packageName);
			System.out.println(ri.activityInfo.packageName);
		}
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		if (homeList.contains(rti.get(0).topActivity.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * REQUEST_SCAN is reused as the dialog id. PhotoSourceClickListener gets index 0 for the
	 * camera item and 1 for the album item.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case REQUEST_SCAN:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择照片");
			builder.setItems(new String[] { "拍照", "相册" },
					new PhotoSourceClickListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * One listener serves both buttons of the exit dialog, so it must tell them apart by the
	 * button it receives.
	 */
	DialogInterface.OnClickListener exitDialogListener = new ExitDialogClickListener(
			this);

	/**
	 * Each back press builds and shows a new exit-confirmation dialog; the method returns false
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMessage("是否要退出开户流程？");
			alertDialog.setButton("是", exitDialogListener);
			alertDialog.setButton2("否", exitDialogListener);
			alertDialog.show();
		}

		return false;
	}

	public com.baidu.location.h mLocationClient = null;
	public com.baidu.location.c myListener = new LocationListenerImpl(
			this);

	/**
	 * Sets the flag before sending message 102, so code handling that message can rely on it.
	 */
	public void refreshMainView() {
		mainViewRefreshed = true;
		handler.sendEmptyMessage(102);
	}

	/**
	 * Chooses between result codes 1111 and 2222 in finish() when toPageClass is null.
	 */
	boolean finishWithResult = false;

	/**
	 * An already showing dialog gets the new message; a finishing activity never shows it.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			createProgressDialog();
		}

		progressDialog.setMessage(message);
		if (!isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private String scheme = "";

	public void schemeCallBack() {
		if (!scheme.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(scheme + "://"));
			startActivity(intent);
		}
	}

	int splashAlpha = 0;
	boolean splashFinished = false;
	Handler handler = new SplashHandler(
			this);

	/**
	 * Finishes without the override's work: no toPageClass navigation, no result code, and
	 * finishing stays unchanged.
	 */
	public void superFinish() {
		super.finish();
	}

	/**
	 * Starting from 0 in steps of 5, the 51st call reaches 255, so 50 reschedules of 30 ms make
	 * the fade last about 1500 ms before splashFinished is set.
	 */
	public void updateAlpha() {
		splashAlpha = splashAlpha + 5;
		if (splashAlpha < 255) {
			handler.sendEmptyMessageDelayed(-100, 30);
		} else {
			splashAlpha = 255;
			splashFinished = true;
		}
	}

	/**
	 * Map values are Strings. type 3 starts the video session, 6 sets the certificate password, 7
	 * saves a certificate, 8 signs text and 9 checks a serial number; any other type does nothing.
	 */
	public void wvHasClickEnventImpl(Map jsonMap) {
		int type = 0;
		// A missing or non-numeric type makes Integer.valueOf throw NumberFormatException out of
		// this method; the same holds for userId and empNo in type 3.
		type = Integer.valueOf((String) jsonMap.get("type"));
		if (type == 3) {
			int UserId = Integer.valueOf((String) jsonMap.get("userId"));
			int EmpId = Integer.valueOf((String) jsonMap.get("empNo"));
			String VideoServer = (String) jsonMap.get("videoServer");
			String VideoPort = (String) jsonMap.get("videoPort");
			String RoomId = (String) jsonMap.get("roomId");
			String pwd = (String) jsonMap.get("pwd");

			Intent intent = new Intent();
			intent.putExtra("userId", UserId);
			intent.putExtra("empId", EmpId);
			// A missing server becomes "" and a missing port or room becomes 0. A missing pwd only
			// shows a toast; the activity still starts without the pwd extra.
			if (VideoServer != null && !"".equals(VideoServer)) {
				intent.putExtra("videoServer", VideoServer);
			} else {
				intent.putExtra("videoServer", "");
			}
			if (VideoPort != null && !"".equals(VideoPort)) {
				intent.putExtra("videoPort", Integer.valueOf(VideoPort));
			} else {
				intent.putExtra("videoPort", 0);
			}
			if (RoomId != null && !"".equals(RoomId)) {
				intent.putExtra("roomId", Integer.valueOf(RoomId));
			} else {
				intent.putExtra("roomId", 0);
			}
			if (pwd != null && !"".equals(pwd)) {
				intent.putExtra("pwd", pwd);
			} else {
				Toast.makeText(this, "服务器错误，密码为空，请联系开户公司，谢谢。",
						Toast.LENGTH_LONG).show();
			}

			intent.setClass(this, VideoActivity.class);

			// The transition override below runs even when the start is skipped.
			if (!finishing) {
				this.startActivity(intent);
			}

			overridePendingTransition(com.beldavia.app.sjkh.util.ResourceUtil
					.getAnimId("R.anim.fade"), com.beldavia.app.sjkh.util.ResourceUtil
					.getAnimId("R.anim.hold"));
		}
		if (type == 6) {
			String pass = (String) jsonMap.get("pass");
			// Used when the page gives no callback or an empty one; the callback receives
			// certHandle's setPassword result.
			String callback = "APP_cert.setPassCallBack";
			if (!(jsonMap.get("callback") == null || "".equals(jsonMap
					.get("callback")))) {
				callback = (String) jsonMap.get("callback");
			}
			String funcName = callback;
			String result = certHandle.setPassword(pass);

			cwjHandler.post(new SetPassCallbackRunnable(this, funcName, result));
		}
		if (type == 7) {
			com.beldavia.app.sjkh.common.LogUtil.log("MainActivity 保存证书操作 sn："
					+ (String) jsonMap.get("sn"));
			String sn = (String) jsonMap.get("sn");
			String cert = (String) jsonMap.get("cert");
			// Unlike types 6, 8 and 9, no callback name is read here; SaveCertCallbackRunnable is
			// posted after saveCert returns.
			certHandle.saveCert(sn, cert);
			cwjHandler.post(new SaveCertCallbackRunnable(this));
		}

		if (type == 9) {
			com.beldavia.app.sjkh.common.LogUtil.log("MainActivity 检测SN操作："
					+ (String) jsonMap.get("sn"));
			String sn = (String) jsonMap.get("sn");
			// Same default callback as the signing request, so the page handles both through one
			// function unless it names its own.
			String callback = "APP_cert.certSignCallBack";
			if (!(jsonMap.get("callback") == null || "".equals(jsonMap
					.get("callback")))) {
				callback = (String) jsonMap.get("callback");
			}
			String funcName = callback;
			String result = certHandle.checkSn(sn);
			cwjHandler.post(new CheckSnCallbackRunnable(this, funcName, result));

		}
		if (type == 8) {
			com.beldavia.app.sjkh.common.LogUtil.log("MainActivity 私钥签名操作："
					+ (String) jsonMap.get("sn"));
			String text = (String) jsonMap.get("text");
			String sn = (String) jsonMap.get("sn");
			String callback = "APP_cert.certSignCallBack";
			if (!(jsonMap.get("callback") == null || "".equals(jsonMap
					.get("callback")))) {
				callback = (String) jsonMap.get("callback");
			}
			String funcName = callback;
			String resultStr = certHandle.sign(sn, text);

			// Status codes are mapped: "-101" becomes "-3", while "-102", "-103" and null become
			// "-2"; anything else is "0". resultContent always keeps the raw sign output, so
			// "-102" is sent as result "-2" with content "-102".
			String result = "0";
			String resultContent = resultStr;
			if ("-101".equals(resultStr)) {
				result = "-3";
			} else if ("-102".equals(resultStr)) {
				result = "-2";
			} else if ("-103".equals(resultStr)) {
				result = "-2";
			} else if (resultStr == null) {
				result = "-2";
			}
			cwjHandler.post(new SignCallbackRunnable(this, funcName, result,
					resultContent));
		}
	}
}
