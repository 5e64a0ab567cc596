/*
 * Decides whether an image carries location or camera EXIF data, strips that data from the file in
 * place, and checks whether a caller package or a file qualifies for sharing. needHideImageInfo
 * combines haveCameraInfo and haveLocationInfo to decide whether stripping is needed.
 * clearImageInfo then rewrites the same file, either by re-encoding a HEIC image or by overwriting
 * its EXIF tags. The only shared state is a background thread, started lazily, that the HEIF
 * encoder uses. Most helpers catch exceptions and return false or a fallback value instead of
 * throwing, but a failed EXIF rewrite deletes the file.
 */
package com.miui.zman.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;
import androidx.heifwriter.HeifWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import miui.graphics.BitmapFactory;

public class ShareUtils {
    /**
     * Created and started on the first HEIC conversion and reused for every later one; nothing
     * here quits it, so the thread lives for the rest of the process.
     */
    private static HandlerThread handlerThread;
    /**
     * Exact, case-sensitive package names accepted by isLegalApp; the double-brace initializer
     * fills an anonymous ArrayList subclass once, when the class loads.
     */
    private static final List<String> WHITE_LIST = new ArrayList<String>() {
        {
            add("com.miui.gallery");
            add("com.android.fileexplorer");
            add("com.mi.android.globalFileexplorer");
            add("android");
        }
    };

    private ShareUtils() {

    }

    /**
     * Null or empty names are rejected before the lookup; otherwise only an exact match counts, so
     * a listed name with an extra suffix is refused.
     */
    public static boolean isLegalApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return WHITE_LIST.contains(packageName);
    }

    /**
     * The file is rewritten at its own path, so the caller's file changes in place; when both
     * flags are false it is left untouched.
     */
    public static void clearImageInfo(File image, boolean isClearLocationInfo, boolean isClearCameraInfo) {
        if (!isClearLocationInfo && !isClearCameraInfo) {
            return;
        }

        String ext = FileUtil.getFileExtension(image.getAbsolutePath());
        // The extension is lower-cased first, so both "photo.HEIC" and "photo.heic" take the
        // re-encode path.
        if (!TextUtils.isEmpty(ext) && TextUtils.equals(ext.toLowerCase(), "heic")) {
            // HEIC files are re-encoded from the decoded bitmap, which drops all metadata
            try {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("heif_thread");
                    handlerThread.start();
                }
                ExifInterface exif = new ExifInterface(image.getAbsolutePath());
                // Rotation is read from EXIF before the pixels are replaced and handed to the
                // writer, so the image keeps its orientation once the old metadata is gone.
                int orientation = exif.getRotationDegrees();
                Log.d("zman_share", "is HEIC ExifInterface : " + orientation);
                Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                // The writer targets the same path it read from, so the bitmap is fully decoded
                // before the writer is built.
                HeifWriter.Builder builder = new HeifWriter.Builder(image.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight(), HeifWriter.INPUT_MODE_BITMAP);
                builder.setRotation(orientation);
                // Encoder callbacks run on the shared background thread's looper rather than on
                // the caller's thread.
                builder.setHandler(new Handler(handlerThread.getLooper()));
                HeifWriter heifWriter = builder.setQuality(90).build();
                // start, addBitmap and stop run in this order; close in finally releases the
                // encoder even when one of them throws.
                try {
                    heifWriter.start();
                    heifWriter.addBitmap(bitmap);
                    heifWriter.stop(0);
                } finally {
                    heifWriter.close();
                }
                // On success the EXIF edit below is skipped; any exception instead falls through
                // to it, so a HEIC that cannot be re-encoded still gets its tags overwritten.
                return;
            } catch (Exception e) {
                Log.e("zman_share", "HeifWriter Exception : ", e);
            }
        }
        try {
            final ExifInterface exif = new ExifInterface(image.getAbsolutePath());
            // Location tags are overwritten with empty or zero placeholders rather than removed;
            // latitude, for example, becomes three zero rationals for degrees, minutes and
            // seconds.
            if (isClearLocationInfo) {
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, "0/0");

                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "0/1,0/1,0/1");
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "");

                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "0/1,0/1,0/1");

                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, "00:00:00");
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, "");
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, "0");
            }
            // Camera tags are likewise replaced with neutral values, with make and model set to
            // "--"; TAG_FOCAL_LENGTH is set twice, and the later "0/0" is the value saved.
            if (isClearCameraInfo) {
                exif.setAttribute(ExifInterface.TAG_F_NUMBER, "0");
                exif.setAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE, "1");
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "1");
                exif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, "0");
                exif.setAttribute(ExifInterface.TAG_DATETIME, "");
                exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "1");
                exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "0/0");
                exif.setAttribute(ExifInterface.TAG_MODEL, "--");
                exif.setAttribute(ExifInterface.TAG_MAKE, "--");
                exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "0");
                exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "0");
                exif.setAttribute(ExifInterface.TAG_FLASH, "0");

                exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, "");
                exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME, "");
                exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, "");
                exif.setAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED, "");
            }

            // Nothing reaches the disk until this call; the setAttribute calls above only change
            // the in-memory copy.
            exif.saveAttributes();
        } catch (Exception e) {
            Log.e("zman_share", "ExifInterface Exception : ", e);
            // When the tags cannot be rewritten, the file is deleted, so callers must check that
            // it still exists before sharing it.
            image.delete();
        }
    }

    public static boolean haveLocationInfo(File imageFile) {
        try {
            final ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            String altitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            // True when any one of the three GPS tags has a value; a file that cannot be read
            // counts as having none.
            return !TextUtils.isEmpty(altitudeRef)
                    || !TextUtils.isEmpty(latitude)
                    || !TextUtils.isEmpty(longitude);
        } catch (Exception e) {
            Log.e("zman_share", "haveLocationInfo Exception: ", e);
            return false;
        }
    }

    public static boolean haveCameraInfo(File imageFile) {
        try {
            final ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            String focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            String flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            // Same rule as the location check: any one non-empty tag is enough.
            return !TextUtils.isEmpty(iso)
                    || !TextUtils.isEmpty(focalLength)
                    || !TextUtils.isEmpty(flash);
        } catch (Exception e) {
            Log.e("zman_share", "haveCameraInfo Exception: ", e);
            return false;
        }
    }

    public static boolean needHideImageInfo(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            // Camera info is checked first, and the location read is skipped when that check
            // already returns true.
            return haveCameraInfo(file) || haveLocationInfo(file);
        } catch (Exception e) {
            Log.e("zman_share", "Exception: path:" + path, e);
            return false;
        }
    }

    // Reads the hidden Activity.mReferrer field; falls back to the activity's own package
    public static String reflectGetReferrer(Activity activity) {
        try {
            Class clazz = Class.forName("android.app.Activity");
            Field field = clazz.getDeclaredField("mReferrer");
            field.setAccessible(true);
            // A null field value is returned as null; only a lookup or access failure falls back
            // to the activity's package name.
            return (String) field.get(activity);
        } catch (Exception e) {
            Log.e("zman_share", "reflectGetReferrer Exception", e);
            return activity.getPackageName();
        }
    }

    public static boolean isImage(File mediaFile) {
        if (mediaFile == null || !mediaFile.exists()) {
            return false;
        }

        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated; BitmapFactory sets outWidth
        // and outHeight to -1 when it cannot decode the file.
        options.inJustDecodeBounds = true;
        try {
            android.graphics.BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), options);
            return options.outWidth != -1 && options.outHeight != -1;
        } catch (Exception e) {
            return false;
        }
    }
}
