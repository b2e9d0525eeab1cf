/*
 * A message with six optional string fields (user id, nickname, session id, token, device id,
 * extra), each paired with a presence flag. writeTo passes each present field with its number 1 to
 * 6 to the output, and computeSerializedSize sums com.xiaomi.push.c.g over the same fields.
 * getSerializedSize caches that sum. mergeFrom reads tags from a MessageInput and fills fields
 * through the setters until a zero tag or a declined unknown field.
 */
package unnamed;

import java.io.IOException;

public final class ConfigMessage extends MessageBase {
    /**
     * Each value has a flag set only by its setter, and the has methods return that flag. A field
     * set to an empty string is still written, while an untouched field is skipped.
     */
    public boolean userIdSet = false;
    public String userId = "";
    public boolean nicknameSet = false;
    public String nickname = "";
    public boolean sessionIdSet = false;
    public String sessionId = "";
    public boolean tokenSet = false;
    public String token = "";
    public boolean deviceIdSet = false;
    public String deviceId = "";
    public boolean extraSet = false;
    public String extra = "";
    /**
     * -1 means not yet computed; computeSerializedSize stores its total here.
     */
    public int cachedSize = -1;

    public final String getExtra() {
        return this.extra;
    }

    public final boolean hasExtra() {
        return this.extraSet;
    }

    @Override
    public final int getSerializedSize() {
        // Once computed, the size is reused. The setters leave cachedSize untouched, so it only
        // changes when computeSerializedSize runs again.
        if (this.cachedSize < 0) {
            this.computeSerializedSize();
        }

        return this.cachedSize;
    }

    @Override
    public final void writeTo(com.xiaomi.push.c output) throws IOException {
        // Fields go out in number order 1 to 6, each only when its flag is set.
        if (this.hasUserId()) {
            output.x(1, this.getUserId());
        }

        if (this.hasNickname()) {
            output.x(2, this.getNickname());
        }

        if (this.hasSessionId()) {
            output.x(3, this.getSessionId());
        }

        if (this.hasToken()) {
            output.x(4, this.getToken());
        }

        if (this.hasDeviceId()) {
            output.x(5, this.getDeviceId());
        }

        if (this.hasExtra()) {
            output.x(6, this.getExtra());
        }

    }

    @Override
    public final int computeSerializedSize() {
        // Covers exactly the fields writeTo emits, with the same numbers, so the two stay in step;
        // with no field set the result is 0.
        int size = 0;
        if (this.hasUserId()) {
            size += com.xiaomi.push.c.g(1, this.getUserId());
        }

        if (this.hasNickname()) {
            size += com.xiaomi.push.c.g(2, this.getNickname());
        }

        if (this.hasSessionId()) {
            size += com.xiaomi.push.c.g(3, this.getSessionId());
        }

        if (this.hasToken()) {
            size += com.xiaomi.push.c.g(4, this.getToken());
        }

        if (this.hasDeviceId()) {
            size += com.xiaomi.push.c.g(5, this.getDeviceId());
        }

        if (this.hasExtra()) {
            size += com.xiaomi.push.c.g(6, this.getExtra());
        }

        this.cachedSize = size;
        return size;
    }

    @Override
    public final ConfigMessage mergeFrom(MessageInput input) {
        while (true) {
            int tag = input.readTag();
            // Each tag is (field number << 3) | 2, a length-delimited string field.
            switch (tag) {
                case 0:
                    return this;
                // Example: field 3 gives (3 << 3) | 2 = 26, the session id. A field seen twice
                // keeps its last value because the setter overwrites it.
                case 10:
                    this.setUserId(input.readString());
                    break;
                case 18:
                    this.setNickname(input.readString());
                    break;
                case 26:
                    this.setSessionId(input.readString());
                    break;
                case 34:
                    this.setToken(input.readString());
                    break;
                case 42:
                    this.setDeviceId(input.readString());
                    break;
                case 50:
                    this.setExtra(input.readString());
                    break;
                default:
                    // Unrecognised tags go to the base class; a false return ends parsing with the
                    // fields read so far.
                    if (!this.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Setters mark the field present and return this for chaining.
     */
    public final ConfigMessage setUserId(String value) {
        this.userIdSet = true;
        this.userId = value;
        return this;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final boolean hasUserId() {
        return this.userIdSet;
    }

    public final ConfigMessage setNickname(String value) {
        this.nicknameSet = true;
        this.nickname = value;
        return this;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final boolean hasNickname() {
        return this.nicknameSet;
    }

    public final ConfigMessage setSessionId(String value) {
        this.sessionIdSet = true;
        this.sessionId = value;
        return this;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final boolean hasSessionId() {
        return this.sessionIdSet;
    }

    public final ConfigMessage setToken(String value) {
        this.tokenSet = true;
        this.token = value;
        return this;
    }

    public final String getToken() {
        return this.token;
    }

    public final boolean hasToken() {
        return this.tokenSet;
    }

    public final ConfigMessage setDeviceId(String value) {
        this.deviceIdSet = true;
        this.deviceId = value;
        return this;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final boolean hasDeviceId() {
        return this.deviceIdSet;
    }

    public final ConfigMessage setExtra(String value) {
        this.extraSet = true;
        this.extra = value;
        return this;
    }
}
