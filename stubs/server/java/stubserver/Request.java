// Part of the stand-in server that replaces the app's backend (which can't be had):
// an incoming request (method, path and query parameters, headers, JSON body, the
// client authenticated by the AccessKey header).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> pathParams;
    public final Map<String, String> query;
    /** Header names lower-cased, first value only. */
    public final Map<String, String> headers;
    public final String rawBody;
    /** The body parsed as JSON, or null when it is empty or not JSON. */
    public final JsonElement body;
    /** The client whose key is in the AccessKey header, or null. */
    public final Store.Client client;

    Request(String method, String path, Map<String, String> pathParams, Map<String, String> query,
            Map<String, String> headers, String rawBody, JsonElement body, Store.Client client) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.headers = headers;
        this.rawBody = rawBody;
        this.body = body;
        this.client = client;
    }

    public String param(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String accessKey() {
        return header("AccessKey");
    }

    /** The authenticated client; 401 when the AccessKey header names no client. */
    public Store.Client requireClient() {
        if (client == null) {
            throw new HttpError(401, "Sesión no válida, vuelva a iniciar sesión.");
        }
        return client;
    }

    /** The body as a JSON object; 400 otherwise. */
    public JsonObject object() {
        if (body == null || !body.isJsonObject()) {
            throw new HttpError(400, "Solicitud inválida.");
        }
        return body.getAsJsonObject();
    }

    /** The body as a JSON array; 400 otherwise. */
    public JsonArray array() {
        if (body == null || !body.isJsonArray()) {
            throw new HttpError(400, "Solicitud inválida.");
        }
        return body.getAsJsonArray();
    }

    /** String member of an object: the first of the given keys present and not null, else "". */
    public static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
        }
        return "";
    }

    /** Array member of an object (first key present), or an empty array. */
    public static JsonArray arr(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    static String firstOf(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
