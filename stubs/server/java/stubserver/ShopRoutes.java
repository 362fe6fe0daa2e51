// Part of the stand-in server that replaces the app's backend (which can't be had):
// the shop. Products and the multi-product rule are kept in
// seed-extra.json ("Products", "DiscountRule").
//   GET  api/shop/catalogue   products on sale in the client's country
//   POST api/shop/discount    prices a cart: {"Products":[{"ProductId","ProductName","ProductCost"}]}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Extra.o;

public class ShopRoutes {

    /** A priced cart. */
    static final class Cart {
        final List<JsonObject> products = new ArrayList<>();
        double subtotal;
        double total;
        double percent;
        String typeOfSale;
    }

    static void register(StubServer s, Store store) {
        s.route("GET", "api/shop/catalogue", req -> catalogue(store, req));
        s.route("POST", "api/shop/discount", req -> discount(store, req));
    }

    /** The products sold in the client's country. */
    static List<JsonObject> products(Store store, Store.Client c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Extra.arr(store, "Products")) {
            JsonObject p = e.getAsJsonObject();
            if (c.countryCode.equalsIgnoreCase(Store.s(p, "Country", "MX"))) out.add(p);
        }
        return out;
    }

    private static Reply catalogue(Store store, Request req) {
        Store.Client c = req.requireClient();
        if (!c.ecommerceEnabled) {
            return Reply.ok(Reply.data("01", "La tienda no está disponible para este cliente.", null));
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : products(store, c)) {
            String url = Store.s(p, "Url", "");
            // The app loads every product image, so an empty Url would break its rows: without an
            // image in the seed, the product's image path on this server (no image is kept there).
            if (url.isEmpty()) url = "http://" + req.header("Host") + "/images/products/" + Store.s(p, "ProductId", "") + ".png";
            out.add(o("ProductId", Store.s(p, "ProductId", ""), "Url", url,
                    "ProductName", Store.s(p, "ProductName", ""),
                    "ProductShortDescription", Store.s(p, "ProductShortDescription", ""),
                    "ProductLongDescription", Store.s(p, "ProductLongDescription", ""),
                    "ProductCost", Extra.money(Store.d(p, "ProductCost", 0)),
                    "ProductCostWithPromo", Extra.money(Store.d(p, "ProductCostWithPromo", Store.d(p, "ProductCost", 0)))));
        }
        return Reply.ok(Reply.data("00", "", out));
    }

    /** The cart items of a request body: {"Products":[...]} or a bare array. */
    static JsonArray items(JsonElement body) {
        if (body == null) return new JsonArray();
        if (body.isJsonArray()) return body.getAsJsonArray();
        if (body.isJsonObject()) return Request.arr(body.getAsJsonObject(), "Products", "products");
        return new JsonArray();
    }

    /**
     * Prices the items at the catalogue's promo prices, then takes the rule's percentage off every
     * item from the rule's position on (dearest first). Throws HttpError for an unknown product.
     */
    static Cart price(Store store, Store.Client c, JsonArray items) {
        Cart cart = new Cart();
        List<JsonObject> catalogue = products(store, c);
        for (JsonElement e : items) {
            String id = e.isJsonObject() ? Request.str(e.getAsJsonObject(), "ProductId", "productId") : e.getAsString();
            JsonObject found = null;
            for (JsonObject p : catalogue) if (Store.s(p, "ProductId", "").equals(id)) found = p;
            if (found == null) throw new HttpError(404, "El producto " + id + " no está a la venta.");
            cart.products.add(found);
        }
        List<Double> prices = new ArrayList<>();
        for (JsonObject p : cart.products) prices.add(Store.d(p, "ProductCostWithPromo", Store.d(p, "ProductCost", 0)));
        prices.sort((a, b) -> Double.compare(b, a));
        JsonObject rule = Extra.obj(store, "DiscountRule");
        int from = Store.i(rule, "FromItem", 2);
        double pct = Store.d(rule, "Percent", 0);
        boolean applies = pct > 0 && prices.size() >= from;
        for (int i = 0; i < prices.size(); i++) {
            double p = prices.get(i);
            cart.subtotal += p;
            cart.total += applies && i >= from - 1 ? Extra.round2(p * (100 - pct) / 100) : p;
        }
        cart.subtotal = Extra.round2(cart.subtotal);
        cart.total = Extra.round2(cart.total);
        cart.percent = applies ? pct : 0;
        cart.typeOfSale = applies ? Store.s(rule, "TypeOfSale", "Promoción") : Store.s(rule, "SingleSale", "Venta individual");
        return cart;
    }

    private static Reply discount(Store store, Request req) {
        Store.Client c = req.requireClient();
        JsonArray items = items(req.body);
        if (items.size() == 0) return Reply.ok(Reply.data("01", "El carrito está vacío.", null));
        Cart cart;
        try {
            cart = price(store, c, items);
        } catch (HttpError e) {
            return Reply.ok(Reply.data("01", e.getMessage(), null));
        }
        return Reply.ok(Reply.data("00", "", o("ProductCostWithPromo", Extra.money(cart.total),
                "ProductCost", Extra.money(cart.subtotal), "DiscountRate", Extra.money(cart.percent),
                "DiscountAmount", "$" + Extra.money(cart.subtotal - cart.total), "TypeOfSale", cart.typeOfSale)));
    }
}
