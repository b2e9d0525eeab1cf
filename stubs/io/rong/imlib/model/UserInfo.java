// Stand-in for the io.rong IM SDK (IMLib), which no registry serves: a user's id, display name and portrait.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private String id;
    private String name;
    // Kept as text so the object stays plain data (it is logged as JSON by the app).
    private String portrait;
    private String extra;

    public UserInfo(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portrait = portraitUri == null ? null : portraitUri.toString();
    }

    protected UserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        portrait = in.readString();
        extra = in.readString();
    }

    public String getUserId() {
        return id;
    }

    public void setUserId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portrait == null || portrait.isEmpty() ? null : Uri.parse(portrait);
    }

    public void setPortraitUri(Uri uri) {
        this.portrait = uri == null ? null : uri.toString();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(portrait);
        dest.writeString(extra);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UserInfo{" + id + ", " + name + "}";
    }
}
