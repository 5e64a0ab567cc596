/*
 * Runs a read-only content provider with a single query path. That path turns each requested image
 * uri into a uri the caller can share, first copying the image into the external cache and
 * stripping location or camera info whenever ShareUtils.needHideImageInfo asks for it. onCreate
 * fixes and empties the cache directory, and every later query writes its copies there, so
 * mCachePath is state shared between the two. query reads the caller's projection array as a list
 * of input uris rather than column names. It returns a one-column cursor, or null as soon as any
 * uri fails. Insert, update, delete and getType do nothing.
 */
package com.miui.zman;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.miui.zman.base.App;
import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.util.FileUtil;
import com.miui.zman.util.ShareUtils;

import java.io.File;
import java.io.IOException;

public class ZmanProvider extends ContentProvider {

    public static final String AUTHORITY = "miui.zman.provider";
    public static final String TABLE_CLEAN_IMAGES = "clean";

    public static final int CODE_CLEAN_IMAGES = 1;

    private String mCachePath;

    /**
     * Only the "clean" path under this authority is registered; any other uri maps to NO_MATCH and
     * query returns null.
     */
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mMatcher.addURI(AUTHORITY, TABLE_CLEAN_IMAGES, CODE_CLEAN_IMAGES);
    }

    @Override
    public boolean onCreate() {
        try {
            // If the external cache dir cannot be read, the exception is logged below and
            // mCachePath stays null.
            mCachePath = getContext().getExternalCacheDir().getAbsolutePath();
            File fileCachePath = new File(mCachePath);
            if (!fileCachePath.exists()) {
                fileCachePath.mkdirs();
            } else {
                // An existing directory is emptied so copies from an earlier process do not
                // remain.
                FileUtil.deleteDirFile(fileCachePath);
            }
        } catch (Exception e) {
            Log.w(App.TAG, "getExternalCacheDir error: ", e);
        }
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] columns, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (mMatcher.match(uri) != CODE_CLEAN_IMAGES) {
            return null;
        }
        // The projection carries the input uris; with none there is nothing to convert.
        if (columns == null) {
            return null;
        }
        String[] tableColumns = new String[1];
        tableColumns[0] = "uris";
        MatrixCursor cursor = new MatrixCursor(tableColumns);
        for (String path : columns) {
            Uri result = lunchUri(getContext(), path);
            if (result == null) {
                cursor.close();
                Log.e(App.TAG, "result is null");
                return null;
            }
            cursor.addRow(new Object[] {result});
        }
        return cursor;
    }

    // Copies the image into the cache with its location/camera info stripped and returns a shareable uri for the copy.
    private Uri lunchUri(@NonNull Context context, String inputUri) {
        Uri src = Uri.parse(inputUri);
        try {
            File srcFile = FileUtil.uriToFile(src, context);
            if (srcFile == null || !srcFile.isFile()) {
                return null;
            }
            // Canonical form resolves symlinks and ".." so the data-dir check below compares real
            // locations.
            srcFile = srcFile.getCanonicalFile();
            // Sources inside this app's own private storage are refused, so the provider cannot
            // hand out its own files.
            if (isInsideAppDataDir(context, srcFile)) {
                Log.e(App.TAG, "source is inside app data dir");
                return null;
            }
            String srcFilePath = srcFile.getAbsolutePath();
            // When no info needs hiding, the caller's original uri is returned unchanged, with no
            // copy and no grant.
            if (!ShareUtils.needHideImageInfo(srcFilePath)) {
                Log.d(App.TAG, "needHideImageInfo is false");
                return src;
            }
            // The copy is named by nanoTime plus the extension FileUtil derives, e.g. 123456789
            // and "jpg" give "<cache>/123456789.jpg", so names from one process do not repeat.
            File dstFile = new File(mCachePath + File.separator + System.nanoTime() + "." + FileUtil.getFileExtension(srcFilePath));
            FileUtil.copyFile(srcFile, dstFile);
            // Both flags are read from stored settings on each call, so a settings change applies
            // to the next query.
            ShareUtils.clearImageInfo(dstFile, ShareConstants.isHideLocationInfoEnable(context),ShareConstants.isHideCameraInfoEnable(context));
            // A missing or empty copy counts as failure and falls through to return null.
            if (dstFile.exists() && dstFile.length() != 0) {
                Uri dstUri = FileProvider.getUriForFile(context, "com.miui.zman.fileProvider", dstFile);
                // Read access is granted to the calling package for this one uri only.
                context.grantUriPermission(getCallingPackage(), dstUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return dstUri;
            } else {
                Log.e(App.TAG, "clearImageInfo Fail, dst.length() == 0");
            }
        } catch (Exception e) {
            Log.w(App.TAG, "lunchUri Exception: ", e);
        }
        return null;
    }

    /**
     * Checks the credential-protected data dir and, on API 24 and up where the field exists, the
     * device-protected data dir too.
     */
    private static boolean isInsideAppDataDir(@NonNull Context context, File file) throws IOException {
        String path = file.getCanonicalPath();
        ApplicationInfo info = context.getApplicationInfo();
        return isInsideDir(path, info.dataDir)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInsideDir(path, info.deviceProtectedDataDir));
    }

    private static boolean isInsideDir(String path, String dir) throws IOException {
        // A null or empty dir never matches anything.
        if (dir == null || dir.isEmpty()) {
            return false;
        }
        String base = new File(dir).getCanonicalPath();
        // The appended separator stops sibling names from matching: base "/data/app" matches
        // "/data/app/x" but not "/data/app2/x".
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Delete, getType, insert and update are no-ops; only query has behaviour.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) { return 0; }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) { return null; }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) { return null; }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) { return 0; }
}
