// Part of the stand-in server that replaces the app's backend (which can't be had):
// the treatment record of a customer: one row per contracted area with the
// progress of its sessions, from the Store's packages.
//   GET api/areas/file?accessKey=<customer key>   (AccessKey header = the logged-in client)
package stubserver;

import com.google.gson.JsonArray;

import static stubserver.Extra.o;

public class AreaFileRoutes {

    static void register(StubServer s, Store store) {
        s.route("GET", "api/areas/file", req -> file(store, req));
    }

    private static Reply file(Store store, Request req) {
        Store.Client actor = req.requireClient();
        String key = req.query("accessKey");
        if (key == null || key.isEmpty()) key = req.query("customerAccessKey");
        Store.Client target = key == null || key.isEmpty() ? actor : store.clientByKey(key);
        if (target == null) return Reply.ok(Reply.data("01", "Cliente no encontrado.", new JsonArray()));
        if (!store.canActFor(actor, target)) {
            return Reply.ok(Reply.data("01", "No puedes consultar el expediente de este cliente.", new JsonArray()));
        }
        JsonArray rows = new JsonArray();
        for (Store.ClientPackage p : store.packagesOf(target)) {
            for (Store.ContractArea a : p.areas) {
                Store.Area area = store.area(a.areaId);
                int pct = a.sessions <= 0 ? 0 : (int) Math.min(100, 100L * a.sessionsDone / a.sessions);
                rows.add(o("IdFile", p.id + "-" + a.areaId, "PackageId", p.id, "IdArea", a.areaId,
                        "Area", area == null ? "" : area.description, "Percertage", String.valueOf(pct),
                        "Url", ""));
            }
        }
        return Reply.ok(Reply.data("00", "", rows));
    }
}
