// Part of the stand-in server that replaces the app's backend (which can't be had):
// device tokens, poster message statuses, profile edits, and a stand-in for the call-centre
// voice service. No push is sent and no call is placed.
//   POST api/devices            {"Token","Platform"} stores the push token
//   POST api/messages/status    {"MessageId","Status":"read"|"linked"|"dismissed"}
//   POST api/profile            {"Email","BirthDate","UrlPhoto"} -> SaveProfileResponse
//   GET  api/callcenter/token   a voice token, only when the client's CallCenterEnabled is on
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Extra.o;

public class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Device {
        public String clientId;
        public String token;
        String platform;
        LocalDateTime saved;
    }

    /** Status of one poster message for one client (times of each event, null = not yet). */
    public static final class PosterStatus {
        public LocalDateTime read;
        public LocalDateTime linked;
        public LocalDateTime dismissed;
    }

    public static final class State {
        public final List<Device> devices = new ArrayList<>();
        /** client id -> message id -> status */
        public final Map<String, Map<String, PosterStatus>> posters = new HashMap<>();
    }

    static void register(StubServer s, Store store) {
        s.route("POST", "api/devices", req -> device(store, req));
        s.route("POST", "api/messages/status", req -> poster(store, req));
        s.route("POST", "api/profile", req -> profile(store, req));
        s.route("GET", "api/callcenter/token", req -> voiceToken(store, req));
    }

    public static State state(Store store) {
        return Extra.state(store, "account", State::new);
    }

    private static Reply device(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject b = req.object();
        String token = Request.str(b, "Token", "token", "FcmToken").trim();
        if (token.isEmpty()) throw new HttpError(400, "Falta el token del dispositivo.");
        String platform = Request.str(b, "Platform", "platform");
        State st = state(store);
        Device d = null;
        for (Device x : st.devices) if (x.token.equals(token)) d = x;
        if (d == null) {
            d = new Device();
            d.token = token;
            st.devices.add(d);
        }
        d.clientId = c.id;
        d.platform = platform.isEmpty() ? "android" : platform;
        d.saved = store.now();
        int count = 0;
        for (Device x : st.devices) if (x.clientId.equals(c.id)) count++;
        return Reply.ok(Reply.value("Dispositivo registrado", "Device",
                o("Token", d.token, "Platform", d.platform, "Devices", count)));
    }

    private static Reply poster(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject b = req.object();
        String id = Request.str(b, "MessageId", "messageId", "messageid").trim();
        String status = Request.str(b, "Status", "status").trim().toLowerCase();
        if (id.isEmpty()) throw new HttpError(400, "Falta el identificador del mensaje.");
        PosterStatus p = state(store).posters.computeIfAbsent(c.id, k -> new LinkedHashMap<>())
                .computeIfAbsent(id, k -> new PosterStatus());
        LocalDateTime now = store.now();
        switch (status) {
            case "read":
                if (p.read == null) p.read = now;
                break;
            case "linked":
                if (p.linked == null) p.linked = now;
                if (p.read == null) p.read = now;
                break;
            case "dismissed":
                if (p.dismissed == null) p.dismissed = now;
                break;
            default:
                throw new HttpError(400, "Estado de mensaje no válido: " + status);
        }
        return Reply.ok(Reply.value("Estado registrado", "MessageStatus", o("MessageId", id,
                "Read", p.read != null, "Linked", p.linked != null, "Dismissed", p.dismissed != null)));
    }

    private static Reply profile(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject b = req.object();
        String email = b.has("Email") && !b.get("Email").isJsonNull() ? b.get("Email").getAsString().trim() : null;
        String birth = b.has("BirthDate") && !b.get("BirthDate").isJsonNull() ? b.get("BirthDate").getAsString().trim() : null;
        String photo = b.has("UrlPhoto") && !b.get("UrlPhoto").isJsonNull() ? b.get("UrlPhoto").getAsString().trim() : null;
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.ok(Reply.data("01", "El correo electrónico no es válido.", null));
        }
        if (birth != null && !birth.isEmpty()) {
            try {
                LocalDate d = LocalDate.parse(birth.length() > 10 ? birth.substring(0, 10) : birth);
                if (!d.isBefore(store.today())) {
                    return Reply.ok(Reply.data("01", "La fecha de nacimiento no es válida.", null));
                }
                birth = d.toString();
            } catch (DateTimeParseException e) {
                return Reply.ok(Reply.data("01", "La fecha de nacimiento debe tener el formato aaaa-mm-dd.", null));
            }
        }
        if (email != null) c.email = email;
        if (birth != null) c.birthDate = birth;
        if (photo != null) c.urlPhoto = photo;
        return Reply.ok(Reply.data("00", "Perfil actualizado",
                o("Email", c.email, "BirthDate", c.birthDate, "UrlPhoto", c.urlPhoto)));
    }

    private static Reply voiceToken(Store store, Request req) {
        Store.Client c = req.requireClient();
        if (!c.callCenterEnabled) {
            return Reply.ok(Reply.data("01", "No tiene activada la línea de atención para su usuario", null));
        }
        StringBuilder t = new StringBuilder("vt_");
        for (int i = 0; i < 40; i++) t.append(Character.forDigit(RANDOM.nextInt(16), 16));
        String token = t.toString();
        JsonObject cfg = Extra.obj(store, "CallCenter");
        LocalDateTime expires = store.now().plusMinutes(Store.i(cfg, "TokenMinutes", 60));
        c.twilioAccessToken = token;
        String url = !c.twilioUrl.isEmpty() ? c.twilioUrl : Store.s(cfg, "Url", "");
        if (url.isEmpty() && req.header("Host") != null) url = "http://" + req.header("Host") + "/api/callcenter";
        return Reply.ok(Reply.data("00", "", o("Token", token, "Url", url,
                "Identity", "cliente-" + c.id, "Expires", expires.format(Store.WIRE))));
    }
}
