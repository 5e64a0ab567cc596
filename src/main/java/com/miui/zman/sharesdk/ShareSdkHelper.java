/*
 * Wraps the WeChat open SDK to send one local image either to a chat session or to the timeline.
 * The constructor creates the API handle from the application context and registers the given app
 * id. sendImg and isAvailable both use that handle afterwards. A failed registration is only
 * logged, and the handle is still kept and used.
 */
package com.miui.zman.sharesdk;

import android.content.Context;
import android.util.Log;

import com.miui.zman.base.App;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class ShareSdkHelper {

    public final static int TYPE_SCENE_SESSION = 1;
    public final static int TYPE_TIMELINE = 2;
    private IWXAPI mWechatShareAPI = null;

    public ShareSdkHelper(Context context, String id) {
        mWechatShareAPI = WXAPIFactory.createWXAPI(context.getApplicationContext(), id);
        if (!mWechatShareAPI.registerApp(id)) {
            Log.e(App.TAG, "mWechatShareAPI register failed");
        }
    }

    public void sendImg(int type, String imageUri) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imageUri;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Any type other than the two constants returns without sending anything.
        switch (type) {
            case TYPE_SCENE_SESSION:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case TYPE_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                return;
        }
        mWechatShareAPI.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // The transaction id is the type plus current millis, e.g. "img" and 12345 give
        // "img12345"; a null type gives the millis alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean isAvailable() {
        // True only when WeChat is installed and also reports API support.
        return (mWechatShareAPI.isWXAppInstalled() && mWechatShareAPI.isWXAppSupportAPI());
    }
}
