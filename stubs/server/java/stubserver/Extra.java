// Part of the stand-in server that replaces the app's backend (which can't be had):
// the seed data of the branch, survey, shop, payment and card modules (stubs/seed-extra.json
// beside the main seed, or the file named by system property "stub.seedExtra"), and small
// helpers those modules share (JSON building, money text, card number checks).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.Supplier;

final class Extra {

    private Extra() {
    }

    static Path path() {
        String p = System.getProperty("stub.seedExtra");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        Path main = Store.seedPath().toAbsolutePath();
        return main.resolveSibling("seed-extra.json");
    }

    /** The extra seed, read once per Store. */
    static JsonObject seed(Store store) {
        return store.state("extra.seed", () -> {
            Path p = path();
            try {
                return new JsonParser().parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read seed file " + p, e);
            }
        });
    }

    /**
     * A module's state like Store.state, but built outside the Store's map so that an init that
     * itself reads other state (the extra seed, the ledger) is safe. Callers hold the Store's lock.
     */
    static <T> T state(Store store, String name, Supplier<T> init) {
        T v = store.state(name, () -> null);
        if (v == null) {
            T made = init.get();
            v = store.state(name, () -> made);
        }
        return v;
    }

    static JsonArray arr(Store store, String key) {
        return Store.arr(seed(store), key);
    }

    static JsonObject obj(Store store, String key) {
        JsonObject s = seed(store);
        return s.has(key) && s.get(key).isJsonObject() ? s.getAsJsonObject(key) : new JsonObject();
    }

    /** A JSON object from name/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** Plain decimal text: "1500" for whole amounts, "1499.50" otherwise. */
    static String money(double v) {
        double r = round2(v);
        if (Math.abs(r - Math.rint(r)) < 0.005) return String.valueOf((long) Math.rint(r));
        return String.format(Locale.US, "%.2f", r);
    }

    /** Currency of the client's country. */
    static String currency(Store.Client c) {
        return "CO".equalsIgnoreCase(c.countryCode) ? "COP" : "MXN";
    }

    static String last4(String number) {
        String d = Store.digits(number);
        return d.length() <= 4 ? d : d.substring(d.length() - 4);
    }

    static boolean luhn(String digits) {
        if (digits == null || !digits.matches("[0-9]{12,19}")) return false;
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int n = digits.charAt(i) - '0';
            if (dbl) {
                n *= 2;
                if (n > 9) n -= 9;
            }
            sum += n;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** Card brand from the leading digits, or null when no known brand starts that way. */
    static String brand(String number) {
        String d = Store.digits(number);
        if (d.isEmpty()) return null;
        int two = d.length() >= 2 ? Integer.parseInt(d.substring(0, 2)) : -1;
        int three = d.length() >= 3 ? Integer.parseInt(d.substring(0, 3)) : -1;
        int four = d.length() >= 4 ? Integer.parseInt(d.substring(0, 4)) : -1;
        if (d.startsWith("4")) return "VISA";
        if (two == 34 || two == 37) return "AMEX";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MASTERCARD";
        if (two == 36 || two == 38 || (three >= 300 && three <= 305)) return "DINERS";
        if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) return "DISCOVER";
        return null;
    }

    /** The BIN table entry (seed "Bins") for the card's first six digits, or null. */
    static JsonObject bin(Store store, String number) {
        String d = Store.digits(number);
        if (d.length() < 6) return null;
        String b = d.substring(0, 6);
        for (JsonElement e : arr(store, "Bins")) {
            JsonObject o = e.getAsJsonObject();
            if (b.equals(Store.s(o, "Bin", ""))) return o;
        }
        return null;
    }

    /** Instalment month counts the card's BIN allows (empty when unknown or debit). */
    static JsonArray months(Store store, String number) {
        JsonObject b = bin(store, number);
        if (b == null || !"credit".equalsIgnoreCase(Store.s(b, "CardType", ""))) return new JsonArray();
        return Store.arr(b, "Months").deepCopy();
    }

    /** "MONTERREY" -> "Monterrey", "CIUDAD DE MÉXICO" -> "Ciudad de México". */
    static String titleCase(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        for (String w : s.toLowerCase(new Locale("es")).split(" ")) {
            if (w.isEmpty()) continue;
            boolean small = out.length() > 0 && w.matches("de|del|la|las|los|el|y");
            if (out.length() > 0) out.append(' ');
            out.append(small ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
        }
        return out.toString();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
