/*
 * Exercises the clean provider and the file provider through the ContentResolver. The clean query
 * takes source uris in place of a projection and answers a cursor whose "uris" column holds the
 * uri to share for each one. It answers null when it refuses or cannot write. After each test, the
 * FileProvider's static roots are cleared.
 */
package com.miui.zman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final Uri CLEAN = Uri.parse("content://miui.zman.provider/clean");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @After
    public void tearDown() throws Exception {
        // Without this, a later test would resolve provider paths against the folders of an
        // earlier test.
        TestImages.forgetFileProviderRoots();
    }

    /**
     * The source uris travel in the projection argument; selection and sort order are unused.
     */
    private Cursor clean(String... uris) {
        return resolver.query(CLEAN, uris, null, null, null);
    }

    @Test
    public void cleanAnswersACleanedCopyForEachImage() throws Exception {
        File photo = TestImages.jpeg("DCIM/a.jpg", true, true);
        String source = "content://com.miui.zman.fileProvider/external/DCIM/a.jpg";

        try (Cursor cursor = clean(source)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The copy is served from the cache root, and its model tag reads "--". The original
            // still reads "Cam 1", so the cleaning writes to the copy, not to the source.
            Uri copy = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("uris")));
            assertTrue(copy.toString().startsWith("content://com.miui.zman.fileProvider/cache/"));
            assertEquals("--", TestImages.exif(copy).getAttribute(ExifInterface.TAG_MODEL));
            assertEquals("Cam 1", TestImages.exif(photo).getAttribute(ExifInterface.TAG_MODEL));
        }
    }

    @Test
    public void cleanLeavesPlainImagesAndRefusesWhatItMustNotServe() throws Exception {
        TestImages.jpeg("DCIM/plain.jpg", false, false);
        String plain = "content://com.miui.zman.fileProvider/external/DCIM/plain.jpg";
        try (Cursor cursor = clean(plain)) {
            cursor.moveToFirst();
            // An image with no location or camera tags comes back as the very uri that was passed
            // in, so no copy is made.
            assertEquals(plain, cursor.getString(0));
        }

        File own = new File(app.getApplicationInfo().dataDir, "secret.jpg");
        Files.copy(TestImages.jpeg("DCIM/b.jpg", true, true).toPath(), own.toPath());
        // Relativizing from external storage to the app's data dir gives a path made of ".."
        // segments, which makes the file-explorer uri point outside external storage; the provider
        // answers null instead of serving it.
        String climb = Environment.getExternalStorageDirectory().toPath().relativize(own.toPath()).toString();
        assertNull(clean("content://com.android.fileexplorer.myprovider/external_files/" + climb));
        // A null list of uris and a path other than /clean also give a null cursor.
        assertNull(clean((String[]) null));
        assertNull(resolver.query(Uri.parse("content://miui.zman.provider/other"), new String[] {plain}, null, null, null));

        TestImages.jpeg("DCIM/c.jpg", true, true);
        // The external cache dir can only be deleted while it is empty, which the assertion
        // confirms. With the dir gone, the cleaned copy has nowhere to go, and the query answers
        // null.
        assertTrue(app.getExternalCacheDir().delete());
        assertNull(clean("content://com.miui.zman.fileProvider/external/DCIM/c.jpg"));
    }

    @Test
    public void fileProviderServesFilesUnderItsRoots() throws Exception {
        File cached = new File(app.getExternalCacheDir(), "c.jpg");
        byte[] bytes = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(bytes);
        }
        Uri uri = Uri.parse("content://com.miui.zman.fileProvider/cache/c.jpg");

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // A null projection still yields the display name, the size (4 bytes here) and the
            // DATA column holding the absolute file path.
            assertEquals("c.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(4, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals(cached.getAbsolutePath(), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        File external = TestImages.jpeg("Pictures/d.jpg", false, false);
        try (Cursor cursor = resolver.query(Uri.parse("content://com.miui.zman.fileProvider/external/Pictures/d.jpg"),
                new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(external.getAbsolutePath(), cursor.getString(0));
        }

        // The %2F-encoded ".." segments would climb out of the cache root, and both query and open
        // reject them with a SecurityException.
        Uri climbing = Uri.parse("content://com.miui.zman.fileProvider/cache/..%2F..%2Fsecret.jpg");
        assertThrows(SecurityException.class, () -> resolver.query(climbing, null, null, null, null));
        assertThrows(SecurityException.class, () -> resolver.openInputStream(climbing));
    }
}
