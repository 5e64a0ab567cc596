// Stand-in for the chat app's SDK (no registry here serves it): the message that carries the image.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXImageObject mediaObject;
}
