// Part of the stand-in server that replaces the app's backend (which can't be had):
// branch lists and the permanent branch change.
//   GET  api/branches?type=1|3       branches to book elsewhere (1) / branch list incl. own (3)
//   GET  api/branches/change-list    branches this client may move to
//   POST api/branches/change-request quote: cost and the managed customers that may move too
//   POST api/branches/change-confirm move, cancel upcoming appointments, new access keys
// The cost of moving to a branch is kept in seed-extra.json ("BranchChange").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Extra.o;

public class BranchRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s, Store store) {
        s.route("GET", "api/branches", req -> branches(store, req));
        s.route("GET", "api/branches/change-list", req -> changeList(store, req));
        s.route("POST", "api/branches/change-request", req -> changeRequest(store, req));
        s.route("POST", "api/branches/change-confirm", req -> changeConfirm(store, req));
    }

    /** Open right now: the branch operates and the clock is within today's hours. */
    static boolean openNow(Store store, Store.Branch b) {
        if (!b.isOpen) return false;
        LocalDateTime now = store.now();
        LocalTime[] h = b.hoursOn(now.toLocalDate());
        LocalTime t = now.toLocalTime();
        return h != null && !t.isBefore(h[0]) && t.isBefore(h[1]);
    }

    private static JsonObject branchJson(Store store, Store.Branch b) {
        return o("BranchId", b.id, "BranchName", b.name, "BranchAddress", b.address,
                "PostalCode", b.postalCode, "PhoneNumber", b.phone, "BranchSchedule", b.scheduleText,
                "Latitude", b.latitude, "Longitude", b.longitude, "IsOpen", openNow(store, b),
                "CityId", b.cityId, "CityName", b.cityName.toUpperCase(), "StateId", b.stateId,
                "StateName", b.stateName, "CountryId", b.countryId, "CountryName", b.countryName);
    }

    private static boolean sameCountry(Store.Client c, Store.Branch b) {
        return String.valueOf(c.countryId).equals(b.countryId);
    }

    private static Reply branches(Store store, Request req) {
        Store.Client c = req.requireClient();
        String type = req.query("type");
        if (type == null) type = "";
        JsonArray out = new JsonArray();
        if ("1".equals(type)) {
            for (Store.Branch b : store.branches) {
                if (b.bookableElsewhere && b.isOpen && !b.id.equalsIgnoreCase(c.branchId) && sameCountry(c, b)) {
                    out.add(branchJson(store, b));
                }
            }
        } else if ("3".equals(type)) {
            for (Store.Branch b : store.branches) {
                if (b.id.equalsIgnoreCase(c.branchId) || (b.isOpen && sameCountry(c, b))) {
                    out.add(branchJson(store, b));
                }
            }
        } else {
            return Reply.ok(Reply.data("01", "Tipo de consulta de sucursales no válido: " + type, new JsonArray()));
        }
        return Reply.ok(Reply.data("00", "", out));
    }

    /** Branches the client may move to: operating branches of its country other than its own. */
    private static List<Store.Branch> destinations(Store.Client c, Store store) {
        List<Store.Branch> out = new ArrayList<>();
        for (Store.Branch b : store.branches) {
            if (b.isOpen && sameCountry(c, b) && !b.id.equalsIgnoreCase(c.branchId)) out.add(b);
        }
        return out;
    }

    private static Reply changeList(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonArray out = new JsonArray();
        for (Store.Branch b : destinations(c, store)) {
            out.add(o("CityId", b.cityId, "CityName", b.cityName.toUpperCase(), "StateId", b.stateId,
                    "StateName", b.stateName, "CountryId", b.countryId, "CountryName", b.countryName,
                    "BranchAddress", b.address, "PostalCode", b.postalCode, "IsOpen", openNow(store, b),
                    "BranchId", b.id, "Description", b.name));
        }
        if (out.size() == 0) {
            throw new HttpError(404, "No hay sucursales disponibles para cambio.");
        }
        return Reply.ok(Reply.value("", "BranchChangeList", o("Branches", out)));
    }

    /** The destination branch named in the body, checked as a valid move for this client. */
    private static Store.Branch destination(Store store, Store.Client c, JsonObject body) {
        String id = Request.str(body, "BranchId", "branchId");
        Store.Branch b = store.branch(id);
        if (b == null) throw new HttpError(404, "La sucursal " + id + " no existe.");
        if (b.id.equalsIgnoreCase(c.branchId)) throw new HttpError(409, "Ya perteneces a la sucursal " + b.name + ".");
        if (!sameCountry(c, b)) throw new HttpError(409, "No es posible cambiarse a una sucursal de otro país.");
        if (!b.isOpen) throw new HttpError(409, "La sucursal " + b.name + " no está disponible.");
        return b;
    }

    private static double cost(Store store, Store.Branch b) {
        for (JsonElement e : Store.arr(Extra.obj(store, "BranchChange"), "Fees")) {
            JsonObject f = e.getAsJsonObject();
            if (b.id.equalsIgnoreCase(Store.s(f, "BranchId", ""))) return Store.d(f, "ChargeAmount", 0);
        }
        return 0;
    }

    private static String currencyOf(Store store, Store.Branch b) {
        JsonObject byCountry = Extra.obj(store, "BranchChange").has("CurrencyByCountry")
                ? Extra.obj(store, "BranchChange").getAsJsonObject("CurrencyByCountry") : new JsonObject();
        return Store.s(byCountry, b.countryId, "MXN");
    }

    private static int adultAge(Store store) {
        return Store.i(Extra.obj(store, "BranchChange"), "AdultAge", 18);
    }

    /** Managed customers that could move with the client (not already at the destination). */
    private static List<Store.Client> movable(Store store, Store.Client c, Store.Branch b) {
        List<Store.Client> out = new ArrayList<>();
        for (Store.Client m : store.managedBy(c)) {
            if (!b.id.equalsIgnoreCase(m.branchId)) out.add(m);
        }
        return out;
    }

    private static boolean isAdult(Store store, Store.Client m) {
        return m.birthDate == null || m.birthDate.length() < 10 || m.age(store.today()) >= adultAge(store);
    }

    private static Reply changeRequest(Store store, Request req) {
        Store.Client c = req.requireClient();
        Store.Branch b = destination(store, c, req.object());
        JsonArray customers = new JsonArray();
        for (Store.Client m : movable(store, c, b)) {
            boolean known = m.birthDate != null && m.birthDate.length() >= 10;
            customers.add(o("CustomerId", m.id, "CustomerName", m.fullName(), "IsAdult", isAdult(store, m),
                    "Age", known ? String.valueOf(m.age(store.today())) : ""));
        }
        return Reply.ok(Reply.value("", "BranchChangeRequest",
                o("Customers", customers, "ChargeAmount", cost(store, b), "Currency", currencyOf(store, b))));
    }

    private static String newKey(Store store) {
        Set<String> retired = Extra.state(store, "branches.retiredKeys", HashSet::new);
        while (true) {
            String k = String.valueOf(100000 + RANDOM.nextInt(900000));
            if (store.clientByKey(k) == null && !retired.contains(k)) return k;
        }
    }

    private static Reply changeConfirm(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject body = req.object();
        Store.Branch b = destination(store, c, body);
        List<Store.Client> eligible = movable(store, c, b);

        Set<String> chosen = new LinkedHashSet<>();
        for (JsonElement e : Request.arr(body, "Customers", "customers")) {
            String id = e.isJsonObject() ? Request.str(e.getAsJsonObject(), "CustomerId", "customerId") : e.getAsString();
            boolean ok = false;
            for (Store.Client m : eligible) ok |= m.id.equals(id);
            if (!ok) throw new HttpError(409, "El cliente " + id + " no puede cambiarse junto contigo.");
            chosen.add(id);
        }
        for (Store.Client m : eligible) {
            if (!isAdult(store, m) && !chosen.contains(m.id)) {
                throw new HttpError(409, "Los menores de edad deben cambiarse junto con su titular: " + m.fullName() + ".");
            }
        }

        List<Store.Client> moving = new ArrayList<>();
        moving.add(c);
        for (Store.Client m : eligible) if (chosen.contains(m.id)) moving.add(m);

        LocalDateTime now = store.now();
        Set<String> retired = Extra.state(store, "branches.retiredKeys", HashSet::new);
        for (Store.Client m : moving) {
            for (Store.Appointment a : store.appointmentsOf(m)) {
                if (a.isUpcoming(now)) {
                    a.status = Store.CANCELLED;
                    a.isInWaitingList = false;
                    a.offeredStart = null;
                }
            }
            m.branchId = b.id;
            m.countryId = Extra.toInt(b.countryId);
            m.country = b.countryName;
            m.stateId = Extra.toInt(b.stateId);
            m.state = b.stateName;
            m.cityId = Extra.toInt(b.cityId);
            m.city = Extra.titleCase(b.cityName);
            retired.add(m.accessKey);
            m.accessKey = newKey(store);
        }

        double charge = cost(store, b);
        if (charge > 0) {
            Ledger.of(store).addFee(c, charge, "Cambio de sucursal", "Cambio a la sucursal " + b.name, now);
        }

        return Reply.ok(Reply.value("Cambio de sucursal realizado", "BranchChangeConfirm",
                o("NewAccessKey", c.accessKey, "BranchId", Extra.toInt(b.id), "BranchName", b.name,
                        "CountryId", c.countryId, "Country", c.country, "StateId", c.stateId, "State", c.state,
                        "CityId", c.cityId, "City", c.city)));
    }
}
