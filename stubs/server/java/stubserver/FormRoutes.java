// Part of the stand-in server that replaces the app's backend (which can't be had):
// the required profile form shown while a client's RequestCustomerInformation is true.
//   GET  api/forms/required -> {"Value":{"DatosGenericos":[field...]}} prefilled from the profile
//   POST api/forms/required [{"Id"|"_Id","Value"|"_Value"}...] -> stores the values on the
//        profile and clears RequestCustomerInformation
// The field definitions and the state/city option lists come from the seed's "RequiredForm".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormRoutes {

    static void register(StubServer s, Store store) {
        s.route("GET", "api/forms/required", r -> getRequiredForm(r, store));
        s.route("POST", "api/forms/required", r -> saveRequiredForm(r, store));
    }

    private static JsonObject definition(Store store) {
        JsonObject seed = store.seed();
        return seed.has("RequiredForm") ? seed.getAsJsonObject("RequiredForm") : new JsonObject();
    }

    /** The option lists named by a field's "Options" ("States" / "Cities"). */
    private static JsonArray options(Store store, JsonObject field) {
        String name = Store.s(field, "Options", "");
        return name.isEmpty() ? new JsonArray() : Store.arr(definition(store), name);
    }

    /** The profile value a field maps to (through "ClientField"), else the value saved in the form. */
    private static String currentValue(Store.Client c, JsonObject field) {
        String id = Store.s(field, "Id", "");
        switch (Store.s(field, "ClientField", "")) {
            case "State":
                return c.stateId > 0 ? String.valueOf(c.stateId) : "0";
            case "City":
                return c.cityId > 0 ? String.valueOf(c.cityId) : "0";
            case "BirthDate":
                return c.birthDate;
            case "Email":
                return c.email;
            default:
                String v = c.formValues.get(id);
                return v == null ? "" : v;
        }
    }

    static Reply getRequiredForm(Request r, Store store) {
        Store.Client c = r.requireClient();
        JsonArray fields = new JsonArray();
        for (JsonElement e : Store.arr(definition(store), "Fields")) {
            JsonObject def = e.getAsJsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("Id", Store.s(def, "Id", ""));
            f.addProperty("Label", Store.s(def, "Label", ""));
            f.addProperty("Value", currentValue(c, def));
            f.addProperty("InputType", Store.s(def, "InputType", "text"));
            f.addProperty("MaxLength", Store.s(def, "MaxLength", "50"));
            f.addProperty("IsRequired", Store.b(def, "IsRequired", false));
            f.addProperty("Dependency", Store.s(def, "Dependency", ""));
            f.add("OptionList", options(store, def).deepCopy());
            fields.add(f);
        }
        return Reply.ok(Reply.value("", "DatosGenericos", fields));
    }

    private static JsonObject option(JsonArray list, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(Store.s(o, "Value", null))) return o;
        }
        return null;
    }

    static Reply saveRequiredForm(Request r, Store store) {
        Store.Client c = r.requireClient();
        JsonArray items = r.body != null && r.body.isJsonObject()
                ? Request.arr(r.body.getAsJsonObject(), "Items", "Fields", "DatosGenericos")
                : r.array();
        Map<String, String> sent = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            sent.put(Request.str(item, "Id", "_Id"), Request.str(item, "Value", "_Value").trim());
        }
        // Check every field first, so a refused form changes nothing.
        Map<String, String> values = new LinkedHashMap<>();
        String stateValue = sent.containsKey("id_estado") ? sent.get("id_estado") : String.valueOf(c.stateId);
        for (JsonElement e : Store.arr(definition(store), "Fields")) {
            JsonObject def = e.getAsJsonObject();
            String id = Store.s(def, "Id", "");
            String label = Store.s(def, "Label", id);
            String v = sent.containsKey(id) ? sent.get(id) : currentValue(c, def);
            boolean dropdown = "dropdown".equals(Store.s(def, "InputType", ""));
            boolean empty = v.isEmpty() || (dropdown && v.equals("0"));
            if (empty) {
                if (Store.b(def, "IsRequired", false)) {
                    return Reply.message(400, "Favor de completar el campo " + label + ".");
                }
                values.put(id, "");
                continue;
            }
            if (dropdown) {
                JsonObject opt = option(options(store, def), v);
                if (opt == null) {
                    return Reply.message(400, "El valor del campo " + label + " no es válido.");
                }
                String dependsOn = Store.s(def, "Dependency", "");
                if (!dependsOn.isEmpty() && !Store.s(opt, "IdDependency", "").equals(stateValue)) {
                    return Reply.message(400, "El valor del campo " + label + " no corresponde al campo del que depende.");
                }
            } else if ("date".equals(Store.s(def, "InputType", ""))) {
                try {
                    LocalDate.parse(v);
                } catch (DateTimeParseException bad) {
                    return Reply.message(400, "La fecha del campo " + label + " debe tener el formato aaaa-mm-dd.");
                }
            }
            int max = Integer.parseInt(Store.s(def, "MaxLength", "0"));
            if (!dropdown && max > 0 && v.length() > max) {
                return Reply.message(400, "El campo " + label + " admite hasta " + max + " caracteres.");
            }
            values.put(id, v);
        }
        for (JsonElement e : Store.arr(definition(store), "Fields")) {
            JsonObject def = e.getAsJsonObject();
            String id = Store.s(def, "Id", "");
            String v = values.get(id);
            c.formValues.put(id, v);
            switch (Store.s(def, "ClientField", "")) {
                case "State":
                    if (!v.isEmpty()) {
                        c.stateId = Integer.parseInt(v);
                        c.state = Store.s(option(options(store, def), v), "Text", "");
                    }
                    break;
                case "City":
                    if (!v.isEmpty()) {
                        c.cityId = Integer.parseInt(v);
                        c.city = Store.s(option(options(store, def), v), "Text", "");
                    }
                    break;
                case "BirthDate":
                    c.birthDate = v;
                    break;
                case "Email":
                    c.email = v;
                    break;
                default:
                    break;
            }
        }
        c.requestCustomerInformation = false;
        return Reply.ok(Reply.value("Información guardada.", "DatosGenericos", new JsonArray()));
    }
}
