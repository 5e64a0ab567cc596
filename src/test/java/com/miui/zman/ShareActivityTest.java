/*
 * Covers ShareActivity, which receives the real share intent in EXTRA_INTENT and accepts it only
 * from known callers, judged by the referrer. For each image, the settings decide what is
 * stripped. The activity then starts the target with a cleaned cache copy and a read grant,
 * broadcasts SHARED to the security center and finishes. The tests also cover several images at
 * once, a file uri found through MediaStore, the cloud switch that only rewrites the uri, refused
 * starts, and direct sending to the chat app with its fallbacks.
 */
package com.miui.zman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.exifinterface.media.ExifInterface;

import com.miui.zman.sharesdk.ShareConstants;
import com.miui.zman.sharesdk.ShareSdkHelper;
import com.miui.zman.ui.ShareActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * GALLERY and "android" are callers the activity accepts, TARGET is a placeholder composer
     * component, and CHAT is the package whose share screens trigger direct sending.
     */
    private static final String GALLERY = "com.miui.gallery";
    private static final ComponentName TARGET = new ComponentName("com.example.mail", "com.example.mail.Compose");
    private static final String CHAT = "com.tencent.mm";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestImages.forgetFileProviderRoots();
    }

    /**
     * Builds a file-explorer uri relative to external storage, where TestImages writes its files.
     */
    private static Uri explorerUri(String relativePath) {
        return Uri.parse("content://com.android.fileexplorer.myprovider/external_files/" + relativePath);
    }

    private static Intent send(ComponentName target, String type, Uri stream) {
        return new Intent(Intent.ACTION_SEND).setComponent(target).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
    }

    /**
     * A null target leaves EXTRA_INTENT out. Only create() runs, so every outcome checked here,
     * whether forwarding, broadcasting or finishing, happens in onCreate.
     */
    private ShareActivity share(Intent target, String caller) throws Exception {
        Intent start = new Intent(app, ShareActivity.class);
        if (target != null) {
            start.putExtra(Intent.EXTRA_INTENT, target);
        }
        return TestImages.startedBy(Robolectric.buildActivity(ShareActivity.class, start), caller).create().get();
    }

    @Test
    public void shareForwardsACleanedCopyAndTellsTheSecurityCenter() throws Exception {
        File photo = TestImages.jpeg("DCIM/a.jpg", true, true);

        ShareActivity activity = share(send(TARGET, "image/jpeg", explorerUri("DCIM/a.jpg")), GALLERY);

        // The forwarded intent keeps the original component and carries a read grant. Its stream
        // now points into the app's own provider under /cache/.
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(TARGET, forwarded.getComponent());
        assertTrue((forwarded.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = forwarded.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.miui.zman.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().startsWith("/cache/"));
        ExifInterface cleaned = TestImages.exif(uri);
        TestImages.assertLocationCleared(cleaned);
        assertEquals("--", cleaned.getAttribute(ExifInterface.TAG_MAKE));
        // The source still has its make, so only the copy lost its tags.
        assertEquals("Acme", TestImages.exif(photo).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(activity.isFinishing());

        // The first broadcast targets the security center package and carries the calling package
        // and whether the image had a location.
        Intent shared = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.miui.zman.intent.action.SHARED", shared.getAction());
        assertEquals("com.miui.securitycenter", shared.getPackage());
        assertEquals(GALLERY, shared.getStringExtra("param_src_packagename"));
        assertTrue(shared.getBooleanExtra("param_image_have_location", false));
    }

    @Test
    public void shareClearsOnlyWhatTheSettingsSay() throws Exception {
        TestImages.jpeg("DCIM/b.jpg", true, true);
        // With location hiding off, the copy keeps its latitude: 31/1,14/1 gives 31 + 14/60 ≈
        // 31.233. The camera make is still replaced with "--".
        ShareConstants.setHideLocationInfoEnable(app, 0);

        share(send(TARGET, "image/jpeg", explorerUri("DCIM/b.jpg")), "android");

        Uri uri = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        ExifInterface cleaned = TestImages.exif(uri);
        assertEquals(31.233, cleaned.getLatLong()[0], 0.01);
        assertEquals("--", cleaned.getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void shareOfSeveralImagesCleansEach() throws Exception {
        TestImages.jpeg("DCIM/c.jpg", true, false);
        TestImages.jpeg("DCIM/d.jpg", false, true);
        // c has only a location and d has only camera tags; each is cleaned of what it carries,
        // and the broadcast marks the share as multi-image.
        Intent target = new Intent(Intent.ACTION_SEND_MULTIPLE).setComponent(TARGET).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(explorerUri("DCIM/c.jpg"), explorerUri("DCIM/d.jpg"))));

        share(target, "com.android.fileexplorer");

        ArrayList<Uri> uris = shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        TestImages.assertLocationCleared(TestImages.exif(uris.get(0)));
        assertEquals("--", TestImages.exif(uris.get(1)).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra("is_multi_image", false));
    }

    @Test
    public void shareOfAFileUriThatTheMediaStoreIndexedIsCleaned() throws Exception {
        File photo = TestImages.jpeg("DCIM/j.jpg", true, true);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {7, args[0]});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        share(send(TARGET, "image/jpeg", Uri.fromFile(photo)), GALLERY);

        Uri uri = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.miui.zman.fileProvider", uri.getAuthority());
        TestImages.assertLocationCleared(TestImages.exif(uri));
    }

    @Test
    public void cloudSwitchOffOnlyTranslatesTheUri() throws Exception {
        File photo = TestImages.jpeg("DCIM/e.jpg", true, true);
        // With the cloud switch on, the explorer uri is only rewritten to the app's external root.
        // The image keeps its tags, nothing is broadcast and the file stays intact.
        Settings.Secure.putInt(app.getContentResolver(), "zman_cloud_disable", 1);

        share(send(TARGET, "image/jpeg", explorerUri("DCIM/e.jpg")), GALLERY);

        Uri uri = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.miui.zman.fileProvider/external/DCIM/e.jpg", uri.toString());
        assertEquals("Acme", TestImages.exif(uri).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNotEquals(0, photo.length());
    }

    @Test
    public void shareIsRefusedWithoutATargetForAnotherActionOrCaller() throws Exception {
        TestImages.jpeg("DCIM/f.jpg", true, true);

        // No target gives RESULT_CANCELED. An ACTION_VIEW target or an unknown caller also just
        // finishes, and none of the three starts any activity.
        ShareActivity noTarget = share(null, GALLERY);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noTarget).getResultCode());
        assertTrue(noTarget.isFinishing());

        Intent view = new Intent(Intent.ACTION_VIEW).setComponent(TARGET).putExtra(Intent.EXTRA_STREAM, explorerUri("DCIM/f.jpg"));
        assertTrue(share(view, GALLERY).isFinishing());
        assertTrue(share(send(TARGET, "image/jpeg", explorerUri("DCIM/f.jpg")), "com.example.spy").isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void directShareSendsTheCleanedImageToTheChatApp() throws Exception {
        TestImages.jpeg("DCIM/g.jpg", true, true);
        // Sending to the chat app's timeline screen returns RESULT_OK. It starts an intent for the
        // chat package with the timeline scene and the path of a cleaned copy in the external
        // cache dir.
        ComponentName timeline = new ComponentName(CHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI");

        ShareActivity activity = share(send(timeline, "image/jpeg", explorerUri("DCIM/g.jpg")), GALLERY);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent toChat = shadowOf(app).getNextStartedActivity();
        assertEquals(CHAT, toChat.getPackage());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toChat.getIntExtra("scene", -1));
        File sent = new File(toChat.getStringExtra("image_path"));
        assertEquals(app.getExternalCacheDir().getCanonicalPath(), sent.getParentFile().getCanonicalPath());
        TestImages.assertLocationCleared(TestImages.exif(sent));
    }

    @Test
    public void directShareFallsBackToTheDefaultShare() throws Exception {
        TestImages.jpeg("DCIM/h.gif", true, true);
        TestImages.jpeg("DCIM/i.jpg", true, true);
        ComponentName chat = new ComponentName(CHAT, "com.tencent.mm.ui.tools.ShareImgUI");

        // An image/gif type is not sent directly: the chat component is started as given.
        share(send(chat, "image/gif", explorerUri("DCIM/h.gif")), GALLERY);
        assertEquals(chat, shadowOf(app).getNextStartedActivity().getComponent());

        // Direct sending also falls back when sharing is switched off, and when tell-disable is
        // set; in that last case, the broadcast is still sent.
        ShareConstants.setZmanShareEnable(app, 0);
        share(send(chat, "image/jpeg", explorerUri("DCIM/i.jpg")), GALLERY);
        assertEquals(chat, shadowOf(app).getNextStartedActivity().getComponent());

        ShareConstants.setZmanShareEnable(app, 1);
        Settings.Secure.putInt(app.getContentResolver(), "zman_share_tell_disable", 1);
        share(send(chat, "image/jpeg", explorerUri("DCIM/i.jpg")), GALLERY);
        assertEquals(chat, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void chatAppIsAvailableOnceInstalledToTakeImages() throws Exception {
        ShareSdkHelper helper = new ShareSdkHelper(app, "YOUR_WECHAT_APP_ID");
        assertFalse(helper.isAvailable());

        ComponentName shareUi = new ComponentName(CHAT, "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shareUi);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shareUi, filter);
        assertTrue(helper.isAvailable());
    }
}
