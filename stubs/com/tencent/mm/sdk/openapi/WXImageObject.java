// Stand-in for the chat app's SDK (no registry here serves it): an image given by its file path.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imagePath;
}
