/*
 * Gives the web layer a savePhoto call that decodes a base64 image, which may carry a data URL
 * prefix, and stores it as a PNG picture. Bad input is rejected before anything is written, and
 * the filename goes through sanitizeFilename. Before Android 10 the bytes go to a plain file that
 * the media scanner is then told about. From Android 10 on they go through MediaStore as a pending
 * entry, which is deleted if writing fails.
 */
package id.lordebex.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@CapacitorPlugin(name = "PhotoSaver")
public class PhotoSaverPlugin extends Plugin {
	/**
	 * The length is checked before decoding. Base64 gives three bytes per four characters, so this
	 * caps the image at about 12,000,000 bytes.
	 */
	private static final int MAX_BASE64_CHARS = 16_000_000;

	@PluginMethod
	public void savePhoto(PluginCall call) {
		String rawData = call.getString("base64Data", "");
		if (rawData == null || rawData.isEmpty()) {
			call.reject("Data foto kosong");
			return;
		}
		if (rawData.length() > MAX_BASE64_CHARS) {
			call.reject("Ukuran foto melebihi batas");
			return;
		}
		// Strip a "data:image/...;base64," prefix if present
		String base64Data = rawData;
		int commaIndex = rawData.indexOf(',');
		// Only a data:image/ prefix is stripped; any other input is passed to the decoder whole.
		if (rawData.startsWith("data:image/") && commaIndex > 0) {
			base64Data = rawData.substring(commaIndex + 1);
		}

		byte[] imageBytes;
		try {
			// Malformed input throws IllegalArgumentException, which becomes a rejection.
			imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
		} catch (IllegalArgumentException exception) {
			call.reject("Format foto tidak valid", exception);
			return;
		}
		if (imageBytes.length == 0) {
			call.reject("Isi foto kosong");
			return;
		}

		String displayName = sanitizeFilename(call.getString("filename", ""));
		try {
			// RELATIVE_PATH and IS_PENDING exist only from Android 10 (Q), so older devices write
			// a plain file.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				File pictureDirectory = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				if (pictureDirectory == null) {
					// getExternalFilesDir returns null when external storage is unavailable, so
					// internal storage is used instead.
					pictureDirectory = getContext().getFilesDir();
				}
				if (!pictureDirectory.exists() && !pictureDirectory.mkdirs()) {
					call.reject("Gagal menyiapkan folder foto");
					return;
				}

				File outputFile = new File(pictureDirectory, displayName);
				try (FileOutputStream stream = new FileOutputStream(outputFile)) {
					stream.write(imageBytes);
					stream.flush();
				}
				// The MIME type is always reported as PNG, whatever the bytes contain.
				MediaScannerConnection.scanFile(
					getContext(),
					new String[] { outputFile.getAbsolutePath() },
					new String[] { "image/png" },
					null
				);

				JSObject result = new JSObject();
				result.put("saved", true);
				result.put("path", outputFile.getAbsolutePath());
				call.resolve(result);
				return;
			}

			ContentResolver resolver = getContext().getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/LordeBex");
			// A pending entry stays hidden from other apps until the update after writing sets
			// this to 0.
			values.put(MediaStore.MediaColumns.IS_PENDING, 1);

			Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (imageUri == null) {
				call.reject("Gagal membuat berkas galeri");
				return;
			}

			try {
				try (OutputStream stream = resolver.openOutputStream(imageUri)) {
					if (stream == null) {
						// Removes the entry inserted above so that no empty pending item is left
						// behind.
						resolver.delete(imageUri, null, null);
						call.reject("Gagal membuka stream galeri");
						return;
					}
					stream.write(imageBytes);
					stream.flush();
				}

				ContentValues completeValues = new ContentValues();
				completeValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
				resolver.update(imageUri, completeValues, null, null);
			} catch (IOException exception) {
				// Deletes the partial entry, then rethrows so that the outer handler rejects the
				// call.
				resolver.delete(imageUri, null, null);
				throw exception;
			}

			// A taken name makes the system rename the entry, so its name is read back.
			try (Cursor cursor = resolver.query(imageUri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					displayName = cursor.getString(0);
				}
			}
			JSObject result = new JSObject();
			result.put("saved", true);
			// The path is built from the fixed folder and the name read back, not from the content
			// URI.
			result.put("path", "Pictures/LordeBex/" + displayName);
			call.resolve(result);
		} catch (IOException exception) {
			call.reject("Gagal menyimpan foto ke perangkat", exception);
		}
	}

	private static String sanitizeFilename(String rawFilename) {
		// "my photo/1.png" becomes "myphoto1.png" because the space and slash are dropped.
		String cleanName = rawFilename == null ? "" : rawFilename.replaceAll("[^a-zA-Z0-9._-]", "");
		// An empty name, or one starting with a dot, is replaced by a default built from the
		// current time in milliseconds.
		if (cleanName.isEmpty() || cleanName.startsWith(".")) {
			cleanName = "jelajah-alam-cilik-" + System.currentTimeMillis() + ".png";
		}
		// The check ignores case, so "a.PNG" is kept while "a.jpg" becomes "a.jpg.png".
		if (!cleanName.toLowerCase().endsWith(".png")) {
			return cleanName + ".png";
		}
		return cleanName;
	}
}
