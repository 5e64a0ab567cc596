/*
 * Acts as a go-between in a share flow. It takes the real target intent wrapped in the incoming
 * intent's android.intent.extra.INTENT extra and checks the calling app. It then either hands one
 * image to ShareSdkHelper or relaunches a copy of the target intent. onCreate runs initData,
 * checkIntent and parseIntentParam in that order, and those calls fill the fields every later step
 * reads. On the relaunch path, doCleanImageInfo or checkIntentUri rewrite the EXTRA_STREAM of
 * mTargetIntent into ZmanFileProvider content URIs, copying images into the external cache and
 * stripping location or camera data there when settings ask for it. Each branch ends by calling
 * finish().
 */
package com.miui.zman.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.miui.zman.R;
import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.sharesdk.ShareSdkHelper;
import com.miui.zman.util.AnalyticsUtils;
import com.miui.zman.util.FileUtil;
import com.miui.zman.util.ShareUtils;
import com.miui.zman.util.ViewUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ShareActivity extends Activity {
    private static final String TAG = "zman_share";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String CLASS_WECHAT_SHARE_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String CLASS_WECHAT_SHARE_TIME_LINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    /**
     * Limit in bytes, 10 * 1024 * 1024 = 10485760; parseWeChatIntent sends a file directly only
     * when its length is strictly below this, so a file of exactly 10485760 bytes takes the
     * default share.
     */
    private static final long SHARE_MAX_SIZE = 10 * 1024 * 1024; // max 10M

    private ArrayList<Uri> mUriList;
    private String mTargetPackageName;
    private String mSrcPackageName;
    /**
     * Local path of the single shared file; set by parseIntentParam, then replaced by
     * doCleanImageInfo and by cleanImage with the path of the stripped cache copy, which is the
     * path startZmanShare sends.
     */
    private String mShareFilePath;
    /**
     * External cache dir path from initData; stays null when the device reports no external cache.
     */
    private String mCachePath;
    /**
     * The intent wrapped by the caller; its EXTRA_STREAM is rewritten in place before genNewIntent
     * copies it.
     */
    private Intent mTargetIntent;
    private ComponentName mComponentName;
    private Context mAppContext;
    /**
     * Image, location and camera flags are filled while cleaning and read only by
     * analyticsImageShare.
     */
    private boolean mHaveCameraInfo;
    private boolean mHaveLocationInfo;
    private boolean mHaveImage;
    private int[] mAnimRes;
    /**
     * ShareSdkHelper scene chosen in parseWeChatIntent from the target class name.
     */
    private int mShareType;

    protected void onCreate(Bundle savedInstanceState) {
        // Index 0 is used as the enter animation and index 1 as the exit, here and again in
        // finish(), so the array must hold at least two entries.
        mAnimRes = ViewUtil.loadActivityAnimStyle(this);
        overridePendingTransition(mAnimRes[0], mAnimRes[1]);
        super.onCreate(savedInstanceState);
        // Below Android O the screen is locked to portrait; from O on, no orientation is
        // requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_empty);
        mAppContext = getApplicationContext();
        // initData must run before any sharing so mCachePath is set and copies left from an
        // earlier share are removed.
        initData();
        if (!checkIntent(getIntent())) {
            return;
        }
        // A false result covers a missing component, missing extras or a stream that is not a
        // single Uri, so every SEND_MULTIPLE share ends in startDefaultShare.
        if (parseIntentParam(mTargetIntent)) {
            // The direct send path is tried only for the PACKAGE_WECHAT target while the feature
            // is enabled and the cloud switch is not disabled.
            if (TextUtils.equals(PACKAGE_WECHAT, mTargetPackageName)
                    && ShareConstants.isZmanShareEnable(mAppContext)
                    && !ShareConstants.isZmanCloudDisable(mAppContext)) {
                Log.d(TAG, "isWeChat");
                parseWeChatIntent();
            } else {
                Log.d(TAG, "no isWeChat");
                startDefaultShare();
            }
        } else {
            Log.w(TAG, "parseIntentParam fail");
            startDefaultShare();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same animation pair on close that onCreate used on open.
        overridePendingTransition(mAnimRes[0], mAnimRes[1]);
    }

    private void initData() {
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            Log.e(TAG, "getExternalCacheDir is null");
            return;
        }
        mCachePath = cacheDir.getAbsolutePath();
        FileUtil.deleteDirFile(new File(mCachePath));
    }

    private boolean checkIntent(Intent intent) {
        if (intent == null) {
            finish();
            return false;
        }
        // The launching intent must carry the real target intent under EXTRA_INTENT; a missing or
        // non-Intent value cancels.
        Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.INTENT");
        if (!(parcelableExtra instanceof Intent)) {
            Log.e(TAG, "RESULT_CANCELED: parse intent failed: " + intent.toString());
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        mTargetIntent = (Intent) parcelableExtra;
        String action = mTargetIntent.getAction();
        // Only SEND and SEND_MULTIPLE are handled; any other action just closes the activity.
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            Log.w(TAG, "RESULT_CANCELED： action= " + action);
            finish();
            return false;
        }
        // The caller package is found by reflection in ShareUtils and must pass isLegalApp,
        // otherwise the activity closes without sharing.
        mSrcPackageName = ShareUtils.reflectGetReferrer(this);
        if (!ShareUtils.isLegalApp(mSrcPackageName)) {
            Log.e(TAG, "RESULT_CANCELED : mSrcPackageName=" + mSrcPackageName);
            finish();
            return false;
        }
        return true;
    }

    private boolean parseIntentParam(Intent intent) {
        // Any exception, such as a null component or null extras, is logged and leaves the fields
        // unset, which makes the result false.
        try {
            mComponentName = intent.getComponent();
            mTargetPackageName = mComponentName.getPackageName();
            Bundle extras = mTargetIntent.getExtras();
            Object obj = extras.get(Intent.EXTRA_STREAM);
            if (obj instanceof Uri) {
                mShareFilePath = FileUtil.uriToFile((Uri)obj, mAppContext).getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseIntentParam Exception: ", e);
        }
        return !TextUtils.isEmpty(mTargetPackageName) && !TextUtils.isEmpty(mShareFilePath);
    }

    private void parseWeChatIntent() {
        // Each check below falls back to startDefaultShare on failure; only a share passing all of
        // them reaches startZmanShare.
        if (ShareConstants.getShareTallDisable(getApplicationContext())) {
            startDefaultShare();
            return;
        }
        // getCurrentUserId returns 0 both for user 0 and when its reflective lookup fails, so only
        // a non-zero id falls back here.
        int currentUserId = getCurrentUserId();
        if (currentUserId != 0) {
            Log.e(TAG, "getCurrentUserId: " + currentUserId);
            startDefaultShare();
            return;
        }
        String action = mTargetIntent.getAction();
        if (!Intent.ACTION_SEND.equals(action)) {
            Log.w(TAG, "RESULT_CANCELED： action= " + action);
            startDefaultShare();
            return;
        }
        String type = mTargetIntent.getType();
        if (type == null || !type.startsWith("image/")) {
            Log.e(TAG, "RESULT_CANCELED: type = " + type);
            startDefaultShare();
            return;
        }
        if (!TextUtils.equals(PACKAGE_WECHAT, mTargetPackageName)) {
            Log.e(TAG, "RESULT_CANCELED packageName= " + mTargetPackageName);
            startDefaultShare();
            return;
        }
        String className = mComponentName.getClassName();
        // Only the two screens named by the class constants are supported, and the one matched
        // decides mShareType.
        if (!CLASS_WECHAT_SHARE_FRIEND.equals(className) && !CLASS_WECHAT_SHARE_TIME_LINE.equals(className)) {
            startDefaultShare();
            return;
        }
        Bundle extras = mTargetIntent.getExtras();
        if (extras == null) {
            Log.e(TAG, "RESULT_CANCELED: extras == null");
            startDefaultShare();
            return;
        }
        mShareType = CLASS_WECHAT_SHARE_FRIEND.equals(className)
                ? ShareSdkHelper.TYPE_SCENE_SESSION : ShareSdkHelper.TYPE_TIMELINE;
        // Paths beginning with data or /data, such as /data/user/0/x.jpg, always use the default
        // share.
        if (mShareFilePath.startsWith("data") || mShareFilePath.startsWith("/data")) {
            Log.e(TAG, "image is data dir");
            startDefaultShare();
            return;
        }
        // Only the .gif and .GIF suffixes match, so a name ending in .Gif is treated as a still
        // image and goes on to the size check.
        if (!(mShareFilePath.endsWith(".gif") || mShareFilePath.endsWith(".GIF"))) {
            long shareSize = new File(mShareFilePath).length();
            if (shareSize < SHARE_MAX_SIZE) {
                startZmanShare();
                return;
            }
            Log.e(TAG, "image size > 10M!");
            startDefaultShare();
            return;
        }
        Log.e(TAG, "is gif file!");
        startDefaultShare();
    }

    private void startDefaultShare() {
        Log.d(TAG, "startDefaultShare : " + mShareFilePath);
        try {
            // With cloud enabled the stream is cleaned and the share counted; with it disabled the
            // stream URIs are only converted to provider URIs.
            if (!ShareConstants.isZmanCloudDisable(mAppContext)) {
                doCleanImageInfo();
                analyticsImageShare();
            } else {
                checkIntentUri();
            }
            // The copy made by genNewIntent carries the rewritten EXTRA_STREAM; this path reports
            // RESULT_CANCELED, unlike RESULT_OK in startZmanShare.
            startActivity(genNewIntent(mTargetIntent));
            setResult(Activity.RESULT_CANCELED);
        } catch (Exception e) {
            Log.e(TAG, "startDefaultShare Exception: ", e);
        }
        // finish runs even after an exception stopped the relaunch, so a failure still closes the
        // activity.
        finish();
    }

    private void analyticsImageShare() {
        // Analytics are sent only when at least one shared file was an image.
        if (mHaveImage) {
            Context context = getApplicationContext();
            boolean isHaveUriList = mUriList != null && !mUriList.isEmpty();
            AnalyticsUtils.sendImageShared(context, mSrcPackageName, mHaveLocationInfo, mHaveCameraInfo, isHaveUriList);
        }
    }

    private Intent genNewIntent(Intent intent) {
        // Only component, action, type, package and extras are copied; the source's data URI, clip
        // data and flags are not carried over.
        Intent targetIntent = new Intent();
        targetIntent.setComponent(intent.getComponent());
        targetIntent.setAction(intent.getAction());
        targetIntent.setType(intent.getType());
        targetIntent.addFlags(Intent.FLAG_IGNORE_EPHEMERAL | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        targetIntent.setPackage(intent.getPackage());
        targetIntent.putExtras(intent.getExtras());
        return targetIntent;
    }

    private void startZmanShare() {
        Log.i(TAG, "startZmanShare : " + mShareFilePath);
        // Cleaning first leaves mShareFilePath on the stripped cache copy when one was made, so
        // that copy is what gets sent.
        doCleanImageInfo();
        ShareSdkHelper shareSdkHelper = new ShareSdkHelper(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        shareSdkHelper.sendImg(mShareType, mShareFilePath);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void doCleanImageInfo() {
        try {
            // getExtras returns a copy of the bundle, so a change reaches genNewIntent only
            // through the putExtra calls on mTargetIntent.
            Bundle extras = mTargetIntent.getExtras();
            if (extras == null) {
                return;
            }
            Object obj = extras.get(Intent.EXTRA_STREAM);
            // A single Uri sets the image and metadata flags from the resolved file; an ArrayList
            // is kept as mUriList for cleanImages.
            if (obj instanceof Uri) {
                File shareFile = FileUtil.uriToFile((Uri)obj,mAppContext);
                if (shareFile != null) {
                    mShareFilePath = shareFile.getAbsolutePath();
                    mHaveImage = ShareUtils.isImage(shareFile);
                    mHaveCameraInfo = ShareUtils.haveCameraInfo(new File(mShareFilePath));
                    mHaveLocationInfo = ShareUtils.haveLocationInfo(new File(mShareFilePath));
                }
            } else if (obj instanceof ArrayList) {
                mUriList = (ArrayList<Uri>) obj;
            }
            if (TextUtils.isEmpty(mShareFilePath) && mUriList == null) {
                Log.w(TAG, "EXTRA_STREAM is null");
                return;
            }
            // If initData found no external cache, mCachePath is null, new File throws, and the
            // catch falls back to checkIntentUri.
            File cacheDir = new File(mCachePath);
            // The cache dir is created, or emptied if it exists, so each share starts with no
            // leftover copies.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            } else {
                FileUtil.deleteDirFile(cacheDir);
            }
            if (mUriList == null) {
                Uri uri = cleanImage(mShareFilePath, null);
                // The stream is replaced only when cleaning returned a Uri; a null keeps the
                // original.
                if (uri != null) {
                    mTargetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    extras.putParcelable(Intent.EXTRA_STREAM, uri);
                }
            } else {
                ArrayList<Uri> uriResult = cleanImages(mUriList);
                // An empty result keeps the original list in the intent.
                if (!uriResult.isEmpty()) {
                    mTargetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriResult);
                    extras.putParcelableArrayList(Intent.EXTRA_STREAM, uriResult);
                } else {
                    Log.e(TAG, "uri result: null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "doCleanImageInfo：Exception:  \n", e);
            // On any failure the stream is at least converted to provider URIs.
            checkIntentUri();
        }
    }

    private void checkIntentUri() {
        try {
            Bundle extras = mTargetIntent.getExtras();
            Object obj = extras.get(Intent.EXTRA_STREAM);
            if (obj instanceof Uri) {
                Uri uri = (Uri)obj;
                // A URI whose text already contains miui.zman.provider is kept; any other is
                // resolved to a file and replaced by a ZmanFileProvider URI that the target
                // package may read.
                if (!uri.toString().contains("miui.zman.provider")) {
                    File shareFile = FileUtil.uriToFile(uri,mAppContext);
                    if (shareFile != null) {
                        mTargetIntent.putExtra(Intent.EXTRA_STREAM,
                                translateToContent(shareFile.getAbsolutePath(), mTargetPackageName));
                    }
                }
            } else if (obj instanceof ArrayList) {
                ArrayList<Uri> list = (ArrayList<Uri>) obj;
                ArrayList<Uri> uriResult = new ArrayList<>();
                // Order is kept: each entry becomes a provider URI, or stays as is when it cannot
                // be resolved to a file or already contains miui.zman.provider.
                for (Uri uri : list) {
                    if (!uri.toString().contains("miui.zman.provider")) {
                        File shareFile = FileUtil.uriToFile(uri, mAppContext);
                        if (shareFile != null) {
                            uriResult.add(translateToContent(shareFile.getAbsolutePath(), mTargetPackageName));
                        } else {
                            uriResult.add(uri);
                        }
                    } else {
                        uriResult.add(uri);
                    }
                    // The extra is set inside the loop with the list built so far, so after the
                    // last entry it holds the full list.
                    if (!uriResult.isEmpty()) {
                        mTargetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriResult);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkIntentUri：Exception:  \n", e);
        }
    }

    private ArrayList<Uri> cleanImages(ArrayList<Uri> arrayList) {
        ArrayList<Uri> uriResult = new ArrayList<>();
        // A null or empty list yields an empty list, which doCleanImageInfo treats as nothing to
        // replace.
        if (arrayList == null || arrayList.size() == 0) {
            return uriResult;
        }
        File flagFile;
        for (Uri uri : arrayList) {
            flagFile = FileUtil.uriToFile(uri,mAppContext);
            // URIs that do not resolve to a file are passed through unchanged.
            if (flagFile == null) {
                uriResult.add(uri);
                continue;
            }
            if (ShareUtils.isImage(flagFile)) {
                mHaveImage = true;
                // Flags are ORed across the list, so one image with location data sets
                // mHaveLocationInfo for the whole share.
                mHaveLocationInfo = mHaveLocationInfo || ShareUtils.haveLocationInfo(flagFile);
                mHaveCameraInfo = mHaveCameraInfo || ShareUtils.haveCameraInfo(flagFile);
            }
            uri = cleanImage(flagFile.getAbsolutePath(), uri);
            if (uri != null) {
                uriResult.add(uri);
            }
        }
        return uriResult;
    }

    private Uri cleanImage(String srcImagePath, Uri srcUri) {
        // With no path, the caller's srcUri comes back unchanged; doCleanImageInfo passes null and
        // so keeps its original stream.
        if (TextUtils.isEmpty(srcImagePath)) {
            Log.w(TAG, "cleanImage srcFile is null");
            return srcUri;
        }
        // Images that need no hiding are shared from their original path through the provider,
        // with no copy.
        if (!ShareUtils.needHideImageInfo(srcImagePath)) {
            return translateToContent(srcImagePath, mTargetPackageName);
        }
        // The copy is named from System.nanoTime plus the extension FileUtil gives, such as
        // mCachePath/123456789.jpg for a jpg source, so several images in one share do not
        // overwrite each other.
        File cacheFile = new File(mCachePath + File.separator
                + System.nanoTime() + "." + FileUtil.getFileExtension(srcImagePath));
        File srcFile = new File(srcImagePath);
        FileUtil.copyFile(srcFile, cacheFile);
        // Location and camera data are removed from the copy as the two settings ask; the source
        // file is not touched.
        ShareUtils.clearImageInfo(cacheFile, ShareConstants.isHideLocationInfoEnable(this),
                ShareConstants.isHideCameraInfoEnable(this));

        // If no copy exists, the raw path comes back as a Uri with no scheme and no read grant.
        if (!cacheFile.exists()) {
            return Uri.parse(srcImagePath);
        }
        Uri destUri = translateToContent(cacheFile.getAbsolutePath(), mTargetPackageName);
        // Recording the copy path makes startZmanShare send the stripped file rather than the
        // original.
        mShareFilePath = cacheFile.getAbsolutePath();
        return destUri;
    }

    public Uri translateToContent(String filePath, String packageName) {
        File file = new File(filePath);
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the provider's configured roots.
        Uri data = FileProvider.getUriForFile(this, ZmanFileProvider.AUTHORITY, file);
        if (!TextUtils.isEmpty(packageName)) {
            // Read access is granted to the target package only; an empty package name gets no
            // grant.
            grantUriPermission(packageName, data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return data;
    }

    protected void onPause() {
        super.onPause();
        // Suppresses the transition animation when the activity is paused.
        overridePendingTransition(0, 0);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public static int getCurrentUserId() {
        try {
            // Looks up miui.securityspace.CrossUserUtils.getCurrentUserId by reflection; any
            // failure, including an absent class, is logged and reported as 0.
            Class clazz = Class.forName("miui.securityspace.CrossUserUtils");
            Method method = clazz.getMethod("getCurrentUserId");
            method.setAccessible(true);
            return (int) method.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentUserId: ", e);
        }
        return 0;
    }
}
