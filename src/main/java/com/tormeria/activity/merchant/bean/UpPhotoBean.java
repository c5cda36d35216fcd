/*
 * Holds the parsed reply of an image upload as an integer result code plus an UpdateInfo payload,
 * filled by its setters and read back by callers through the getters.
 */
package com.tormeria.activity.merchant.bean;

/**
 * Answer of the image upload; code 1 means the file was stored at data.ossUrl.
 */
public class UpPhotoBean {

    private int code;
    private UpdateInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UpdateInfo getData() {
        return data;
    }

    public void setData(UpdateInfo data) {
        this.data = data;
    }
}
