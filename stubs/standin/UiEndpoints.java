/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): the endpoints of the
 * start-up dialogs MainActivity's PopupFlowHelper asks for after the server's own pop-ups.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Each answer is the signed-in user's own entry under "popup_flow" in their record, or else the
 * seed's "popup_flow" entry (which shows nothing): the doctor authentication supplement
 * (authen lists what is missing, windows_type picks the dialog), the video authentication tip
 * (is_pop "1" shows title and content), the score (mark 0 shows nothing) and the answer red
 * packet (win_type).
 */
public final class UiEndpoints {
    private UiEndpoints() {
    }

    static void register(Map<String, Endpoint> table) {
        table.put("getDoctorAuthSupplementInfo", call -> {
            JsonObject data = entry(call, "auth_supplement");
            if (!data.has("name")) {
                data.addProperty("name", Store.str(Store.profile(call.requireUser()), "name"));
            }
            return data;
        });
        table.put("getVideoAuthTip", call -> entry(call, "video_auth_tip"));
        table.put("getScoreMessage", call -> entry(call, "score"));
        table.put("getRedPacketInfos", call -> entry(call, "red_packet"));
    }

    static JsonObject entry(Endpoint.Call call, String name) {
        JsonObject user = call.requireUser();
        JsonElement own = user.has("popup_flow") ? user.getAsJsonObject("popup_flow").get(name) : null;
        JsonElement value = own != null ? own : call.store.object("popup_flow").get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }
}
