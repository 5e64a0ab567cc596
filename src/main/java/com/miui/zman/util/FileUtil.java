/*
 * Resolves a Uri to a local File and adds helpers to copy a file, clear a directory tree and read
 * a file extension. uriToFile handles the "file" and "content" schemes by querying the content
 * resolver for the "_data" column. Other schemes and failed lookups fall back to uriToFileBySplit,
 * which rebuilds a path under external storage. Failures are logged under the "zman_share" tag and
 * yield null or an early return instead of an exception.
 */
package com.miui.zman.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

public class FileUtil {
    /**
     * Only the text after the last occurrence of this marker is kept as a path below external
     * storage.
     */
    private static final String URI_FILE_EXPLORER_PREFIX = "/external_files";

    private FileUtil() {
    }

    public static File uriToFile(Uri uri, Context context) {
        if (uri != null && !TextUtils.isEmpty(uri.toString()) && !TextUtils.isEmpty(uri.getScheme())) {
            try {
                switch (uri.getScheme()) {
                    case "file":
                        String encodedPath = uri.getEncodedPath();
                        if (TextUtils.isEmpty(encodedPath)) {
                            return null;
                        }
                        String decodedPath = Uri.decode(encodedPath);
                        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "(_data=?)", new String[]{decodedPath}, null);
                        if (cursor == null) {
                            return null;
                        }
                        // Seeded with the decoded path, so when no row matches, the URI's own path
                        // is returned; with several rows, the last row's value wins.
                        String mediaPath = decodedPath;
                        try {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                mediaPath = cursor.getString(cursor.getColumnIndex("_data"));
                                cursor.moveToNext();
                            }
                        } finally {
                            cursor.close();
                        }
                        if (TextUtils.isEmpty(mediaPath)) {
                            return null;
                        }
                        return new File(mediaPath);
                    case "content":
                        String[] columns = new String[]{"_data"};
                        // A null cursor, no rows or an empty _data value all fall back to
                        // uriToFileBySplit. A missing _data column makes getColumnIndexOrThrow
                        // throw, and the outer catch turns that into the same fallback.
                        Cursor cursor2 = context.getContentResolver().query(uri, columns, null, null, null);
                        if (cursor2 == null) {
                            return uriToFileBySplit(uri);
                        }
                        String dataPath = null;
                        try {
                            if (cursor2.moveToFirst()) {
                                dataPath = cursor2.getString(cursor2.getColumnIndexOrThrow("_data"));
                            }
                        } finally {
                            cursor2.close();
                        }
                        if (TextUtils.isEmpty(dataPath)) {
                            return uriToFileBySplit(uri);
                        }
                        return new File(dataPath);
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.w("zman_share", "uriToFile Exception: " + uri.toString());
            }
            return uriToFileBySplit(uri);
        }
        return null;
    }

    public static File uriToFileBySplit(Uri uri) {
        File file = null;
        if (uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(uri.getScheme())) {
            Log.e("zman_share", "uriToFile uri is null");
            return null;
        }
        try {
            String[] split = uri.toString().split(URI_FILE_EXPLORER_PREFIX);
            String path = URLDecoder.decode(Environment.getExternalStorageDirectory() + split[split.length - 1], "UTF-8");
            File splitFile = new File(path);
            Log.d("zman_share", "uriToFileBySplit path: " + path);
            if (splitFile.exists()) {
                file = splitFile;
            }
            return file;
        } catch (Exception e) {
            Log.e("zman_share", "uriToFileBySplit Exception: " + uri.toString(), e);
            return null;
        }
    }

    /**
     * Overwrites dst in 1 KB chunks. A null or missing src returns quietly, and an IOException is
     * only logged, so callers get no failure signal.
     */
    public static void copyFile(File src, File dst) {
        if (src == null || !src.exists()) {
            Log.e("zman_share", "src: is null");
            return;
        }
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            while (true) {
                int read = is.read(buf);
                if (read > 0) {
                    os.write(buf, 0, read);
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            Log.e("zman_share", "IOException: copy File", e);
        }
    }

    /**
     * Deletes every regular file under dir recursively but leaves the directories themselves,
     * including dir; a failed delete is ignored.
     */
    public static void deleteDirFile(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDirFile(file);
                }
            }
        }
    }

    public static String getFileExtension(String path) {
        String extension = "";
        if (TextUtils.isEmpty(path)) {
            return extension;
        }
        int lastPoint = path.lastIndexOf('.');
        int lastSep = path.lastIndexOf(File.separator);
        // A dot inside a directory name doesn't count: "/a.b/c" has lastSep 4 and lastPoint 2, so
        // the result is "". "/x/b.tar.gz" gives "gz", and "/x/file." gives "".
        if (lastPoint == -1 || lastSep >= lastPoint) {
            return extension;
        }
        return path.substring(lastPoint + 1);
    }
}
