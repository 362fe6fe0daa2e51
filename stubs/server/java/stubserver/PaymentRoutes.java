// Part of the stand-in server that replaces the app's backend (which can't be had):
// balance, movements and card payments, over the Ledger.
// The account is the client plus the customers it manages.
//   GET  api/payments/balance               current balance, overdue, next instalment, totals
//   POST api/payments/history               movements; {"FilterType":"1"} recent, "2"/none all
//   GET  api/payments/deferred-months?bin=  bare [{"months":[...]}] from the BIN table
//   POST api/payments/charge                pays with a token issued by kushki/tokens: on the
//                                           balance (no products) or buying shop products
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Extra.o;

public class PaymentRoutes {

    private static final DateTimeFormatter RECEIPT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    static void register(StubServer s, Store store) {
        s.route("GET", "api/payments/balance", req -> balance(store, req));
        s.route("POST", "api/payments/history", req -> history(store, req));
        s.route("GET", "api/payments/deferred-months", req -> months(store, req));
        s.route("POST", "api/payments/charge", req -> charge(store, req));
    }

    private static Reply balance(Store store, Request req) {
        Store.Client c = req.requireClient();
        Ledger.Balance b = Ledger.of(store).balance(store.account(c));
        return Reply.ok(Reply.value("", "PaymentBalance", o("CurrentBalance", b.current, "BalanceDue", b.due,
                "NextPayment", b.next == null ? null : b.next.format(Store.WIRE), "NextPayment2", b.nextAmount,
                "TotalPackages", b.totalPackages, "TotalPaid", b.totalPaid)));
    }

    private static Reply history(Store store, Request req) {
        Store.Client c = req.requireClient();
        String filter = req.body != null && req.body.isJsonObject()
                ? Request.str(req.body.getAsJsonObject(), "FilterType", "filterType") : "";
        List<JsonObject> all = Ledger.of(store).movements(store.account(c));
        int limit = "1".equals(filter) ? Store.i(Extra.seed(store), "RecentMovements", 5) : Integer.MAX_VALUE;
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size() && i < limit; i++) out.add(all.get(i));
        return Reply.ok(Reply.value("", "Payments", out));
    }

    private static Reply months(Store store, Request req) {
        String bin = Store.digits(req.query("bin"));
        JsonArray out = new JsonArray();
        if (bin.length() < 6) return Reply.json(400, out);
        out.add(o("months", Extra.months(store, bin)));
        return Reply.ok(out);
    }

    private static Reply refuse(int status, String message) {
        return Reply.json(status, Reply.data("01", message, null));
    }

    private static Reply charge(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonObject b = req.object();
        double amount;
        try {
            amount = Extra.round2(Double.parseDouble(Request.str(b, "Amount", "amount")));
        } catch (NumberFormatException e) {
            return refuse(400, "Monto inválido.");
        }
        String months = Request.str(b, "Months", "months");
        JsonArray items = Request.arr(b, "Products", "products");

        GatewayRoutes.Token t = GatewayRoutes.redeem(store, Request.str(b, "Token", "token"));
        if (t == null) {
            return refuse(402, "Transacción rechazada: la tarjeta no fue validada por la pasarela de pago. Intente de nuevo.");
        }
        if (!t.merchantId.equals(c.apiKeyPublic)) {
            return refuse(402, "Transacción rechazada: el token no corresponde a este comercio.");
        }
        if (Math.abs(t.amount - amount) > 0.01) {
            return refuse(402, "Transacción rechazada: el monto no coincide con el autorizado para la tarjeta.");
        }
        if (!t.currency.equals(Extra.currency(c))) {
            return refuse(402, "Transacción rechazada: moneda no válida para este cliente.");
        }
        if (amount <= 0) return refuse(400, "El monto debe ser mayor a cero.");
        if (!months.isEmpty()) {
            boolean allowed = false;
            for (JsonElement m : Extra.months(store, t.card.number)) allowed |= m.getAsString().equals(months);
            if (!allowed) return refuse(402, "Transacción rechazada: la tarjeta no permite pagar a " + months + " meses.");
        }

        Ledger ledger = Ledger.of(store);
        LocalDateTime now = store.now();
        Ledger.Payment p = new Ledger.Payment();
        p.payerId = c.id;
        p.date = now;
        p.amount = amount;
        p.currency = t.currency;
        p.months = months.isEmpty() ? null : months;
        p.card = t.card;
        p.method = "Tarjeta " + t.card.brand + " **** " + Extra.last4(t.card.number);

        if (items.size() > 0) {
            if (!c.ecommerceEnabled) return refuse(403, "La tienda no está disponible para este cliente.");
            ShopRoutes.Cart cart;
            try {
                cart = ShopRoutes.price(store, c, items);
            } catch (HttpError e) {
                return refuse(e.status, e.getMessage());
            }
            double minimum = c.percentagePayment > 0 ? Extra.round2(cart.total * c.percentagePayment / 100) : cart.total;
            if (amount > cart.total + 0.01) return refuse(400, "El monto excede el total de la compra.");
            if (amount < minimum - 0.01) {
                return refuse(400, "El pago mínimo para esta compra es de $" + Extra.money(minimum) + ".");
            }
            p.ticket = ledger.ticket();
            Store.ClientPackage pkg = newPackage(store, c, cart, now);
            Ledger.Debt d = ledger.addPackage(pkg, c.paymentsQuantity);
            p.alloc.put(d.id, amount);
            List<String> names = new ArrayList<>();
            for (JsonObject prod : cart.products) names.add(Store.s(prod, "ProductName", ""));
            p.concept = "Compra en tienda";
            p.description = String.join(", ", names) + " (paquete " + pkg.id + ", ticket " + p.ticket + ")";
        } else {
            double owed = ledger.balance(store.account(c)).current;
            if (owed <= 0) return refuse(400, "No tienes saldo pendiente.");
            if (amount > owed + 0.01) {
                return refuse(400, "El monto excede tu saldo pendiente de $" + Extra.money(owed) + ".");
            }
            p.ticket = ledger.ticket();
            ledger.allocate(p, store.account(c));
            p.concept = "Abono a saldo";
            p.description = "Pago con tarjeta terminación " + Extra.last4(t.card.number) + " (ticket " + p.ticket + ")";
        }
        ledger.record(p);

        return Reply.ok(Reply.data("00", "Transacción aprobada", o("Created", now.format(RECEIPT),
                "ApprovedTransactionAmount", String.format(java.util.Locale.US, "%.2f", amount),
                "TicketNumber", p.ticket, "Currency", p.currency)));
    }

    /** A package for the client holding the areas (and sessions) of the products bought. */
    private static Store.ClientPackage newPackage(Store store, Store.Client c, ShopRoutes.Cart cart, LocalDateTime now) {
        int max = 0;
        for (Store.ClientPackage p : store.packages) max = Math.max(max, Extra.toInt(p.id));
        Store.ClientPackage pkg = new Store.ClientPackage();
        pkg.id = String.valueOf(max + 1);
        pkg.clientId = c.id;
        pkg.purchaseDate = now;
        pkg.totalCost = cart.total;
        pkg.pendingBalance = cart.total;
        pkg.raw = new JsonObject();
        for (JsonObject prod : cart.products) {
            int sessions = Store.i(prod, "Sessions", 8);
            for (JsonElement a : Store.arr(prod, "Areas")) {
                Store.ContractArea ca = pkg.area(a.getAsString());
                if (ca == null) {
                    ca = new Store.ContractArea();
                    ca.areaId = a.getAsString();
                    ca.purchased = true;
                    pkg.areas.add(ca);
                }
                ca.sessions += sessions;
            }
        }
        store.packages.add(pkg);
        return pkg;
    }
}
