/*
 * Collects stateless static helpers for the H5 browser. They post messages to a Handler and turn
 * zero-padded bytes into strings. They map a local resource path to a module name and read or
 * write text files in app-private storage. They parse "pobo:" parameter strings into a Bundle and
 * open the dialer or a chat link. They fold ids into the notification-id range. Failures are
 * mostly caught and printed, so callers learn about them only through the return values.
 */
package com.galrero.h5browser.engine.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class PbH5Utils {
    private PbH5Utils() {
    }

    /**
     * Does nothing without a handler. Otherwise it sends one message whose what is type and whose
     * bundle holds the single key/value pair.
     */
    protected static void sendH5Msg(String key, String value, int type, Handler mHandler) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = type;
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            msg.setData(bundle);
            msg.sendToTarget();
        }

    }

    /**
     * Drops trailing zero bytes and decodes the rest with the platform default charset. For
     * example, {0x61, 0x62, 0, 0} scans back from index 3 to index 1 and gives "ab". Null or empty
     * input returns null.
     */
    public static String getValidStr(byte[] data) {
        if (data != null && data.length != 0) {
            // strip trailing zero bytes
            int end = data.length - 1;
            while (true) {
                if (end >= 0) {
                    if (data[end] == 0) {
                        end--;
                        continue;
                    }
                } else {
                    // With an all-zero array the scan falls below zero and is reset here, so the
                    // result is a one-character string holding the first byte.
                    end = 0;
                }

                break;
            }

            String res = new String(data, 0, end + 1);
            res = TextUtils.isEmpty(res)?"":res;
            return res;
        } else {
            return null;
        }
    }

    public static void closeStream(Closeable... streams) {
        if (streams != null && streams.length != 0) {
            int count = streams.length;

            for (int index = 0; index < count; ++index) {
                Closeable stream = streams[index];
                if (stream != null) {
                    // Each close is attempted separately, so one failing stream does not keep the
                    // later ones open.
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Only non-http paths are examined; an http or https URI returns null.
     */
    public static String getModuleFromUri(String uri) {
        String module = null;
        if (!uri.startsWith("http")) {
            String newUri = uri;
            Context context = PbGlobalData.getInstance().getContext();
            String filesDir = context.getFilesDir().getAbsolutePath();
            // For a path under the app's files directory, the prefix and the single separator
            // after it are cut off, and the remainder is parsed again.
            if (uri.indexOf(filesDir) != -1) {
                newUri = uri.substring(uri.indexOf(filesDir) + filesDir.length() + 1, uri.length());
                return getModuleFromUri(newUri);
            }

            // Collapses runs of slashes, then replaces every "public" with "1000". For example,
            // "public//trade/a.html" becomes "1000/trade/a.html" and yields "trade".
            newUri = newUri.replaceAll("/+", "/");
            newUri = newUri.replace("public", "1000");
            String[] split = newUri.split("/");
            if (split.length == 0) {
                return null;
            }

            // A "pbres" path takes its third segment. A path whose first segment is all digits
            // takes the second. Any other path takes its first segment; for example,
            // "trade/index.html" gives "trade".
            if (split[0].equalsIgnoreCase("pbres") && split.length >= 3) {
                // H5_home/module/style.css
                module = split[2];
            } else {
                if (TextUtils.isDigitsOnly(split[0]) && split.length >= 2) {
                    module = split[1];
                } else {
                    module = split[0];
                }
            }
        }

        return module;
    }

    public static int writeToLocalContextRoot(Context context, String fileName, String text, String encode) {
        BufferedWriter out = null;

        int result;
        try {
            // Mode 0 is Context.MODE_PRIVATE, so an existing file is overwritten.
            FileOutputStream stream = context.openFileOutput(fileName, 0);
            out = new BufferedWriter(new OutputStreamWriter(stream, encode));
            out.write(text);
            // The text may still be buffered at this point. The finally block closes the writer,
            // which flushes it, and a failure during that close is only printed, so 0 is still
            // returned.
            return 0;
        } catch (Exception ex) {
            PbLog.e("write failed. IOException");
            ex.printStackTrace();
            result = -1;
        } finally {
            closeStream(new Closeable[]{out});
        }

        return result;
    }

    public static String readFromLocalContextRoot(Context context, String fileName) {
        String result = null;
        BufferedReader br = null;

        String failResult;
        try {
            br = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            StringBuilder builder = new StringBuilder();
            // A separator is added after every line, including the last. "a\nb" is read back as
            // "a", separator, "b", separator, with the line endings changed to the system
            // separator.
            String line = System.getProperty("line.separator", "\r\n");
            String content = null;

            for (content = br.readLine(); content != null; content = br.readLine()) {
                builder.append(content);
                builder.append(line);
            }

            result = builder.toString();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            // result is assigned only on success, so any failure returns null.
            failResult = result;
        } finally {
            closeStream(new Closeable[]{br});
        }

        return failResult;
    }

    public static void putIntoBundle(String data, Bundle bundle) {
        if (!TextUtils.isEmpty(data) && bundle != null) {
            if (data.startsWith("pobo:")) {
                data = data.substring("pobo:".length(), data.length());
                // The first "url" anywhere in the text is taken as the marker, even inside another
                // key's name.
                if (data.contains("url")) {
                    bundle.putString("url", data.substring(data.indexOf("url") + "url".length() + 1, data.length()));
                    putIntoBundle(data.substring(0, data.indexOf("url")), bundle);
                } else {
                    putIntoBundle(data, bundle);
                }
            } else if (data.contains("&")) {
                // String.split drops trailing empty pieces, so the trailing & left before the url
                // does not produce an empty entry.
                String[] parts = data.split("&");
                int count = parts.length;

                for (int index = 0; index < count; ++index) {
                    String part = parts[index];
                    putIntoBundle(part, bundle);
                }
            } else {
                // A piece without "=" throws on pair[1], which is caught below, so that piece is
                // skipped. In "a=b=c" only "b" is kept as the value.
                String[] pair = data.split("=");

                try {
                    String key = pair[0];
                    String value = pair[1];
                    // Keys are matched case-insensitively here, but the three typed keys are
                    // always stored under their fixed spelling.
                    if ("pageId".equalsIgnoreCase(key)) {
                        bundle.putInt("pageId", PbSTD.StringToInt(value));
                    } else if ("market".equalsIgnoreCase(key)) {
                        bundle.putShort("market", (short)PbSTD.StringToInt(value));
                    } else if ("groupflag".equalsIgnoreCase(key)) {
                        bundle.putShort("groupflag", (short)PbSTD.StringToInt(value));
                    } else {
                        bundle.putString(key, value);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Null entries are skipped, but the array itself must not be null.
     */
    public static void closeConnection(HttpURLConnection... connections) {
        HttpURLConnection[] all = connections;
        int count = connections.length;

        for (int index = 0; index < count; ++index) {
            HttpURLConnection connection = all[index];
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Ends the whole process with status 0, so the call never returns.
     */
    public static void reboot(Context context) {
        Runtime.getRuntime().exit(0);
    }

    /**
     * The platform controller fills in the holder object, and this returns whatever it put in
     * mModuleObj.
     */
    public static Object queryModule(String module) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(module, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * The "qq" marker is checked before "tel", and every occurrence of the marker is removed; for
     * example, "tel123" dials "123". A tag with neither marker does nothing.
     */
    public static void dailQQorPhone(String tag, Context context) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.contains("qq")) {
                tag = tag.replace("qq", "");
                dialQQ(tag, context);
            } else if (tag.contains("tel")) {
                tag = tag.replace("tel", "");
                dial(tag, context);
            }

        }
    }

    /**
     * The id is formatted into the chat URI's uin parameter and opened with ACTION_VIEW.
     */
    public static void dialQQ(String qq, Context context) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1";

        try {
            String chatUrl = String.format(url, new Object[]{qq});
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(chatUrl)));
        } catch (ActivityNotFoundException ex) {
            // The toast runs only when no installed activity handles the chat URI. Duration 0 is
            // Toast.LENGTH_SHORT.
            Toast.makeText(context, "请安装QQ", 0).show();
        }

    }

    public static void dial(String number, Context context) {
        try {
            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException ex) {
            // No app on this device handles the tel scheme, so there is nothing to open.
        }
    }

    /**
     * Folds the parsed id into the notification range with a remainder. Java's remainder keeps the
     * sign, so a negative id such as "-7" stays negative.
     */
    public static int getNotificationId(String notificationId) {
        int id = 0;

        try {
            id = (int)(Long.parseLong(notificationId) % (long)PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Text that does not parse falls back to the current time, so repeated bad inputs
            // usually get different ids.
            id = (int)(System.currentTimeMillis() % (long)PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
        }

        return id;
    }

    /**
     * Works the same as the string version but has no fallback; a negative value gives a negative
     * id.
     */
    public static int getNotificationId(long notificationId) {
        int id = (int)(notificationId % (long)PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
        return id;
    }
}
