// Stand-in for the io.rong IM SDK (message types), which no registry serves: an image body. The stand-in
// keeps sent images on this machine (the local copy is also the image's URL).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MediaMessageContent {

    public ImageMessage() {
    }

    public static ImageMessage obtain(Uri localUri, Uri remoteUri) {
        ImageMessage m = new ImageMessage();
        m.setLocalPath(localUri);
        m.setMediaUrl(remoteUri);
        return m;
    }

    public ImageMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            String url = json.optString("imageUri", "");
            if (!url.isEmpty()) setMediaUrl(Uri.parse(url));
            String local = json.optString("localPath", "");
            if (!local.isEmpty()) setLocalPath(Uri.parse(local));
            if (json.has("extra")) setExtra(json.optString("extra"));
            if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (JSONException ignored) {
        }
    }

    protected ImageMessage(Parcel in) {
        String local = ParcelUtils.readFromParcel(in);
        String url = ParcelUtils.readFromParcel(in);
        setExtra(ParcelUtils.readFromParcel(in));
        if (local != null) setLocalPath(Uri.parse(local));
        if (url != null) setMediaUrl(Uri.parse(url));
    }

    /** The image to show: the local copy when there is one, else the URL. */
    public Uri getImageUri() {
        return getLocalPath() != null ? getLocalPath() : getMediaUrl();
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (getMediaUrl() != null) json.put("imageUri", getMediaUrl().toString());
            if (getLocalPath() != null) json.put("localPath", getLocalPath().toString());
            if (getExtra() != null) json.put("extra", getExtra());
            if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
        } catch (JSONException ignored) {
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getLocalPath() == null ? null : getLocalPath().toString());
        ParcelUtils.writeToParcel(dest, getMediaUrl() == null ? null : getMediaUrl().toString());
        ParcelUtils.writeToParcel(dest, getExtra());
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
