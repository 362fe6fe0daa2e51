// Part of the stand-in server that replaces the app's backend (which can't be had):
// the account ledger behind balance, payment history and charges. Each package of the Store
// is a debt paid by instalments (plan from seed-extra.json "PaymentPlans", else the owner's
// PaymentsQuantity every "DefaultPlan".IntervalDays); fees (e.g. a branch change) are debts
// due at once. Payments are allocated to debts and keep each package's PendingBalance in step.
// Seeded payments ("Payments") are loaded first; what a package shows as paid beyond them
// becomes an opening payment on its purchase day.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Ledger {

    static final double HALF_CENT = 0.005;

    static final class Instalment {
        final LocalDate due;
        final double amount;

        Instalment(LocalDate due, double amount) {
            this.due = due;
            this.amount = amount;
        }
    }

    static final class Debt {
        String id;
        String clientId;
        /** Package id, or null for a fee. */
        String packageId;
        LocalDateTime date;
        double total;
        String concept;
        String description;
        List<Instalment> plan = new ArrayList<>();
    }

    /** Card snapshot kept with a card payment. */
    static final class CardUsed {
        String holder;
        String number;
        String expMonth;
        String expYear;
        String brand;
    }

    static final class Payment {
        String payerId;
        LocalDateTime date;
        double amount;
        String concept;
        String description;
        String method;
        String ticket;
        String currency;
        String months;
        CardUsed card;
        final Map<String, Double> alloc = new LinkedHashMap<>();
    }

    static final class Balance {
        double current;
        double due;
        LocalDateTime next;
        double nextAmount;
        double totalPackages;
        double totalPaid;
    }

    final Store store;
    final List<Debt> debts = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    private int nextTicket;
    private int nextFee = 1;

    static Ledger of(Store store) {
        return Extra.state(store, "ledger", () -> new Ledger(store));
    }

    private Ledger(Store store) {
        this.store = store;
        this.nextTicket = Store.i(Extra.seed(store), "FirstTicket", 100001);
        for (Store.ClientPackage p : store.packages) debts.add(packageDebt(p, plan(p)));
        for (JsonElement e : Extra.arr(store, "Payments")) {
            JsonObject o = e.getAsJsonObject();
            Debt d = debt("P" + Store.s(o, "PackageId", ""));
            if (d == null) continue;
            Payment p = new Payment();
            p.payerId = Store.s(o, "CustomerId", d.clientId);
            p.date = store.today().plusDays(Store.i(o, "DayOffset", 0)).atTime(LocalTime.parse(Store.s(o, "Time", "12:00")));
            p.amount = Store.d(o, "Amount", 0);
            p.concept = Store.s(o, "PaymentConcept", "Abono a paquete " + d.packageId);
            p.method = Store.s(o, "PaymentMethod", "Efectivo");
            p.currency = currencyOfClient(p.payerId);
            p.ticket = ticket();
            String cardId = Store.s(o, "CardId", "");
            if (!cardId.isEmpty()) {
                for (JsonElement ce : Extra.arr(store, "Cards")) {
                    JsonObject c = ce.getAsJsonObject();
                    if (cardId.equals(Store.s(c, "id", ""))) p.card = card(c);
                }
                if (p.card != null) p.method = "Tarjeta " + p.card.brand + " **** " + Extra.last4(p.card.number);
            }
            p.description = Store.s(o, "Description", "Ticket " + p.ticket);
            p.alloc.put(d.id, p.amount);
            payments.add(p);
        }
        for (Store.ClientPackage pkg : store.packages) opening(pkg);
        payments.sort(Comparator.comparing(p -> p.date));
    }

    private String currencyOfClient(String id) {
        Store.Client c = store.clientById(id);
        return c == null ? "MXN" : Extra.currency(c);
    }

    static CardUsed card(JsonObject c) {
        CardUsed u = new CardUsed();
        u.holder = Store.s(c, "cardHolderName", "");
        u.number = Store.digits(Store.s(c, "cardNumber", ""));
        u.expMonth = Store.s(c, "expMonth", "");
        u.expYear = Store.s(c, "expYear", "");
        String brand = Store.s(c, "brand", "");
        u.brand = brand.isEmpty() ? String.valueOf(Extra.brand(u.number)) : brand;
        return u;
    }

    String ticket() {
        return "EP-" + (nextTicket++);
    }

    /** What a package already shows as paid, beyond its recorded payments, as an opening payment. */
    private void opening(Store.ClientPackage pkg) {
        Debt d = debt("P" + pkg.id);
        double gap = Extra.round2((pkg.totalCost - pkg.pendingBalance) - paid(d));
        if (gap > HALF_CENT) {
            Payment p = new Payment();
            p.payerId = pkg.clientId;
            p.date = pkg.purchaseDate;
            p.amount = gap;
            p.concept = "Pago inicial paquete " + pkg.id;
            p.method = "Sucursal";
            p.currency = currencyOfClient(pkg.clientId);
            p.ticket = ticket();
            p.description = "Ticket " + p.ticket;
            p.alloc.put(d.id, gap);
            payments.add(p);
        }
        pkg.pendingBalance = Extra.round2(d.total - paid(d));
    }

    /** Plan of a package: seed "PaymentPlans" entry, else PaymentsQuantity of owner (or manager). */
    private int[] plan(Store.ClientPackage p) {
        int interval = Store.i(Extra.obj(store, "DefaultPlan"), "IntervalDays", 30);
        for (JsonElement e : Extra.arr(store, "PaymentPlans")) {
            JsonObject o = e.getAsJsonObject();
            if (p.id.equals(Store.s(o, "PackageId", ""))) {
                return new int[]{Math.max(1, Store.i(o, "Instalments", 1)), Store.i(o, "IntervalDays", interval)};
            }
        }
        Store.Client owner = store.clientById(p.clientId);
        int n = owner == null ? 0 : owner.paymentsQuantity;
        if (n <= 0 && owner != null && owner.managerId != null) {
            Store.Client m = store.clientById(owner.managerId);
            if (m != null) n = m.paymentsQuantity;
        }
        return new int[]{Math.max(1, n), interval};
    }

    private Debt packageDebt(Store.ClientPackage p, int[] plan) {
        Debt d = new Debt();
        d.id = "P" + p.id;
        d.clientId = p.clientId;
        d.packageId = p.id;
        d.date = p.purchaseDate;
        d.total = p.totalCost;
        d.concept = "Compra de paquete " + p.id;
        List<String> names = new ArrayList<>();
        for (Store.ContractArea a : p.areas) {
            Store.Area area = store.area(a.areaId);
            names.add(area == null ? a.areaId : area.description);
        }
        d.description = String.join(", ", names);
        int n = plan[0];
        double each = Extra.round2(p.totalCost / n);
        double sum = 0;
        for (int k = 0; k < n; k++) {
            double amount = k == n - 1 ? Extra.round2(p.totalCost - sum) : each;
            sum += amount;
            d.plan.add(new Instalment(p.purchaseDate.toLocalDate().plusDays((long) k * plan[1]), amount));
        }
        return d;
    }

    /** Adds debts for packages created after start (by any module). */
    private void sync() {
        for (Store.ClientPackage p : store.packages) {
            if (debt("P" + p.id) == null) {
                debts.add(packageDebt(p, plan(p)));
                opening(p);
            }
        }
    }

    /** Registers a package just created, with an explicit number of instalments. */
    Debt addPackage(Store.ClientPackage p, int instalments) {
        int interval = Store.i(Extra.obj(store, "DefaultPlan"), "IntervalDays", 30);
        Debt d = packageDebt(p, new int[]{Math.max(1, instalments), interval});
        debts.add(d);
        return d;
    }

    Debt addFee(Store.Client c, double amount, String concept, String description, LocalDateTime when) {
        Debt d = new Debt();
        d.id = "F" + (nextFee++);
        d.clientId = c.id;
        d.date = when;
        d.total = Extra.round2(amount);
        d.concept = concept;
        d.description = description;
        d.plan.add(new Instalment(when.toLocalDate(), d.total));
        debts.add(d);
        return d;
    }

    Debt debt(String id) {
        for (Debt d : debts) if (d.id.equals(id)) return d;
        return null;
    }

    double paid(Debt d) {
        double s = 0;
        for (Payment p : payments) {
            Double a = p.alloc.get(d.id);
            if (a != null) s += a;
        }
        return Extra.round2(s);
    }

    private static Set<String> ids(List<Store.Client> account) {
        Set<String> ids = new HashSet<>();
        for (Store.Client c : account) ids.add(c.id);
        return ids;
    }

    List<Debt> debtsOf(List<Store.Client> account) {
        sync();
        Set<String> ids = ids(account);
        List<Debt> out = new ArrayList<>();
        for (Debt d : debts) if (ids.contains(d.clientId)) out.add(d);
        return out;
    }

    Balance balance(List<Store.Client> account) {
        Balance b = new Balance();
        LocalDate today = store.today();
        LocalDate nextDate = null;
        LocalDateTime lastActivity = null;
        List<Debt> mine = debtsOf(account);
        for (Debt d : mine) {
            double paid = paid(d);
            if (d.packageId != null) b.totalPackages += d.total;
            b.totalPaid += paid;
            b.current += Math.max(0, d.total - paid);
            double dueByToday = 0;
            for (Instalment i : d.plan) if (!i.due.isAfter(today)) dueByToday += i.amount;
            b.due += Math.max(0, dueByToday - paid);
            LocalDate first = firstUnpaid(d, paid);
            if (first != null && (nextDate == null || first.isBefore(nextDate))) nextDate = first;
            if (lastActivity == null || d.date.isAfter(lastActivity)) lastActivity = d.date;
        }
        if (nextDate != null) {
            for (Debt d : mine) {
                double paid = paid(d);
                double cum = 0;
                for (Instalment i : d.plan) {
                    cum += i.amount;
                    if (cum > paid + HALF_CENT) {
                        if (i.due.equals(nextDate)) b.nextAmount += cum - paid;
                        break;
                    }
                }
            }
            b.next = nextDate.atStartOfDay();
        } else if (!mine.isEmpty()) {
            // Settled: the date of the last payment on these debts (shown as "Liquidado").
            for (Payment p : payments) {
                for (Debt d : mine) {
                    if (p.alloc.containsKey(d.id) && p.date.isAfter(lastActivity)) lastActivity = p.date;
                }
            }
            b.next = lastActivity;
        }
        b.current = Extra.round2(b.current);
        b.due = Extra.round2(b.due);
        b.nextAmount = Extra.round2(b.nextAmount);
        b.totalPackages = Extra.round2(b.totalPackages);
        b.totalPaid = Extra.round2(b.totalPaid);
        return b;
    }

    /** Due date of the first instalment not fully covered by what was paid, or null when paid off. */
    private static LocalDate firstUnpaid(Debt d, double paid) {
        double cum = 0;
        for (Instalment i : d.plan) {
            cum += i.amount;
            if (cum > paid + HALF_CENT) return i.due;
        }
        return null;
    }

    /** Spreads a payment over the account's debts: fees first, then oldest instalments first. */
    void allocate(Payment p, List<Store.Client> account) {
        List<Debt> open = new ArrayList<>();
        for (Debt d : debtsOf(account)) if (d.total - paid(d) > HALF_CENT) open.add(d);
        open.sort(Comparator.comparing((Debt d) -> d.packageId != null)
                .thenComparing(d -> firstUnpaid(d, paid(d)))
                .thenComparing(d -> d.date));
        double left = p.amount;
        for (Debt d : open) {
            if (left <= HALF_CENT) break;
            double take = Extra.round2(Math.min(left, d.total - paid(d)));
            p.alloc.put(d.id, take);
            left = Extra.round2(left - take);
        }
    }

    /** Records a payment and brings package pending balances up to date. */
    void record(Payment p) {
        payments.add(p);
        for (String id : p.alloc.keySet()) {
            Debt d = debt(id);
            if (d != null && d.packageId != null) {
                Store.ClientPackage pkg = store.pkg(d.packageId);
                if (pkg != null) pkg.pendingBalance = Extra.round2(d.total - paid(d));
            }
        }
    }

    /** Movements of the account, newest first: charges (debts) and payments. */
    List<JsonObject> movements(List<Store.Client> account) {
        List<Debt> mine = debtsOf(account);
        Set<String> ids = ids(account);
        List<Object[]> rows = new ArrayList<>();
        for (Debt d : mine) {
            rows.add(new Object[]{d.date, Extra.o("PaymentTitle", "Cargo", "PaymentDate", d.date.format(Store.WIRE),
                    "PaymentHour", d.date.toLocalTime().toString().substring(0, 5), "Amount", d.total,
                    "PaymentMethod", "", "Description", d.description, "PaymentConcept", d.concept,
                    "ChargeType", "cargo"), true});
        }
        for (Payment p : payments) {
            boolean touches = ids.contains(p.payerId);
            for (Debt d : mine) touches |= p.alloc.containsKey(d.id);
            if (!touches) continue;
            rows.add(new Object[]{p.date, Extra.o("PaymentTitle", "Pago", "PaymentDate", p.date.format(Store.WIRE),
                    "PaymentHour", p.date.toLocalTime().toString().substring(0, 5), "Amount", p.amount,
                    "PaymentMethod", p.method, "Description", p.description, "PaymentConcept", p.concept,
                    "ChargeType", "abono", "TicketNumber", p.ticket, "Currency", p.currency,
                    "Months", p.months == null ? "" : p.months), false});
        }
        // Newest first; at the same moment a payment is listed above the charge it follows.
        rows.sort((a, b) -> {
            int byDate = ((LocalDateTime) b[0]).compareTo((LocalDateTime) a[0]);
            return byDate != 0 ? byDate : Boolean.compare((Boolean) a[2], (Boolean) b[2]);
        });
        List<JsonObject> out = new ArrayList<>();
        for (Object[] r : rows) out.add((JsonObject) r[1]);
        return out;
    }

    /** Card of the client's latest card payment, or null. */
    CardUsed lastCard(Store.Client c) {
        CardUsed last = null;
        LocalDateTime when = null;
        for (Payment p : payments) {
            if (p.card != null && c.id.equals(p.payerId) && (when == null || !p.date.isBefore(when))) {
                last = p.card;
                when = p.date;
            }
        }
        return last;
    }
}
