/*
 * Stand-in for the app's server, which can't be had here (see StandInServer): one endpoint of it,
 * the handler of one API method name of AppCBSApi, with the decoded request it works on.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers one API method. It returns the reply's data (null for none) for a success (code 200), or
 * throws {@link Fail} for any other reply.
 */
@FunctionalInterface
public interface Endpoint {

    /** code of a business failure (wrong password, bad SMS code...): the screens show its msg. */
    int FAILED = 1001;
    /** code of a request whose sign does not match its c and b. */
    int BAD_SIGN = 1002;
    /** code of a method that the stand-in does not answer yet. */
    int NOT_FOUND = 404;
    /** code of a call without a valid session: the app goes to its login screen (forced offline). */
    int SHOT_OFF = 400;

    JsonElement handle(Call call);

    /** A reply other than success. */
    final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Fail fail(String msg) {
        return new Fail(FAILED, msg);
    }

    /** One decoded request: the method called, its c (client, session) and b (business parameters). */
    final class Call {
        public final String method;
        public final String path;
        public final JsonObject c;
        public final JsonObject b;
        public final Store store;
        /** The msg of the success reply: the handler sets the sentence the server gives for its action. */
        public String msg = AccountEndpoints.MSG_OK;

        Call(String method, String path, JsonObject c, JsonObject b, Store store) {
            this.method = method;
            this.path = path;
            this.c = c;
            this.b = b;
            this.store = store;
        }

        /** A business parameter, "" when absent. */
        public String param(String name) {
            return Store.str(b, name);
        }

        /** The session token that c carries, "" when none. */
        public String token() {
            return Store.str(c, "token");
        }

        /** The user whose session c carries (token and uid), or null. */
        public JsonObject user() {
            JsonObject user = store.userByToken(token());
            if (user == null) {
                return null;
            }
            String uid = Store.str(c, "uid");
            if (!uid.isEmpty() && !uid.equals(Store.str(user, "uid"))) {
                return null;
            }
            return user;
        }

        /** The session's user; a call without a valid session is answered 400 (forced offline). */
        public JsonObject requireUser() {
            JsonObject user = user();
            if (user == null) {
                throw new Fail(SHOT_OFF, Store.MSG_SESSION_INVALID);
            }
            return user;
        }
    }
}
