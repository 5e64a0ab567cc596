// Stand-in for the chat app's SDK (no registry here serves it): hands each request to the chat app by an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Unlike the real SDK, the appId given to createWXAPI is ignored, registerApp only checks that its
 * id is non-empty, and support means the chat app resolves an image ACTION_SEND intent, which
 * sendReq starts.
 */
public class WXAPIFactory {
    private static final String PACKAGE_CHAT_APP = "com.tencent.mm";
    private static final String EXTRA_IMAGE_PATH = "image_path";
    private static final String EXTRA_SCENE = "scene";
    private static final String EXTRA_TRANSACTION = "transaction";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return !TextUtils.isEmpty(id);
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (req.message == null || req.message.mediaObject == null) {
                    return false;
                }
                Intent intent = shareIntent()
                        .putExtra(EXTRA_IMAGE_PATH, req.message.mediaObject.imagePath)
                        .putExtra(EXTRA_SCENE, req.scene)
                        .putExtra(EXTRA_TRANSACTION, req.transaction)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(PACKAGE_CHAT_APP, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return context.getPackageManager().resolveActivity(shareIntent(), 0) != null;
            }
        };
    }

    private static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setPackage(PACKAGE_CHAT_APP).setType("image/*");
    }
}
