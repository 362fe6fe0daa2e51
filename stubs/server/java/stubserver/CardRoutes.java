// Part of the stand-in server that replaces the app's backend (which can't be had):
// the client's saved cards; seed cards and the BIN table are in
// seed-extra.json ("Cards", "Bins").
//   GET    api/cards                 saved cards
//   POST   api/cards                 save (id "" = new; an id or a known number = update)
//   POST   api/cards/domiciliation   set/unset the card for automatic charges (one at a time)
//   DELETE api/cards/{id}            delete (409 for the domiciliated card)
//   GET    api/cards/last-used       card of the client's last card payment
//   GET    api/cards/bin/{bin}       BIN lookup (brand from the first digits)
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Extra.o;

public class CardRoutes {

    static final class Card {
        String id;
        String clientId;
        String holder;
        String number;
        String brand;
        String expMonth;
        String expYear;
        String cvv;
        boolean domiciliation;

        JsonObject json() {
            return o("id", id, "cardHolderName", holder, "cardNumber", number, "brand", brand,
                    "expMonth", expMonth, "expYear", expYear, "cvv", cvv, "isDomiciliation", domiciliation);
        }
    }

    static final class Cards {
        final List<Card> all = new ArrayList<>();
        int nextId = 1;
    }

    static void register(StubServer s, Store store) {
        s.route("GET", "api/cards", req -> list(store, req));
        s.route("POST", "api/cards", req -> save(store, req));
        s.route("POST", "api/cards/domiciliation", req -> domiciliation(store, req));
        s.route("DELETE", "api/cards/{id}", req -> delete(store, req));
        s.route("GET", "api/cards/last-used", req -> lastUsed(store, req));
        s.route("GET", "api/cards/bin/{bin}", req -> binInfo(store, req));
    }

    static Cards cards(Store store) {
        return Extra.state(store, "cards", () -> {
            Cards c = new Cards();
            for (JsonElement e : Extra.arr(store, "Cards")) {
                JsonObject o = e.getAsJsonObject();
                Card k = new Card();
                k.id = Store.s(o, "id", "");
                k.clientId = Store.s(o, "CustomerId", "");
                k.holder = Store.s(o, "cardHolderName", "");
                k.number = Store.digits(Store.s(o, "cardNumber", ""));
                k.brand = Store.s(o, "brand", String.valueOf(Extra.brand(k.number)));
                k.expMonth = Store.s(o, "expMonth", "");
                k.expYear = Store.s(o, "expYear", "");
                k.cvv = Store.s(o, "cvv", "");
                k.domiciliation = Store.b(o, "isDomiciliation", false);
                c.all.add(k);
                c.nextId = Math.max(c.nextId, Extra.toInt(k.id) + 1);
            }
            return c;
        });
    }

    private static List<Card> of(Store store, Store.Client c) {
        List<Card> out = new ArrayList<>();
        for (Card k : cards(store).all) if (k.clientId.equals(c.id)) out.add(k);
        return out;
    }

    private static Card find(Store store, Store.Client c, String id) {
        for (Card k : of(store, c)) if (k.id.equals(id)) return k;
        return null;
    }

    private static Reply list(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonArray out = new JsonArray();
        for (Card k : of(store, c)) out.add(k.json());
        return Reply.ok(Reply.data("00", out.size() == 0 ? "Sin tarjetas registradas" : "", out));
    }

    private static Reply fail(int status, String message) {
        return Reply.json(status, Reply.data("01", message, null));
    }

    private static Reply save(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject b = req.object();
        String id = Request.str(b, "id");
        String holder = Request.str(b, "cardHolderName").trim();
        String number = Request.str(b, "cardNumber").replaceAll("[ -]", "");
        String month = Request.str(b, "expMonth").trim();
        String year = Request.str(b, "expYear").trim();
        String cvv = Request.str(b, "cvv").trim();
        String brand = Request.str(b, "brand").trim();
        boolean dom = b.has("isDomiciliation") && !b.get("isDomiciliation").isJsonNull()
                && b.get("isDomiciliation").getAsBoolean();

        Card existing = null;
        if (!id.isEmpty()) {
            existing = find(store, c, id);
            if (existing == null) return fail(404, "La tarjeta " + id + " no existe.");
        } else {
            for (Card k : of(store, c)) if (k.number.equals(number)) existing = k;
        }
        if (existing != null && !number.matches("[0-9]+")) number = existing.number;
        if (holder.isEmpty()) return fail(400, "El nombre del titular es obligatorio.");
        if (!Extra.luhn(number)) return fail(400, "Número de tarjeta no válido.");
        if (!month.matches("[0-9]{1,2}") || !year.matches("[0-9]{2}")
                || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return fail(400, "Fecha de vencimiento no válida.");
        }
        if (YearMonth.of(2000 + Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.from(store.today()))) {
            return fail(400, "La tarjeta está vencida.");
        }
        if (!cvv.matches("[0-9]{3,4}")) return fail(400, "Código de seguridad no válido.");
        if (brand.isEmpty() || "null".equals(brand)) brand = String.valueOf(Extra.brand(number));

        Cards all = cards(store);
        Card k = existing;
        if (k == null) {
            k = new Card();
            k.id = String.valueOf(all.nextId++);
            k.clientId = c.id;
            all.all.add(k);
        }
        k.holder = holder;
        k.number = number;
        k.brand = brand;
        k.expMonth = String.format("%02d", Integer.parseInt(month));
        k.expYear = year;
        k.cvv = cvv;
        if (dom) setDomiciliation(store, c, k, true);
        return Reply.ok(Reply.data("00", existing == null ? "Tarjeta registrada" : "Tarjeta actualizada", Extra.el(k.id)));
    }

    private static void setDomiciliation(Store store, Store.Client c, Card k, boolean on) {
        if (on) for (Card o : of(store, c)) o.domiciliation = false;
        k.domiciliation = on;
    }

    private static Reply domiciliation(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject b = req.object();
        Card k = find(store, c, Request.str(b, "id"));
        if (k == null) return fail(404, "La tarjeta no existe.");
        boolean on = b.has("isDomiciliation") && !b.get("isDomiciliation").isJsonNull()
                && b.get("isDomiciliation").getAsBoolean();
        setDomiciliation(store, c, k, on);
        return Reply.ok(Reply.data("00", on ? "Tarjeta domiciliada" : "Domiciliación eliminada", null));
    }

    private static Reply delete(Store store, Request req) {
        Store.Client c = req.requireClient();
        Card k = find(store, c, req.param("id"));
        if (k == null) return fail(404, "La tarjeta no existe.");
        if (k.domiciliation) return fail(409, "No se puede eliminar la tarjeta domiciliada.");
        cards(store).all.remove(k);
        return Reply.ok(Reply.data("00", "Tarjeta eliminada", null));
    }

    private static Reply lastUsed(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonArray out = new JsonArray();
        Ledger.CardUsed u = Ledger.of(store).lastCard(c);
        if (u != null) {
            String holder = u.holder.trim().isEmpty() ? c.fullName() : u.holder.trim();
            int sp = holder.indexOf(' ');
            String first = sp < 0 ? holder : holder.substring(0, sp);
            String last = sp < 0 ? (c.lastName.isEmpty() ? first : c.lastName) : holder.substring(sp + 1).trim();
            out.add(o("FullName", holder, "FirstName", first, "LastName", last,
                    "CardNumber", u.number, "Expiration", u.expMonth + "/" + u.expYear));
        }
        return Reply.ok(Reply.data("00", "", out));
    }

    private static Reply binInfo(Store store, Request req) {
        req.requireClient();
        String bin = Store.digits(req.param("bin"));
        String brand = bin.length() >= 6 ? Extra.brand(bin) : null;
        if (brand == null) return Reply.ok(Reply.data("01", "BIN no reconocido", null));
        JsonObject e = Extra.bin(store, bin);
        JsonArray out = new JsonArray();
        out.add(o("BinCard", bin.substring(0, 6), "Bank", e == null ? "" : Store.s(e, "Bank", ""),
                "Country", e == null ? "" : Store.s(e, "Country", ""),
                "CardType", e == null ? "" : Store.s(e, "CardType", ""), "Brand", brand));
        return Reply.ok(Reply.data("00", "", out));
    }
}
