/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): its data, kept in
 * memory and seeded from standin/seed.json on the class path (stubs/standin/seed.json).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data: the seed's JSON (users, invite codes, settings of the app...), changed in place
 * by the endpoints, plus the sessions and the SMS codes issued. Callers hold the store's lock
 * (StandInServer runs each endpoint under it).
 *
 * A user is {"uid", "password", "profile": {the UserStatusInfo / UserInfo fields, mobile among
 * them}, "settings": {"app", "mobile", "wx"}}.
 */
public final class Store {
    public static final String SEED = "seed.json";
    public static final String MSG_SESSION_INVALID = "登录状态已失效，请重新登录";

    private final JsonObject data;
    /** token -> uid; one session per user, a new login ends the one before. */
    private final Map<String, String> sessions = new HashMap<>();
    /** phone -> the last SMS code issued to it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** The uploaded files (FileEndpoints): key, a path like "folder/name.jpg" -> its bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JsonObject data) {
        this.data = data;
    }

    /** A store holding the seed's data afresh. */
    public static Store seeded() {
        InputStream in = Store.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException("standin/" + SEED + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("standin/" + SEED, e);
        }
    }

    /** A top-level entry of the data ("users", "invite_codes", "app_constants"...), live, or null. */
    public JsonElement get(String key) {
        return data.get(key);
    }

    public JsonObject object(String key) {
        return obj(data, key);
    }

    public JsonArray array(String key) {
        return arr(data, key);
    }

    /** The object under name in parent, added empty when it is not one. */
    static JsonObject obj(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            parent.add(name, e);
        }
        return e.getAsJsonObject();
    }

    /** The array under name in parent, added empty when it is not one. */
    static JsonArray arr(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            parent.add(name, e);
        }
        return e.getAsJsonArray();
    }

    // ---- users

    public JsonArray users() {
        return array("users");
    }

    public static JsonObject profile(JsonObject user) {
        return obj(user, "profile");
    }

    public static String phone(JsonObject user) {
        return str(profile(user), "mobile");
    }

    public JsonObject userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (JsonElement e : users()) {
            if (phone.equals(phone(e.getAsJsonObject()))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject userByUid(String uid) {
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        for (JsonElement e : users()) {
            if (uid.equals(str(e.getAsJsonObject(), "uid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Adds a user with the phone and password (may be ""), its profile made of the seed's
     * "new_doctor" profile, then the given fields; it gets the next uid and doctor_id.
     */
    public JsonObject addUser(String phone, String password, JsonObject profileFields) {
        long uid = 0;
        long doctorId = 0;
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            uid = Math.max(uid, parseLong(str(u, "uid")));
            doctorId = Math.max(doctorId, parseLong(str(profile(u), "doctor_id")));
        }
        JsonObject profile = object("new_doctor").deepCopy();
        if (profileFields != null) {
            for (Map.Entry<String, JsonElement> f : profileFields.entrySet()) {
                profile.add(f.getKey(), f.getValue().deepCopy());
            }
        }
        profile.addProperty("mobile", phone);
        profile.addProperty("doctor_id", String.valueOf(doctorId + 1));
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(uid + 1));
        user.addProperty("password", password == null ? "" : password);
        user.add("profile", profile);
        JsonObject settings = new JsonObject();
        settings.addProperty("app", "1");
        settings.addProperty("mobile", "1");
        settings.addProperty("wx", "0");
        user.add("settings", settings);
        users().add(user);
        return user;
    }

    // ---- sessions

    /** Starts a session of the user, ending its earlier one; returns its token. */
    public String startSession(JsonObject user) {
        String uid = str(user, "uid");
        Iterator<Map.Entry<String, String>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(uid)) {
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    public JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return userByUid(sessions.get(token));
    }

    // ---- SMS codes

    /** Issues a new 4-digit code to the phone, replacing the one before. */
    public String issueSmsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return code;
    }

    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Whether the code is the last one issued to the phone (and not used up). */
    public boolean isSmsCode(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /** Uses up the phone's code: an action it allowed is done. */
    public void useSmsCode(String phone) {
        smsCodes.remove(phone);
    }

    // ---- JSON helpers

    /** A member as a string, "" when absent or null. */
    public static String str(JsonObject o, String name) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
