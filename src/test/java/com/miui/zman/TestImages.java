package com.miui.zman;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** Test images with location and camera data, and the host's part in starting an activity. */
final class TestImages {

    private TestImages() {
    }

    /** A JPEG under external storage, with GPS and camera tags as asked. */
    static File jpeg(String relativePath, boolean location, boolean camera) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        if (location) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        }
        if (camera) {
            exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
            exif.setAttribute(ExifInterface.TAG_MODEL, "Cam 1");
            exif.setAttribute(ExifInterface.TAG_FLASH, "1");
        }
        exif.saveAttributes();
        return file;
    }

    static ExifInterface exif(File file) throws IOException {
        return new ExifInterface(file.getAbsolutePath());
    }

    /** The tags of the image that a content uri serves. */
    static ExifInterface exif(Uri uri) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in);
        }
    }

    static void assertLocationCleared(ExifInterface exif) {
        double[] latLong = exif.getLatLong();
        assertTrue(latLong == null || (latLong[0] == 0 && latLong[1] == 0));
    }

    /** Builds the activity with the referrer that Android sets to the calling package. */
    static <T extends Activity> ActivityController<T> startedBy(ActivityController<T> controller, String caller)
            throws ReflectiveOperationException {
        Field referrer = Activity.class.getDeclaredField("mReferrer");
        referrer.setAccessible(true);
        referrer.set(controller.get(), caller);
        return controller;
    }

    /** androidx FileProvider caches its roots statically, while Robolectric's folders change with each test. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((HashMap<?, ?>) cache.get(null)).clear();
    }
}
