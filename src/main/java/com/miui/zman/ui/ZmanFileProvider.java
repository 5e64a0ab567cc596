/*
 * Serves shared files through a FileProvider with its own path rules. The first path segment is
 * dropped and the rest is looked up under the external cache dir when the URI contains the cache
 * segment, otherwise under external storage. resolveUnderRoot refuses any path whose canonical
 * form leaves that root. query answers with a one-row cursor holding name, size and absolute path.
 */
package com.miui.zman.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ZmanFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.miui.zman.fileProvider";

    /**
     * Default projection used when query receives null.
     */
    private static final String[] COLUMNS = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
            MediaStore.Images.ImageColumns.DATA
    };

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        File file = getFileForUri(uri);
        int index = 0;
        if (projection == null) {
            projection = COLUMNS;
        }
        // Arrays are sized for the full projection and trimmed to index afterwards, so unknown
        // columns are dropped; {_display_name, foo, _size} gives two columns.
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                columns[index] = OpenableColumns.DISPLAY_NAME;
                values[index++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                columns[index] = OpenableColumns.SIZE;
                values[index++] = file.length();
            } else if (MediaStore.Images.ImageColumns.DATA.equals(col)) {
                columns[index] = MediaStore.Images.ImageColumns.DATA;
                values[index++] = file.getAbsolutePath();
            }
        }
        columns = copyOf(columns, index);
        values = copyOf(values, index);
        final MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(values);
        return cursor;
    }

    private static String[] copyOf(String[] original, int newLength) {
        final String[] result = new String[newLength];
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    private static Object[] copyOf(Object[] original, int newLength) {
        final Object[] result = new Object[newLength];
        System.arraycopy(original, 0, result, 0, newLength);
        return result;
    }

    public File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Drops the first segment after the leading slash, then decodes, so /cache/a%20b.jpg
        // becomes a b.jpg; a path with no second slash gives indexOf -1 and is kept whole.
        path = path.substring(path.indexOf('/', 1) + 1);
        path = Uri.decode(path);
        if (uri.toString().contains(AUTHORITY + File.separator + "cache")) {
            return resolveUnderRoot(getContext().getExternalCacheDir(), path);
        }
        return resolveUnderRoot(Environment.getExternalStorageDirectory(), path);
    }

    private static File resolveUnderRoot(File root, String path) {
        File file = new File(root, path);
        try {
            // Canonical paths resolve .. segments and symlinks before comparing; a null root is
            // measured against the current directory.
            String rootPath = (root != null ? root : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /rootX from passing as inside /root.
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            if (!filePath.equals(rootPath) && !filePath.startsWith(prefix)) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        return file;
    }
}
