package com.tormeria.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice message (/api/notify/queryById).
 */
public class PushMsgInfo implements Parcelable {
    public String title;
    public String description;
    public String serverMsgId;

    public PushMsgInfo() {
    }

    protected PushMsgInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        serverMsgId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(serverMsgId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMsgInfo> CREATOR = new Creator<PushMsgInfo>() {
        @Override
        public PushMsgInfo createFromParcel(Parcel in) {
            return new PushMsgInfo(in);
        }

        @Override
        public PushMsgInfo[] newArray(int size) {
            return new PushMsgInfo[size];
        }
    };
}
