/*
 * Robolectric tests that drive the PhotoSaver plugin's savePhoto method through the app's launcher
 * activity and check what it stores. Before each test, MainActivity is built from the package's
 * launch intent. The save helper then sends a Base64 string and a filename over the activity's
 * bridge and returns the call, so that its result or error message can be read. MediaStore cases
 * query the shadowed images table for the row, its pending flag and its bytes. The pre-Android 10
 * case reads the returned file path directly.
 */
package id.lordebex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PhotoSaverPluginTest {
	/**
	 * The first four bytes match the start of the PNG signature, followed by a few arbitrary
	 * bytes.
	 */
	private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
	/**
	 * NO_WRAP keeps the encoded string on one line, with no trailing newline.
	 */
	private static final String PHOTO_BASE64 = Base64.encodeToString(PHOTO, Base64.NO_WRAP);
	private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private Intent launchIntent;
	private MainActivity activity;

	@Before
	public void startFromLauncher() {
		launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("id.lordebex.app");
		// setup() runs the activity through onCreate, which builds the bridge and loads the
		// registered plugins.
		activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
	}

	private PluginCall save(String base64Data, String filename) {
		// The plugin reads its arguments from this JSObject, and the answer is stored back on the
		// same call object.
		PluginCall call = new PluginCall(new JSObject().put("base64Data", base64Data).put("filename", filename));
		activity.getBridge().callPluginMethod("PhotoSaver", "savePhoto", call);
		return call;
	}

	private String savedPath(String filename) throws Exception {
		JSObject result = save(PHOTO_BASE64, filename).getResult();
		assertTrue(result.getBoolean("saved"));
		return result.getString("path");
	}

	@Test
	public void launcherOpensMainActivity() {
		assertEquals(MainActivity.class.getName(), launchIntent.getComponent().getClassName());
	}

	@Test
	public void savesDataUrlIntoGallery() throws Exception {
		PluginCall call = save("data:image/png;base64," + PHOTO_BASE64, "foto.png");
		// The "data:" prefix is expected to be stripped, and the returned path is relative to
		// shared storage.
		assertEquals("Pictures/LordeBex/foto.png", call.getResult().getString("path"));

		try (Cursor cursor = activity.getContentResolver().query(IMAGES,
				new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.IS_PENDING }, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			// An IS_PENDING value of 0 shows that the entry was published after its bytes were
			// written.
			assertEquals(0, cursor.getInt(1));
			try (InputStream stream = activity.getContentResolver()
					.openInputStream(ContentUris.withAppendedId(IMAGES, cursor.getLong(0)))) {
				assertArrayEquals(PHOTO, stream.readAllBytes());
			}
		}
	}

	@Test
	public void savesFileBelowAndroid10() throws Exception {
		// Lowering SDK_INT to 28 makes the plugin write a plain file, and the returned path is
		// then absolute.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		try {
			String path = savedPath("foto");
			assertTrue(path.endsWith("/foto.png"));
			assertArrayEquals(PHOTO, Files.readAllBytes(Paths.get(path)));
		} finally {
			// The reset is in finally, so a failed assertion cannot leave the lowered level set
			// for other tests.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
		}
	}

	@Test
	public void rejectsBadData() {
		assertEquals("Data foto kosong", save("", "a.png").getErrorMessage());
		// 16,000,001 characters is expected to exceed the plugin's input limit.
		assertEquals("Ukuran foto melebihi batas", save("A".repeat(16_000_001), "a.png").getErrorMessage());
		// Five characters leave a single one in the last group of four, which Base64 cannot
		// decode.
		assertEquals("Format foto tidak valid", save("abcde", "a.png").getErrorMessage());
		// The decoder skips characters outside the alphabet, so this decodes to no bytes.
		assertEquals("Isi foto kosong", save("!!!!", "a.png").getErrorMessage());
	}

	@Test
	public void cleansFilenames() throws Exception {
		// A name with a path and a space is expected to be replaced by a generated name ending in
		// digits.
		assertTrue(savedPath("../a b.png").matches("Pictures/LordeBex/jelajah-alam-cilik-\\d+\\.png"));
		// Any extension other than .png is kept, and .png is appended after it.
		assertEquals("Pictures/LordeBex/foto.jpg.png", savedPath("foto.jpg"));
		assertEquals("Pictures/LordeBex/FOTO.PNG", savedPath("FOTO.PNG"));
	}

	@Test
	public void failedWriteDeletesEntry() throws Exception {
		// The first entry of a new media store gets id 1.
		shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(IMAGES, 1),
			new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					throw new IOException("Disk penuh");
				}
			});
		// Every write to the stream throws, so the save fails after the row has been inserted.
		assertEquals("Gagal menyimpan foto ke perangkat", save(PHOTO_BASE64, "foto.png").getErrorMessage());
		try (Cursor cursor = activity.getContentResolver().query(IMAGES, null, null, null, null)) {
			// No row is left after the failure, so the inserted entry must have been removed.
			assertEquals(0, cursor.getCount());
		}
	}
}
