// Part of the stand-in server that replaces the app's backend (which can't be had):
// a response (status, optional JSON body, extra headers).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    public final int status;
    public final JsonElement body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    public static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, body);
    }

    /** A status with no body at all (e.g. 204). */
    public static Reply empty(int status) {
        return new Reply(status, null);
    }

    /** {"Message": message} with the given status. */
    public static Reply message(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        return new Reply(status, o);
    }

    /** The envelope {"Message":..., "Value":{name: content}}. */
    public static JsonObject value(String message, String name, JsonElement content) {
        JsonObject value = new JsonObject();
        value.add(name, content);
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        o.add("Value", value);
        return o;
    }

    /** The envelope {"responseCode", "reponseMsg", "responseMsg", "data"} (both message spellings). */
    public static JsonObject data(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("reponseMsg", message);
        o.addProperty("responseMsg", message);
        o.add("data", data);
        return o;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
