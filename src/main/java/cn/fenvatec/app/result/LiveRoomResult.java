/*
 * Exposes live-room details from a nested RoomInfo, reached through Data, with getters that
 * substitute defaults when either level is missing. String getters fall back to empty strings, the
 * start time falls back to 0, and the state falls back to "1".
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class LiveRoomResult extends YLResult {
    private Data data;

    public LiveRoomResult() {
    }

    public String getPublishUrl() {
        return data == null || data.roomInfo == null ? "" : data.roomInfo.publish_path;
    }

    public String getRoomId() {
        return data == null || data.roomInfo == null ? "" : data.roomInfo.room_num;
    }

    public String getRoomName() {
        return data == null || data.roomInfo == null ? "" : data.roomInfo.live_name;
    }

    public long getStartTime() {
        return data == null || data.roomInfo == null ? 0 : data.roomInfo.start_time;
    }

    /**
     * The fallback is "1" rather than empty, so a missing room reports that status value instead
     * of a blank; a present room with a null status still returns null.
     */
    public String getState() {
        return data == null || data.roomInfo == null ? "1" : data.roomInfo.status;
    }

    public String getStreamName() {
        return data == null || data.roomInfo == null ? "" : data.roomInfo.stream_name;
    }

    public static class Data {
        private RoomInfo roomInfo;

        private Data() {
        }
    }

    public static class RoomInfo {
        private String id;
        private String live_name;
        private String publish_path;
        private String room_num;
        private String status;
        private String stream_name;
        private long start_time;

        private RoomInfo() {
        }
    }
}
