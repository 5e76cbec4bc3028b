/*
 * Stores and loads data in the app's private files directory, copies bundled assets into it, and
 * saves serialized objects there. Instance methods resolve file names through the held Context,
 * while static helpers take a Context or File explicitly. Most failures are logged or printed and
 * then swallowed, so callers see sentinel lengths, empty strings or null instead of exceptions.
 * openFile, writeFile and closeFile are meant to be called in that order and share the
 * outputStream field. memcpy and memset are C-style byte-buffer helpers that readFile relies on.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;

import org.apache.http.util.EncodingUtils;

public class PbFileService {
	private Context context;
	/**
	 * Set by openFile and closed by closeFile. A second openFile before closeFile replaces it, so
	 * closeFile then closes only the newer stream.
	 */
	private FileOutputStream outputStream;

	public final static String UTF8 = "UTF-8";

	public static final String ENTER = "\n";

	public PbFileService(Context context) {
		this.context = context;
	}

	public static File getSDCardDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getInternalPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static void makeDir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Mirrors an asset directory tree under getFilesDir. mkdir creates a single level, which works
	 * here because each recursive call creates its parent directory before any children are copied
	 * into it.
	 */
	public static void copyAssetDirToFiles(Context context, String dirname)
			throws IOException {
		File dir = new File(context.getFilesDir() + "/" + dirname);
		if (!dir.exists())
			dir.mkdir();

		AssetManager assetManager = context.getAssets();
		String[] children = assetManager.list(dirname);
		for (String child : children) {
			child = dirname + '/' + child;
			String[] grandChildren = assetManager.list(child);
			// AssetManager.list returns an empty array for a plain file, so an entry with no
			// children is copied as a file and any other entry is descended into.
			if (0 == grandChildren.length)
				copyAssetFileToFiles(context, child);
			else
				copyAssetDirToFiles(context, child);
		}
	}

	/**
	 * The parent directory must already exist under getFilesDir. Any exception is printed and
	 * swallowed, so a failed copy leaves a partial or empty file and the caller is not notified.
	 */
	public static void copyAssetFileToFiles(Context context, String filename)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(context.getAssets().open(filename));
			File outFile = new File(context.getFilesDir() + "/" + filename);
			outFile.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(outFile));

			byte[] buffer = new byte[8192];
			int length = -1;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Without MODE_APPEND, openFileOutput truncates the file, so this call replaces its contents
	 * with buf[offset, offset+len).
	 */
	public void saveToFile(String fileName, byte[] buf, int offset, int len) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			DataOutputStream dataOutput = new DataOutputStream(outputStream);
			dataOutput.write(buf, offset, len);

			dataOutput.flush();
			dataOutput.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- IOException");
		}
	}

	public void saveToFile(String fileName, byte[] buf, int len) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			DataOutputStream dataOutput = new DataOutputStream(outputStream);
			dataOutput.write(buf, 0, len);
			dataOutput.flush();
			dataOutput.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- IOException");
		}
	}

	/**
	 * MODE_APPEND adds the bytes after the existing contents instead of replacing them.
	 */
	public void saveToFileAppend(String fileName, byte[] buf, int len) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE | Context.MODE_APPEND);
			DataOutputStream dataOutput = new DataOutputStream(outputStream);
			dataOutput.write(buf, 0, len);
			dataOutput.flush();
			dataOutput.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- IOException");
		}
	}

	/**
	 * mode is passed straight to openFileOutput, for example MODE_PRIVATE or MODE_APPEND. Returns
	 * null if the file cannot be opened.
	 */
	public DataOutputStream openFile(String fileName, int mode) {
		DataOutputStream dataOutput = null;
		try {
			outputStream = context.openFileOutput(fileName, mode);
			dataOutput = new DataOutputStream(outputStream);
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "openFile Error! -- FileNotFoundException");
		}
		return dataOutput;
	}

	public void writeFile(DataOutputStream dataOutput, byte[] buf, int len) {
		// A null stream from a failed openFile makes each write a silent no-op.
		if (dataOutput != null) {
			try {
				dataOutput.write(buf, 0, len);
			} catch (IOException e) {
				PbLog.e("PbFileService____", "writeFile Error! -- IOException");
			}
		}
	}

	public void closeFile(DataOutputStream dataOutput) {
		if (dataOutput != null) {
			try {
				dataOutput.flush();
				dataOutput.close();
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				PbLog.e("PbFileService____", "closeFile Error! -- FileNotFoundException");
			} catch (IOException e) {
				PbLog.e("PbFileService____", "closeFile Error! -- IOException");
			}
		}
	}

	/**
	 * @return the number of bytes read, {@code -1} if the file is missing,
	 *         {@code -2} on a read error or a buf shorter than the file
	 */
	public int readFile(String fileName, byte[] buf) {
		int len = -1;
		try {
			FileInputStream inputStream = context.openFileInput(fileName);
			byte[] temp = new byte[1024];
			int size = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole file is collected in 1024-byte chunks, so its full length is known before
			// it is copied into buf.
			while ((size = inputStream.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			baos.close();
			byte[] byteArray = baos.toByteArray();
			len = baos.size();
			// buf is zeroed first and then receives the whole file, so it must be at least as long
			// as the file. A 2000-byte file read into a 1024-byte buf throws an index exception,
			// which is returned as a read error (-2).
			memcpy(buf, byteArray, len);
		} catch (FileNotFoundException e) {
			len = -1;
			PbLog.e("PbFileService____", "readFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			len = -2;
			PbLog.e("PbFileService____", "readFile Error! -- IOException");
		} catch (ArrayIndexOutOfBoundsException e) {
			len = -2;
			PbLog.e("PbFileService____", "readFile Error! -- ArrayIndexOutOfBoundsException");
		}
		return len;
	}

	/**
	 * fileName is taken as relative to getFilesDir. Returns an empty string on any error. The
	 * buffer is sized by available() and filled with a single read, and the bytes are decoded as
	 * UTF-8.
	 */
	public String readFileWithPath(String fileName) {
		String readFileRet = "";
		fileName = context.getFilesDir().getAbsolutePath() + "/" + fileName;
		try {
			File file = new File(fileName);
			InputStream instream = new FileInputStream(file);
			byte[] buffer = new byte[instream.available()];
			instream.read(buffer);

			readFileRet = EncodingUtils.getString(buffer, UTF8);

			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return readFileRet;
	}

	/**
	 * Same as readFileWithPath, but fileName is used as given instead of being resolved under
	 * getFilesDir.
	 */
	public String readFileFromPath(String fileName) {
		String readFileRet = "";

		try {
			File file = new File(fileName);
			InputStream instream = new FileInputStream(file);
			byte[] buffer = new byte[instream.available()];
			instream.read(buffer);

			readFileRet = EncodingUtils.getString(buffer, UTF8);

			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return readFileRet;
	}

	/**
	 * Null or empty data writes nothing and leaves any existing file untouched. Otherwise the file
	 * is overwritten.
	 */
	public void saveFileWithPath(String fileName, String data) {
		if (data == null || data.isEmpty()) {
			return;
		}

		fileName = context.getFilesDir().getAbsolutePath() + "/" + fileName;

		try {
			File file = new File(fileName);
			FileOutputStream outputStream = new FileOutputStream(file);
			DataOutputStream dataOutput = new DataOutputStream(outputStream);

			byte[] bytes = EncodingUtils.getBytes(data, UTF8);
			// The UTF-8 bytes only decide whether anything is written. The bytes actually written
			// come from data.getBytes(), which uses the platform default charset.
			if (bytes != null && bytes.length > 0)
				dataOutput.write(data.getBytes());

			dataOutput.flush();
			dataOutput.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveFileWithPath Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveFileWithPath Error! -- IOException");
		}
	}

	/**
	 * Returns the byte count reported by available(), -1 for a missing file, or -2 on an
	 * IOException. readObject treats any value of zero or less as having nothing to read.
	 */
	public int getFileSize(String fileName) {
		int len = -1;
		try {
			FileInputStream inputStream = context.openFileInput(fileName);
			len = inputStream.available();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			len = -2;
		}
		return len;
	}

	/**
	 * Buffers the whole stream in memory and then overwrites dstName. The caller's stream is not
	 * closed here. The result is true even if saveToFile fails, because saveToFile logs its errors
	 * instead of throwing them.
	 */
	public boolean copyFile(InputStream inputStream, String dstName) {
		try {
			byte[] temp = new byte[1024];
			int size = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((size = inputStream.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			baos.close();
			byte[] byteArray = baos.toByteArray();
			int len = baos.size();
			saveToFile(dstName, byteArray, len);
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	public boolean deleteFile(String fileName) {
		return context.deleteFile(fileName);
	}

	public static void saveDataToFile(File file, String characterData) {
		saveDataToFile(file, characterData, false);
	}

	/**
	 * Being static synchronized, calls across all instances run one at a time. Failures are
	 * rethrown wrapped in a RuntimeException rather than swallowed.
	 */
	public synchronized static void saveDataToFile(File file,
			String characterData, boolean append) {
		FileOutputStream fout = null;
		OutputStreamWriter writer = null;
		// The text is encoded with the default charset and then decoded as UTF-8 before it is
		// written.
		characterData = EncodingUtils.getString(
				characterData.getBytes(), UTF8);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			fout = new FileOutputStream(file, append);
			writer = new OutputStreamWriter(fout);
			writer.append(characterData);
			writer.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// writer was already flushed, so closing fout first does not lose data.
			close(fout);
			close(writer);
		}
	}

	/**
	 * Null and close failures are both ignored, so this is usable in finally blocks on streams
	 * that may never have opened.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * All of dst is zeroed before the first len bytes of src are copied. For example, dst of
	 * length 8 with len 3 leaves dst[3..7] as zero. dst must hold at least len bytes, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void memcpy(byte[] dst, byte[] src, int len) {
		memset(dst);
		int i;
		for (i = 0; i < len; ++i)
			dst[i] = src[i];
	}

	public static void memset(byte[] s) {
		memset(s, 0, s.length);
	}

	public static void memset(byte[] s, int offset, int length) {
		// The count is clamped to the array end. With s.length 10, offset 4 and length 20, it
		// clears 6 bytes, from index 4 through 9.
		int length2 = Math.min(s.length - offset, length);
		int i;
		for (i = 0; i < length2; ++i)
			s[offset + i] = 0;
	}

	/**
	 * Reads a whole asset as UTF-8 text with a single available()-sized read. Returns an empty
	 * string on any error.
	 */
	public static String getFromAssets(Context context, String filePath) {
		String readFileRet = "";
		try {
			InputStream instream = context.getResources().getAssets()
					.open(filePath);
			byte[] buffer = new byte[instream.available()];
			instream.read(buffer);

			readFileRet = EncodingUtils.getString(buffer, UTF8);

			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return readFileRet;
	}

	/**
	 * Overwrites file with the serialized form of ser. Errors, including a non-serializable
	 * object, are printed. The return value is null in every case.
	 */
	public static Boolean saveObject(Context context, Object ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			fos.close();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * def is returned only when the file is missing, unreadable or empty. A file that exists but
	 * fails to deserialize yields null, not def.
	 */
	public static Object readObject(Context context, Object def, String file) {
		PbFileService fileService = new PbFileService(
				context.getApplicationContext());

		int nSize = fileService.getFileSize(file);
		// A missing, unreadable or empty file returns def.
		if (nSize <= 0) {
			return def;
		}

		Object object = null;

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			object = ois.readObject();
			fis.close();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return object;
	}
}
