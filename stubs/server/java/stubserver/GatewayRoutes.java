// Part of the stand-in server that replaces the app's backend (which can't be had):
// a stand-in for the outside card payment gateway (tokenization and BIN lookup). No real
// card is charged anywhere.
//   POST kushki/tokens     header Public-Merchant-Id; checks the card (Luhn, expiry, CVV) and
//                          issues a one-time token for that card and amount
//   GET  kushki/bin/{bin}  header Public-Merchant-Id; bank, brand (from the first digits), type
// The payment route (api/payments/charge) accepts only tokens issued here (redeem()).
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

import static stubserver.Extra.o;

public class GatewayRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Token {
        String merchantId;
        Ledger.CardUsed card;
        double amount;
        String currency;
        LocalDateTime expires;
    }

    static void register(StubServer s, Store store) {
        s.route("POST", "kushki/tokens", req -> token(store, req));
        s.route("GET", "kushki/bin/{bin}", req -> bin(store, req));
    }

    private static Map<String, Token> tokens(Store store) {
        return Extra.state(store, "gateway.tokens", HashMap::new);
    }

    private static Reply refuse(int status, String code, String message) {
        return Reply.json(status, o("code", code, "message", message));
    }

    /** A merchant key the server knows: some client's ApiKeyPublic. */
    private static boolean knownMerchant(Store store, String id) {
        if (id == null || id.isEmpty()) return false;
        for (Store.Client c : store.clients) if (id.equals(c.apiKeyPublic)) return true;
        return false;
    }

    private static Reply token(Store store, Request req) {
        String merchant = req.header("Public-Merchant-Id");
        if (!knownMerchant(store, merchant)) {
            return refuse(401, "K004", "ID de comercio o credencial no válido");
        }
        if (req.body == null || !req.body.isJsonObject() || !req.body.getAsJsonObject().has("card")
                || !req.body.getAsJsonObject().get("card").isJsonObject()) {
            return refuse(400, "K001", "Cuerpo de la petición inválido");
        }
        JsonObject body = req.body.getAsJsonObject();
        JsonObject card = body.getAsJsonObject("card");
        String name = Request.str(card, "name").trim();
        String number = Request.str(card, "number").replaceAll("[ -]", "");
        String month = Request.str(card, "expiryMonth").trim();
        String year = Request.str(card, "expiryYear").trim();
        String cvv = Request.str(card, "cvv").trim();
        String currency = Request.str(body, "currency");
        double amount;
        try {
            amount = Double.parseDouble(Request.str(body, "totalAmount"));
        } catch (NumberFormatException e) {
            return refuse(400, "K001", "Monto inválido");
        }

        if (name.isEmpty()) return refuse(400, "017", "El nombre del titular es obligatorio");
        if (!Extra.luhn(number)) return refuse(400, "017", "Número de tarjeta inválido");
        if (!month.matches("[0-9]{1,2}") || !year.matches("[0-9]{2}|[0-9]{4}")) {
            return refuse(400, "017", "Fecha de vencimiento inválida");
        }
        int m = Integer.parseInt(month);
        int y = Integer.parseInt(year);
        if (y < 100) y += 2000;
        if (m < 1 || m > 12) return refuse(400, "017", "Fecha de vencimiento inválida");
        if (YearMonth.of(y, m).isBefore(YearMonth.from(store.today()))) {
            return refuse(400, "017", "Tarjeta vencida");
        }
        if (!cvv.matches("[0-9]{3,4}")) return refuse(400, "017", "Código de seguridad (CVV) inválido");
        if (!"MXN".equals(currency) && !"COP".equals(currency)) return refuse(400, "K001", "Moneda no soportada");
        if (amount < 0) return refuse(400, "K001", "Monto inválido");

        Token t = new Token();
        t.merchantId = merchant;
        t.card = new Ledger.CardUsed();
        t.card.holder = name;
        t.card.number = number;
        t.card.expMonth = String.format("%02d", m);
        t.card.expYear = String.format("%02d", y % 100);
        t.card.brand = String.valueOf(Extra.brand(number));
        t.amount = amount;
        t.currency = currency;
        t.expires = store.now().plusMinutes(Store.i(Extra.obj(store, "Gateway"), "TokenMinutes", 30));
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 32; i++) id.append(Character.forDigit(RANDOM.nextInt(16), 16));
        tokens(store).put(id.toString(), t);
        return Reply.ok(o("token", id.toString()));
    }

    /** Uses up a token issued here and still live; null when it was not issued, used or expired. */
    static Token redeem(Store store, String token) {
        if (token == null || token.isEmpty()) return null;
        Token t = tokens(store).remove(token);
        if (t == null || t.expires.isBefore(store.now())) return null;
        return t;
    }

    private static Reply bin(Store store, Request req) {
        if (!knownMerchant(store, req.header("Public-Merchant-Id"))) {
            return refuse(401, "K004", "ID de comercio o credencial no válido");
        }
        String bin = Store.digits(req.param("bin"));
        if (bin.length() < 6) return refuse(400, "K001", "El BIN debe tener 6 dígitos");
        String brand = Extra.brand(bin);
        if (brand == null) return refuse(404, "K010", "BIN no reconocido");
        JsonObject entry = Extra.bin(store, bin);
        return Reply.ok(o("bank", entry == null ? "" : Store.s(entry, "Bank", ""),
                "brand", brand.toLowerCase(),
                "cardType", entry == null ? "credit" : Store.s(entry, "CardType", "credit")));
    }
}
