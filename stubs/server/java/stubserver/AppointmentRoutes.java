// Part of the stand-in server that replaces the app's backend (which can't be had):
// appointments, packages, related customers and free slots, computed from the in-memory state.
//   GET  api/appointments/future     upcoming appointments of the account (headers HasPackages,
//                                    AllMyAreasScheduled on every status; 204 when none)
//   GET  api/customers/related       the account itself and its related customers
//   GET  api/packages                contracted packages of the account, with bookable areas
//   POST api/appointments/duration   session minutes of some package areas
//   POST api/schedules/available     free slots at a branch for some areas and a filter (500: none)
//   POST api/appointments            book (AppointmentId "0") or move an appointment (400: refused)
//   POST api/appointments/confirm    confirm attendance
//   POST api/appointments/cancel     cancel (200, else 400 + Message)
//   POST api/appointments/queue      waiting list (flag "0": 307 + StartDate when earlier slot free)
//   POST api/appointments/suggestion answer to an offered earlier slot ("1" moves the appointment)
//   GET  api/appointments/history    past and scheduled appointments of one customer
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AppointmentRoutes {

    private static final DateTimeFormatter HISTORY = DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm:ss a", Locale.US);
    /** Filters "3"/"4" split weekdays into morning and afternoon at this hour. */
    private static final LocalTime AFTERNOON = LocalTime.of(14, 0);

    private final Store store;

    private AppointmentRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer s, Store store) {
        AppointmentRoutes a = new AppointmentRoutes(store);
        s.route("GET", "api/appointments/future", a::future);
        s.route("GET", "api/customers/related", a::related);
        s.route("GET", "api/packages", a::packages);
        s.route("POST", "api/appointments/duration", a::duration);
        s.route("POST", "api/schedules/available", a::available);
        s.route("POST", "api/appointments", a::save);
        s.route("POST", "api/appointments/confirm", a::confirm);
        s.route("POST", "api/appointments/cancel", a::cancel);
        s.route("POST", "api/appointments/queue", a::queue);
        s.route("POST", "api/appointments/suggestion", a::suggestion);
        s.route("GET", "api/appointments/history", a::history);
    }

    // ---------------------------------------------------------------- rules

    /** The areas chosen for one booking: their owner and the (package, area) pairs. */
    private static class Selection {
        Store.Client owner;
        List<Store.AreaRef> refs = new ArrayList<>();
    }

    /** Reads [PackageArea] and checks each exists, belongs to one customer the actor may act for. */
    private Selection select(Store.Client actor, JsonArray packageAreas) {
        Selection sel = new Selection();
        for (JsonElement e : packageAreas) {
            JsonObject pa = e.getAsJsonObject();
            String packageId = Request.str(pa, "PackageId");
            String areaId = Request.str(pa, "AreaId");
            String key = Request.str(pa, "CustomerAccessKey");
            Store.ClientPackage p = store.pkg(packageId);
            if (p == null || p.area(areaId) == null || store.area(areaId) == null) {
                throw new HttpError(400, "El área " + areaId + " no forma parte del paquete " + packageId + ".");
            }
            Store.Client owner = store.clientById(p.clientId);
            if (!key.isEmpty() && !key.equals(owner.accessKey)) {
                throw new HttpError(400, "El paquete " + packageId + " no pertenece a ese cliente.");
            }
            if (!store.canActFor(actor, owner)) {
                throw new HttpError(403, "No puede agendar para ese cliente.");
            }
            if (sel.owner != null && sel.owner != owner) {
                throw new HttpError(400, "Una cita sólo puede incluir áreas de un mismo cliente.");
            }
            sel.owner = owner;
            Store.AreaRef ref = new Store.AreaRef(packageId, areaId);
            for (Store.AreaRef r : sel.refs) {
                if (r.same(ref)) throw new HttpError(400, "Un área aparece dos veces.");
            }
            sel.refs.add(ref);
        }
        if (sel.refs.isEmpty()) {
            throw new HttpError(400, "Seleccione al menos un área.");
        }
        return sel;
    }

    private Store.Appointment upcomingHolding(Store.AreaRef ref, String clientId, Integer except) {
        LocalDateTime now = store.now();
        for (Store.Appointment a : store.appointments) {
            if (except != null && a.id == except) continue;
            if (!a.clientId.equals(clientId) || !a.isUpcoming(now)) continue;
            for (Store.AreaRef r : a.areas) if (r.same(ref)) return a;
        }
        return null;
    }

    /** Ids of the upcoming appointments that already hold some of these areas (being rescheduled). */
    private Set<Integer> holding(Selection sel) {
        Set<Integer> ids = new HashSet<>();
        for (Store.AreaRef r : sel.refs) {
            Store.Appointment a = upcomingHolding(r, sel.owner.id, null);
            if (a != null) ids.add(a.id);
        }
        return ids;
    }

    private static boolean overlaps(Store.Appointment a, LocalDateTime start, LocalDateTime end) {
        return a.start.isBefore(end) && start.isBefore(a.end);
    }

    /** Is [start, start+minutes) inside the branch's hours, in the future, with a cabin free and the customer free? */
    private boolean fits(Store.Branch b, LocalDateTime start, int minutes, Store.Client owner, Set<Integer> ignore) {
        if (!start.isAfter(store.now())) return false;
        LocalTime[] hours = b.hoursOn(start.toLocalDate());
        LocalDateTime end = start.plusMinutes(minutes);
        if (hours == null || start.toLocalTime().isBefore(hours[0])
                || !end.toLocalDate().equals(start.toLocalDate()) || end.toLocalTime().isAfter(hours[1])) {
            return false;
        }
        int busy = 0;
        for (Store.Appointment a : store.appointments) {
            if (!a.occupies() || ignore.contains(a.id) || !overlaps(a, start, end)) continue;
            if (a.clientId.equals(owner.id)) return false;
            if (a.branchId.equalsIgnoreCase(b.id)) busy++;
        }
        return busy < b.cabins;
    }

    /** The free starts of one day, on the branch's slot grid from opening time, at or after 'from'. */
    private List<LocalDateTime> freeStarts(Store.Branch b, LocalDate day, LocalDateTime from, int minutes,
                                           Store.Client owner, Set<Integer> ignore) {
        List<LocalDateTime> out = new ArrayList<>();
        LocalTime[] hours = b.hoursOn(day);
        if (hours == null) return out;
        int step = store.setting("SlotMinutes", 30);
        for (LocalDateTime t = day.atTime(hours[0]); !t.plusMinutes(minutes).isAfter(day.atTime(hours[1]));
             t = t.plusMinutes(step)) {
            if (!t.isBefore(from) && fits(b, t, minutes, owner, ignore)) out.add(t);
        }
        return out;
    }

    private static boolean matchesFilter(String filter, LocalDateTime t) {
        DayOfWeek d = t.getDayOfWeek();
        boolean weekend = d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY;
        switch (filter) {
            case "2":
                return weekend;
            case "3":
                return !weekend && t.toLocalTime().isBefore(AFTERNOON);
            case "4":
                return !weekend && !t.toLocalTime().isBefore(AFTERNOON);
            default:
                return true;
        }
    }

    /**
     * Free starts for a filter: "5" = the day of 'date'; "1" next available, "2" weekend,
     * "3" weekday morning, "4" weekday afternoon = the matching slots of the first day that has any.
     */
    private List<LocalDateTime> slotsFor(Store.Branch b, String filter, LocalDateTime date, int minutes,
                                         Store.Client owner, Set<Integer> ignore) {
        LocalDateTime now = store.now();
        if ("5".equals(filter)) {
            return freeStarts(b, date.toLocalDate(), now, minutes, owner, ignore);
        }
        LocalDate first = date.toLocalDate().isAfter(now.toLocalDate()) ? date.toLocalDate() : now.toLocalDate();
        int days = store.setting("SearchDays", 60);
        for (int i = 0; i < days; i++) {
            List<LocalDateTime> day = new ArrayList<>();
            for (LocalDateTime t : freeStarts(b, first.plusDays(i), now, minutes, owner, ignore)) {
                if (matchesFilter(filter, t)) day.add(t);
            }
            if (!day.isEmpty()) return day;
        }
        return new ArrayList<>();
    }

    private static LocalDateTime parseDate(String s, String what) {
        try {
            String t = s.trim();
            if (t.length() >= 19) return LocalDateTime.parse(t.substring(0, 19), Store.WIRE);
            if (t.length() == 16) return LocalDateTime.parse(t + ":00", Store.WIRE);
            if (t.length() == 10) return LocalDate.parse(t).atStartOfDay();
        } catch (DateTimeParseException bad) {
            // falls through
        }
        throw new HttpError(400, "Fecha inválida en " + what + ": " + s);
    }

    private Store.Appointment ownAppointment(Store.Client actor, String id) {
        int n;
        try {
            n = Integer.parseInt(id.trim());
        } catch (NumberFormatException bad) {
            throw new HttpError(400, "Identificador de cita inválido: " + id);
        }
        Store.Appointment a = store.appointment(n);
        if (a == null || !store.canActFor(actor, store.clientById(a.clientId))) {
            throw new HttpError(404, "No se encontró la cita " + id + ".");
        }
        return a;
    }

    private Store.Appointment upcoming(Store.Client actor, String id) {
        Store.Appointment a = ownAppointment(actor, id);
        if (!a.isUpcoming(store.now())) {
            throw new HttpError(400, "La cita " + id + " ya no está programada.");
        }
        return a;
    }

    private boolean isEditable(Store.Appointment a) {
        LocalDateTime now = store.now();
        return a.isUpcoming(now) && a.start.isAfter(now.plusHours(store.setting("EditableHours", 2)));
    }

    /** Every contracted area with sessions left is in an upcoming appointment. */
    private boolean allAreasScheduled(Store.Client c) {
        for (Store.ClientPackage p : store.packagesOf(c)) {
            for (Store.ContractArea ca : p.areas) {
                if (ca.sessionsLeft() > 0 && upcomingHolding(new Store.AreaRef(p.id, ca.areaId), c.id, null) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean accountHasPackages(Store.Client c) {
        for (Store.Client m : store.account(c)) if (!store.packagesOf(m).isEmpty()) return true;
        return false;
    }

    /** The ids of the appointments listed in {"Appointments":[{"AppointmentId"}]} (or a bare array). */
    private static List<String> appointmentIds(Request r) {
        JsonArray list = r.body != null && r.body.isJsonArray() ? r.body.getAsJsonArray()
                : Request.arr(r.object(), "Appointments");
        List<String> ids = new ArrayList<>();
        for (JsonElement e : list) {
            ids.add(e.isJsonPrimitive() ? e.getAsString() : Request.str(e.getAsJsonObject(), "AppointmentId"));
        }
        if (ids.isEmpty()) throw new HttpError(400, "No se indicó ninguna cita.");
        return ids;
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject areaJson(Store.ClientPackage p, Store.ContractArea ca, Store.Client owner) {
        Store.Area area = store.area(ca.areaId);
        JsonObject o = new JsonObject();
        o.addProperty("PackageId", p.id);
        o.addProperty("CustomerAccessKey", owner.accessKey);
        o.addProperty("AreaId", ca.areaId);
        o.addProperty("Description", area == null ? ca.areaId : area.description);
        o.addProperty("Purchased", ca.purchased);
        o.addProperty("Type", area == null ? 1 : area.type);
        return o;
    }

    private String areaNames(List<Store.AreaRef> refs, boolean upper) {
        List<String> names = new ArrayList<>();
        for (Store.AreaRef r : refs) {
            Store.Area a = store.area(r.areaId);
            String n = a == null ? r.areaId : a.description;
            names.add(upper ? n.toUpperCase(Locale.ROOT) : n);
        }
        return String.join(",", names);
    }

    JsonObject appointmentJson(Store.Appointment a) {
        Store.Client c = store.clientById(a.clientId);
        Store.Branch b = store.branch(a.branchId);
        LocalDateTime now = store.now();
        JsonArray areas = new JsonArray();
        for (Store.AreaRef r : a.areas) {
            Store.ClientPackage p = store.pkg(r.packageId);
            Store.ContractArea ca = p == null ? null : p.area(r.areaId);
            if (ca != null) areas.add(areaJson(p, ca, c));
        }
        JsonObject o = new JsonObject();
        o.addProperty("AppointmentId", String.valueOf(a.id));
        o.addProperty("AppointmentNumber", a.number);
        o.addProperty("StartDate", a.start.format(Store.WIRE));
        o.addProperty("EndDate", a.end.format(Store.WIRE));
        o.addProperty("Duration", a.minutes());
        o.addProperty("Branch", b == null ? "" : b.name);
        o.addProperty("BranchId", a.branchId);
        o.addProperty("CustomerName", c.fullName());
        o.addProperty("FirstName", c.firstName);
        o.addProperty("LastName", c.lastName);
        o.addProperty("Gender", c.gender);
        o.addProperty("Areas", areaNames(a.areas, true));
        o.add("AppointmentAreas", areas);
        o.addProperty("IsConfirm", a.isConfirm);
        o.addProperty("IsEditable", isEditable(a));
        o.addProperty("IsInWaitingList", a.isInWaitingList);
        o.addProperty("IsWaitingAvailable", a.isUpcoming(now) && !a.isInWaitingList);
        o.addProperty("AppointmentType", a.type);
        o.addProperty("AppointmentStatus", a.isUpcoming(now) ? Store.SCHEDULED : a.status.equals(Store.CANCELLED) ? Store.CANCELLED : Store.DONE);
        return o;
    }

    // ---------------------------------------------------------------- routes

    Reply future(Request r) {
        Store.Client c = r.requireClient();
        LocalDateTime now = store.now();
        List<Store.Appointment> list = new ArrayList<>();
        boolean upToDate = true;
        for (Store.Client m : store.account(c)) {
            for (Store.Appointment a : store.appointmentsOf(m)) if (a.isUpcoming(now)) list.add(a);
            upToDate &= allAreasScheduled(m);
        }
        list.sort(Comparator.comparing((Store.Appointment a) -> a.start).thenComparingInt(a -> a.id));
        Reply reply;
        if (list.isEmpty()) {
            reply = Reply.empty(204);
        } else {
            JsonArray arr = new JsonArray();
            for (Store.Appointment a : list) arr.add(appointmentJson(a));
            JsonObject body = Reply.value("", "Appointment", arr);
            JsonObject meta = new JsonObject();
            meta.addProperty("AllUpToDate", upToDate ? "1" : "0");
            body.add("Metadata", meta);
            reply = Reply.ok(body);
        }
        return reply.header("HasPackages", String.valueOf(accountHasPackages(c)))
                .header("AllMyAreasScheduled", String.valueOf(allAreasScheduled(c)));
    }

    private JsonObject relatedJson(Store.Client c, boolean managedByMe) {
        JsonObject o = new JsonObject();
        o.addProperty("CustomerName", c.fullName());
        o.addProperty("CustomerAccessKey", c.accessKey);
        o.addProperty("IsManagedByMe", managedByMe);
        o.addProperty("AllMyAreasScheduled", allAreasScheduled(c));
        o.addProperty("FirstName", c.firstName);
        o.addProperty("LastName", c.lastName);
        o.addProperty("Gender", c.gender);
        return o;
    }

    Reply related(Request r) {
        Store.Client c = r.requireClient();
        JsonArray arr = new JsonArray();
        for (Store.Client m : store.account(c)) arr.add(relatedJson(m, true));
        for (String id : c.linkedIds) {
            Store.Client l = store.clientById(id);
            if (l != null && !c.id.equals(l.managerId)) arr.add(relatedJson(l, false));
        }
        String message = accountHasPackages(c) ? "" : "No se encontraron paquetes";
        return Reply.ok(Reply.value(message, "RelatedCustomers", arr));
    }

    Reply packages(Request r) {
        Store.Client c = r.requireClient();
        JsonArray arr = new JsonArray();
        for (Store.Client m : store.account(c)) {
            for (Store.ClientPackage p : store.packagesOf(m)) {
                JsonArray areas = new JsonArray();
                for (Store.ContractArea ca : p.areas) {
                    // Only areas with sessions left and not already in an upcoming appointment can be booked.
                    if (ca.sessionsLeft() > 0 && upcomingHolding(new Store.AreaRef(p.id, ca.areaId), m.id, null) == null) {
                        areas.add(areaJson(p, ca, m));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("PackageId", p.id);
                o.addProperty("CustomerName", m.fullName());
                o.addProperty("CustomerAccessKey", m.accessKey);
                o.add("Areas", areas);
                arr.add(o);
            }
        }
        return Reply.ok(Reply.value("", "Packages", arr));
    }

    Reply duration(Request r) {
        Store.Client c = r.requireClient();
        Selection sel;
        try {
            sel = select(c, Request.arr(r.object(), "AppointmentAreas"));
        } catch (HttpError e) {
            return Reply.ok(Reply.data("01", e.getMessage(), null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("Duration", store.minutesOf(sel.refs));
        return Reply.ok(Reply.data("00", "", data));
    }

    Reply available(Request r) {
        Store.Client c = r.requireClient();
        JsonObject body = r.object();
        Selection sel = select(c, Request.arr(body, "AppointmentAreas"));
        String branchId = Request.str(body, "BranchId");
        Store.Branch b = store.branch(branchId.isEmpty() ? sel.owner.branchId : branchId);
        if (b == null) throw new HttpError(400, "Sucursal desconocida: " + branchId);
        String filter = Request.str(body, "FilterType");
        String date = Request.str(body, "StartDate");
        LocalDateTime from = date.isEmpty() ? store.now() : parseDate(date, "StartDate");
        Set<Integer> ignore = holding(sel);
        // One group per area type present (type 1 first): each is a booking step of its own.
        Map<Integer, List<Store.AreaRef>> groups = new LinkedHashMap<>();
        List<Store.AreaRef> sorted = new ArrayList<>(sel.refs);
        sorted.sort(Comparator.comparingInt(ref -> store.area(ref.areaId).type));
        for (Store.AreaRef ref : sorted) {
            groups.computeIfAbsent(store.area(ref.areaId).type, k -> new ArrayList<>()).add(ref);
        }
        JsonArray result = new JsonArray();
        for (List<Store.AreaRef> group : groups.values()) {
            int minutes = store.minutesOf(group);
            JsonArray schedule = new JsonArray();
            for (LocalDateTime t : slotsFor(b, filter, from, minutes, sel.owner, ignore)) {
                JsonObject s = new JsonObject();
                s.addProperty("StartDate", t.format(Store.WIRE));
                s.addProperty("EndDate", t.plusMinutes(minutes).format(Store.WIRE));
                s.addProperty("Duration", minutes);
                schedule.add(s);
            }
            if (schedule.size() == 0) {
                return Reply.json(500, Reply.value("Por el momento no hay citas disponibles en la fecha seleccionada.",
                        "AreaSchedule", new JsonArray()));
            }
            JsonArray names = new JsonArray();
            for (Store.AreaRef ref : group) {
                JsonObject n = new JsonObject();
                n.addProperty("Description", store.area(ref.areaId).description);
                names.add(n);
            }
            JsonObject g = new JsonObject();
            g.add("Schedule", schedule);
            g.add("Areas", names);
            result.add(g);
        }
        return Reply.ok(Reply.value("", "AreaSchedule", result));
    }

    Reply save(Request r) {
        Store.Client actor = r.requireClient();
        JsonObject body = r.object();
        String id = Request.str(body, "AppointmentId").trim();
        Store.Appointment existing = id.isEmpty() || id.equals("0") ? null : upcoming(actor, id);
        JsonArray areasJson = Request.arr(body, "AppointmentAreas");
        Selection sel;
        if (areasJson.size() == 0 && existing != null) {
            sel = new Selection();
            sel.owner = store.clientById(existing.clientId);
            sel.refs.addAll(existing.areas);
        } else {
            sel = select(actor, areasJson);
        }
        if (existing != null && !existing.clientId.equals(sel.owner.id)) {
            return Reply.message(400, "Las áreas no corresponden al cliente de la cita.");
        }
        for (Store.AreaRef ref : sel.refs) {
            Store.ContractArea ca = store.pkg(ref.packageId).area(ref.areaId);
            String name = store.area(ref.areaId).description;
            if (ca.sessionsLeft() == 0) {
                return Reply.message(400, "El área " + name + " ya no tiene sesiones disponibles.");
            }
            if (upcomingHolding(ref, sel.owner.id, existing == null ? null : existing.id) != null) {
                return Reply.message(400, "El área " + name + " ya tiene una cita programada.");
            }
        }
        String branchId = Request.str(body, "BranchId");
        if (branchId.isEmpty()) branchId = existing != null ? existing.branchId : sel.owner.branchId;
        Store.Branch b = store.branch(branchId);
        if (b == null) return Reply.message(400, "Sucursal desconocida: " + branchId);
        LocalDateTime start = parseDate(Request.str(body, "StartDate"), "StartDate");
        // The end always follows from the areas' minutes (the app may send "" for it).
        int minutes = store.minutesOf(sel.refs);
        Set<Integer> ignore = new HashSet<>();
        if (existing != null) ignore.add(existing.id);
        if (!fits(b, start, minutes, sel.owner, ignore)) {
            return Reply.message(400, "El horario seleccionado ya no está disponible, elija otro.");
        }
        Store.Appointment a = existing;
        if (a == null) {
            a = new Store.Appointment();
            a.id = store.newAppointmentId();
            a.number = "C-" + a.id;
            a.clientId = sel.owner.id;
            store.appointments.add(a);
        }
        a.branchId = b.id;
        a.start = start;
        a.end = start.plusMinutes(minutes);
        a.areas = new ArrayList<>(sel.refs);
        a.isConfirm = false;
        a.isInWaitingList = false;
        a.offeredStart = null;
        return Reply.ok(Reply.value(existing == null ? "Su cita ha sido agendada." : "Su cita ha sido reprogramada.",
                "Appointment", appointmentJson(a)));
    }

    Reply confirm(Request r) {
        Store.Client actor = r.requireClient();
        List<Store.Appointment> list = new ArrayList<>();
        for (String id : appointmentIds(r)) list.add(upcoming(actor, id));
        JsonArray arr = new JsonArray();
        for (Store.Appointment a : list) {
            a.isConfirm = true;
            arr.add(appointmentJson(a));
        }
        return Reply.ok(Reply.value("Se ha confirmado su cita.", "Appointment", arr));
    }

    Reply cancel(Request r) {
        Store.Client actor = r.requireClient();
        List<Store.Appointment> list = new ArrayList<>();
        for (String id : appointmentIds(r)) {
            Store.Appointment a = upcoming(actor, id);
            if (!isEditable(a)) {
                return Reply.message(400, "La cita " + id + " ya no puede cancelarse, faltan menos de "
                        + store.setting("EditableHours", 2) + " horas.");
            }
            list.add(a);
        }
        for (Store.Appointment a : list) {
            a.status = Store.CANCELLED;
            a.isInWaitingList = false;
        }
        return Reply.message(200, list.size() == 1 ? "Su cita ha sido cancelada." : "Sus citas han sido canceladas.");
    }

    /** The earliest free start before the appointment's own, at its branch, for its areas. */
    private LocalDateTime earlierSlot(Store.Appointment a) {
        Store.Branch b = store.branch(a.branchId);
        Store.Client owner = store.clientById(a.clientId);
        Set<Integer> ignore = Collections.singleton(a.id);
        LocalDateTime now = store.now();
        for (LocalDate d = now.toLocalDate(); !d.isAfter(a.start.toLocalDate()); d = d.plusDays(1)) {
            for (LocalDateTime t : freeStarts(b, d, now, a.minutes(), owner, ignore)) {
                if (t.isBefore(a.start)) return t;
            }
        }
        return null;
    }

    Reply queue(Request r) {
        Store.Client actor = r.requireClient();
        JsonObject body = r.object();
        Store.Appointment a = upcoming(actor, Request.str(body, "AppointmentId"));
        String flag = Request.str(body, "Flag");
        if (flag.equals("0")) {
            LocalDateTime earlier = earlierSlot(a);
            if (earlier != null) {
                JsonObject value = new JsonObject();
                value.addProperty("StartDate", earlier.format(Store.WIRE));
                JsonObject o = new JsonObject();
                o.addProperty("Message", "Hay un horario disponible antes de su cita.");
                o.add("Value", value);
                return Reply.json(307, o).header("StartDate", earlier.format(Store.WIRE));
            }
        } else if (!flag.equals("1")) {
            return Reply.message(400, "Valor de Flag inválido: " + flag);
        }
        a.isInWaitingList = true;
        a.offeredStart = null;
        return Reply.ok(Reply.value("Su cita se agregó a la lista de espera.", "Appointment", appointmentJson(a)));
    }

    Reply suggestion(Request r) {
        Store.Client actor = r.requireClient();
        JsonObject body = r.object();
        Store.Appointment a = upcoming(actor, Request.str(body, "AppointmentId"));
        String accept = Request.str(body, "Accept");
        if (accept.equals("1")) {
            LocalDateTime start = parseDate(Request.str(body, "StartDate"), "StartDate");
            int minutes = a.minutes();
            if (!fits(store.branch(a.branchId), start, minutes, store.clientById(a.clientId), Collections.singleton(a.id))) {
                return Reply.message(400, "El horario ofrecido ya no está disponible.");
            }
            a.start = start;
            a.end = start.plusMinutes(minutes);
            a.isInWaitingList = false;
            a.isConfirm = false;
            a.offeredStart = null;
            return Reply.ok(Reply.value("Su cita ha sido reprogramada.", "Appointment", appointmentJson(a)));
        } else if (accept.equals("0")) {
            a.offeredStart = null;
            return Reply.ok(Reply.value("Su cita se mantiene sin cambios.", "Appointment", appointmentJson(a)));
        }
        return Reply.message(400, "Valor de Accept inválido: " + accept);
    }

    Reply history(Request r) {
        Store.Client actor = r.requireClient();
        String key = r.query("accessKey");
        Store.Client target = key == null || key.isEmpty() ? actor : store.clientByKey(key);
        if (target == null || !store.canActFor(actor, target)) {
            return Reply.ok(Reply.data("01", "Cliente no encontrado.", new JsonArray()));
        }
        LocalDateTime now = store.now();
        List<Store.Appointment> list = new ArrayList<>();
        for (Store.Appointment a : store.appointmentsOf(target)) {
            if (!Store.CANCELLED.equals(a.status)) list.add(a);
        }
        list.sort(Comparator.comparing((Store.Appointment a) -> a.start).reversed());
        JsonArray arr = new JsonArray();
        for (Store.Appointment a : list) {
            Store.Branch b = store.branch(a.branchId);
            JsonObject o = new JsonObject();
            o.addProperty("AppointmentId", String.valueOf(a.id));
            o.addProperty("AppointmentNumber", a.number);
            o.addProperty("StartDate", a.start.format(HISTORY));
            o.addProperty("EndDate", a.end.format(HISTORY));
            o.addProperty("AppointmentType", a.type);
            o.addProperty("FullName", target.fullName());
            o.addProperty("AppointmentAreas", areaNames(a.areas, false));
            o.addProperty("AppointmentStatus", a.isUpcoming(now) ? Store.SCHEDULED : Store.DONE);
            o.addProperty("Branch", b == null ? a.branchId : b.name);
            o.addProperty("FirstName", target.firstName);
            o.addProperty("LastName", target.lastName);
            arr.add(o);
        }
        return Reply.ok(Reply.data("00", "", arr));
    }
}
