// Part of the stand-in server that replaces the app's backend (which can't be had):
// login by phone and one-time code, and the support WhatsApp number.
//   POST api/login/phone      {"PhoneNumber","CountryCode"} -> makes a one-time code and
//                             "sends" it (printed on the console, the stand-in for WhatsApp)
//   POST api/login            {"AccessKey","Otp"} -> {"Value":{"User":{...}}}
//   GET  api/support/whatsapp -> {"responseCode","reponseMsg","data":[{"WhatsAppNumber"}]}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LoginRoutes {

    static void register(StubServer s, Store store) {
        s.route("POST", "api/login/phone", r -> validatePhone(r, store));
        s.route("POST", "api/login", r -> login(r, store));
        s.route("GET", "api/support/whatsapp", r -> supportNumber(store));
    }

    private static JsonObject phoneBody(String code, String message, JsonObject value) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("Message", message);
        o.add("Value", value);
        return o;
    }

    static Reply validatePhone(Request r, Store store) {
        JsonObject body = r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject() : new JsonObject();
        String phone = Request.str(body, "PhoneNumber", "Phone");
        String countryCode = Request.str(body, "CountryCode");
        if (Store.digits(phone).isEmpty()) {
            return Reply.json(400, phoneBody("01", "Ingrese su número de teléfono.", new JsonObject()));
        }
        Store.Client c = store.clientByPhone(phone, countryCode);
        if (c == null) {
            return Reply.json(307, phoneBody("02", "El número de teléfono no coincide con ninguna cuenta.", new JsonObject()));
        }
        String code = store.issueCode(c);
        System.out.println("[stub WhatsApp] código de acceso para " + c.dialCode + " " + c.phone + ": " + code);
        JsonObject validation = new JsonObject();
        validation.addProperty("PhoneNumber", c.phone);
        validation.addProperty("CountryCode", c.dialCode);
        validation.addProperty("ExpiresInMinutes", store.setting("CodeMinutes", 10));
        JsonObject value = new JsonObject();
        value.add("PhoneValidationResponse", validation);
        return Reply.ok(phoneBody("00", "Le enviamos un código de acceso por WhatsApp.", value));
    }

    static Reply login(Request r, Store store) {
        JsonObject body = r.object();
        String key = Request.str(body, "AccessKey").trim();
        String otp = Request.str(body, "Otp", "OTP", "Code").trim();
        Store.Client c;
        if (!otp.isEmpty()) {
            c = store.redeemCode(otp);
            if (c == null || (!key.isEmpty() && !key.equals(c.accessKey))) {
                return Reply.message(401, "El código de acceso es incorrecto o ha expirado.");
            }
        } else {
            c = store.clientByKey(key);
            if (c == null) {
                return Reply.message(401, "Su sesión no es válida, ingrese nuevamente con su número de teléfono.");
            }
        }
        JsonObject value = new JsonObject();
        value.add("User", user(c, store));
        JsonObject o = new JsonObject();
        o.addProperty("Message", "");
        o.add("Value", value);
        return Reply.ok(o);
    }

    /** The logged-in user: every key LoginActivity reads. */
    static JsonObject user(Store.Client c, Store store) {
        Store.Branch b = store.branch(c.branchId);
        JsonObject u = new JsonObject();
        u.addProperty("AccessKey", c.accessKey);
        u.addProperty("FullName", c.fullName());
        u.addProperty("FirstName", c.firstName);
        u.addProperty("LastName", c.lastName);
        u.addProperty("Gender", c.gender);
        u.addProperty("Email", c.email);
        u.addProperty("BirthDate", c.birthDate);
        u.addProperty("PhoneNumber", c.phone);
        u.addProperty("UrlPhoto", c.urlPhoto);
        u.addProperty("BranchId", c.branchId);
        u.addProperty("BranchName", b == null ? "" : b.name);
        u.addProperty("CountryId", c.countryId);
        u.addProperty("Country", c.country);
        u.addProperty("StateId", c.stateId);
        u.addProperty("State", c.state);
        u.addProperty("CityId", c.cityId);
        u.addProperty("City", c.city);
        u.addProperty("CountryCode", c.countryCode);
        u.addProperty("CallCenterEnabled", c.callCenterEnabled);
        u.addProperty("ChallengeEnabled", c.challengeEnabled);
        u.addProperty("ChallengeId", c.challengeId);
        u.addProperty("EcommerceEnabled", c.ecommerceEnabled);
        u.addProperty("BoolPaymentModule", c.boolPaymentModule);
        u.addProperty("PercentagePayment", c.percentagePayment);
        u.addProperty("PaymentsQuantity", c.paymentsQuantity);
        u.addProperty("RequestCustomerInformation", c.requestCustomerInformation);
        u.addProperty("ApiKeyPublic", c.apiKeyPublic);
        u.addProperty("Bloque", c.bloque);
        u.addProperty("TwilioURL", c.twilioUrl);
        u.addProperty("TwilioAccessToken", c.twilioAccessToken);
        u.add("CustomMenu", c.customMenu.deepCopy());
        return u;
    }

    static Reply supportNumber(Store store) {
        JsonObject support = store.seed().has("Support") ? store.seed().getAsJsonObject("Support") : new JsonObject();
        JsonArray data = new JsonArray();
        String number = Store.s(support, "WhatsAppNumber", "");
        if (!number.isEmpty()) {
            JsonObject n = new JsonObject();
            n.addProperty("WhatsAppNumber", number);
            data.add(n);
        }
        return Reply.ok(Reply.data("00", "", data));
    }
}
