// Stand-in for a WeChat message: title, description and the shared object.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public Object mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The bitmap is dropped, whereas the SDK's version compresses it into the message's thumbData.
     */
    public void setThumbImage(Bitmap thumb) {
    }
}
