// Part of the stand-in server that replaces the app's backend (which can't be had):
// satisfaction surveys (the survey, the pending one and whether one is relevant). Questions,
// staff and who served which appointment are in seed-extra.json ("Surveys",
// "AppointmentSurvey", "Employees", "BranchStaff", "AppointmentStaff").
// The pending survey is the one for the client's last attended appointment not yet answered.
//   GET  api/surveys?filterType=   bare {"questions":[...]} with the employee who served
//   GET  api/surveys/pending       {"data":[{"LastSurveyAnswered":bool}]}
//   GET  api/surveys/relevant      {"data":[{"IsRelevantSurvey":bool,"ReasonMessage":str}]}
//   POST api/forms/feedback        stores answers, clears the pending survey, bare {"FollowUpUrl":str}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Extra.o;

public class SurveyRoutes {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Answers one client gave to one survey. */
    public static final class Response {
        public String clientId;
        public String filterType;
        /** The appointment the answers are about, or 0. */
        public int appointmentId;
        LocalDateTime at;
        public final Map<String, String> answers = new LinkedHashMap<>();
    }

    public static final class State {
        public final List<Response> responses = new ArrayList<>();
        /** Appointment ids whose survey was answered or skipped, by client id. */
        public final Map<String, List<Integer>> answered = new HashMap<>();
    }

    static void register(StubServer s, Store store) {
        s.route("GET", "api/surveys", req -> survey(store, req));
        s.route("GET", "api/surveys/pending", req -> pending(store, req));
        s.route("GET", "api/surveys/relevant", req -> relevant(store, req));
        s.route("POST", "api/forms/feedback", req -> save(store, req));
    }

    public static State state(Store store) {
        return Extra.state(store, "surveys", State::new);
    }

    private static String appointmentKind(Store store) {
        return Store.s(Extra.seed(store), "AppointmentSurvey", "1");
    }

    private static JsonObject surveyOf(Store store, String filterType) {
        String kind = filterType == null || filterType.isEmpty() ? appointmentKind(store) : filterType;
        for (JsonElement e : Extra.arr(store, "Surveys")) {
            JsonObject o = e.getAsJsonObject();
            if (kind.equals(Store.s(o, "FilterType", ""))) return o;
        }
        return null;
    }

    /** The client's most recent attended appointment, or null. */
    static Store.Appointment lastAttended(Store store, Store.Client c) {
        Store.Appointment last = null;
        for (Store.Appointment a : store.appointmentsOf(c)) {
            if (Store.DONE.equals(a.status) && !a.start.isAfter(store.now())
                    && (last == null || a.start.isAfter(last.start))) {
                last = a;
            }
        }
        return last;
    }

    /** The appointment whose survey is still due, or null. */
    static Store.Appointment pendingAppointment(Store store, Store.Client c) {
        Store.Appointment last = lastAttended(store, c);
        if (last == null) return null;
        List<Integer> done = state(store).answered.get(c.id);
        return done != null && done.contains(last.id) ? null : last;
    }

    private static JsonObject employee(Store store, String id) {
        for (JsonElement e : Extra.arr(store, "Employees")) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(Store.s(o, "id", ""))) {
                return o("TypeEmployee", Store.s(o, "TypeEmployee", ""), "id", id,
                        "FullName", Store.s(o, "FirstName", "") + " " + Store.s(o, "LastName", ""),
                        "FirstName", Store.s(o, "FirstName", ""), "LastName", Store.s(o, "LastName", ""),
                        "URL", Store.s(o, "URL", ""));
            }
        }
        return null;
    }

    /** Who served the appointment: "AppointmentStaff", else one of the branch's staff by appointment id. */
    private static JsonObject servedBy(Store store, Store.Appointment a, String branchId) {
        if (a != null) {
            JsonObject staff = Extra.obj(store, "AppointmentStaff");
            if (staff.has(String.valueOf(a.id))) {
                JsonObject e = employee(store, staff.get(String.valueOf(a.id)).getAsString());
                if (e != null) return e;
            }
            branchId = a.branchId;
        }
        JsonObject byBranch = Extra.obj(store, "BranchStaff");
        JsonArray ids = byBranch.has(branchId) ? byBranch.getAsJsonArray(branchId) : new JsonArray();
        if (ids.size() > 0) {
            int n = a == null ? 0 : Math.floorMod(a.id, ids.size());
            JsonObject e = employee(store, ids.get(n).getAsString());
            if (e != null) return e;
        }
        return null;
    }

    private static Reply survey(Store store, Request req) {
        Store.Client c = req.requireClient();
        String filterType = req.query("filterType");
        JsonObject s = surveyOf(store, filterType);
        if (s == null) throw new HttpError(404, "No existe la encuesta " + filterType + ".");
        JsonObject employee = servedBy(store, lastAttended(store, c), c.branchId);
        if (employee == null) throw new HttpError(404, "No hay personal registrado en tu sucursal.");
        JsonArray questions = new JsonArray();
        for (JsonElement e : Store.arr(s, "Questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonArray answers = new JsonArray();
            for (JsonElement a : Store.arr(q, "answers")) {
                JsonObject ao = a.getAsJsonObject();
                answers.add(o("id", Store.s(ao, "id", ""), "text", Store.s(ao, "text", "")));
            }
            questions.add(o("id", Store.s(q, "id", ""), "text", Store.s(q, "text", ""),
                    "inputType", Store.s(q, "inputType", "rating"), "employee", employee.deepCopy(),
                    "answers", answers));
        }
        return Reply.ok(o("questions", questions));
    }

    private static Reply pending(Store store, Request req) {
        Store.Client c = req.requireClient();
        boolean answered = pendingAppointment(store, c) == null;
        JsonArray data = new JsonArray();
        data.add(o("LastSurveyAnswered", answered));
        return Reply.ok(Reply.data("00", "", data));
    }

    private static Reply relevant(Store store, Request req) {
        Store.Client c = req.requireClient();
        Store.Appointment a = pendingAppointment(store, c);
        String reason;
        if (a == null) {
            reason = lastAttended(store, c) == null ? "Aún no tienes citas realizadas."
                    : "Ya respondiste la encuesta de tu última cita.";
        } else {
            Store.Branch b = store.branch(a.branchId);
            reason = "Cuéntanos cómo te fue en tu cita del " + a.start.format(DAY)
                    + (b == null ? "" : " en " + b.name) + ".";
        }
        JsonArray data = new JsonArray();
        data.add(o("IsRelevantSurvey", a != null, "ReasonMessage", reason, "FilterType", appointmentKind(store)));
        return Reply.ok(Reply.data("00", "", data));
    }

    private static Reply save(Store store, Request req) {
        Store.Client c = req.requireClient();
        String filterType = "";
        JsonArray items;
        if (req.body != null && req.body.isJsonObject()) {
            filterType = Request.str(req.body.getAsJsonObject(), "FilterType", "filterType");
            items = Request.arr(req.body.getAsJsonObject(), "Answers", "answers", "Items");
        } else if (req.body != null && req.body.isJsonArray()) {
            items = req.body.getAsJsonArray();
        } else {
            throw new HttpError(400, "Solicitud inválida.");
        }
        JsonObject s = surveyOf(store, filterType);
        if (s == null) throw new HttpError(404, "No existe la encuesta " + filterType + ".");
        String kind = Store.s(s, "FilterType", "");

        Map<String, JsonObject> questions = new LinkedHashMap<>();
        for (JsonElement e : Store.arr(s, "Questions")) {
            questions.put(Store.s(e.getAsJsonObject(), "id", ""), e.getAsJsonObject());
        }
        Response r = new Response();
        r.clientId = c.id;
        r.filterType = kind;
        r.at = store.now();
        int worst = Integer.MAX_VALUE;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            String qid = Request.str(it, "Id", "_Id", "id");
            String value = Request.str(it, "Value", "_Value", "value");
            JsonObject q = questions.get(qid);
            if (q == null) throw new HttpError(400, "La pregunta " + qid + " no es de esta encuesta.");
            if (!value.isEmpty() && !"-1".equals(value)) {
                JsonArray answers = Store.arr(q, "answers");
                int pos = -1;
                for (int i = 0; i < answers.size(); i++) {
                    if (value.equals(Store.s(answers.get(i).getAsJsonObject(), "id", ""))) pos = i;
                }
                if (pos < 0) throw new HttpError(400, "La respuesta " + value + " no es de la pregunta " + qid + ".");
                worst = Math.min(worst, pos + 1);
            }
            r.answers.put(qid, value);
        }

        Store.Appointment a = kind.equals(appointmentKind(store)) ? pendingAppointment(store, c) : null;
        if (a == null && kind.equals(appointmentKind(store))) a = lastAttended(store, c);
        r.appointmentId = a == null ? 0 : a.id;
        State st = state(store);
        st.responses.add(r);
        if (a != null) st.answered.computeIfAbsent(c.id, k -> new ArrayList<>()).add(a.id);

        String url = "";
        if (worst <= Store.i(s, "FollowUpMaxScore", 2) && !Store.s(s, "FollowUpUrl", "").isEmpty()) {
            url = Store.s(s, "FollowUpUrl", "") + "?cliente=" + c.id + (a == null ? "" : "&cita=" + a.number);
        }
        return Reply.ok(o("FollowUpUrl", url));
    }
}
