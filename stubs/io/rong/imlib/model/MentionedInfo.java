// Stand-in for the io.rong IM SDK (IMLib), which no registry serves: who a message mentions (@all or a
// list of user ids) and the text shown for the mention.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo implements Parcelable {
    public enum MentionedType {
        NONE, ALL, PART
    }

    private MentionedType type = MentionedType.NONE;
    private List<String> userIdList = new ArrayList<>();
    private String mentionedContent;

    public MentionedInfo() {
    }

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type == null ? MentionedType.NONE : type;
        if (userIdList != null) {
            this.userIdList = new ArrayList<>(userIdList);
        }
        this.mentionedContent = mentionedContent;
    }

    protected MentionedInfo(Parcel in) {
        type = MentionedType.values()[in.readInt()];
        userIdList = new ArrayList<>();
        in.readStringList(userIdList);
        mentionedContent = in.readString();
    }

    public MentionedType getType() {
        return type;
    }

    public void setType(MentionedType type) {
        this.type = type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public void setMentionedUserIdList(List<String> list) {
        this.userIdList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    public void setMentionedContent(String content) {
        this.mentionedContent = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeStringList(userIdList);
        dest.writeString(mentionedContent);
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel source) {
            return new MentionedInfo(source);
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
