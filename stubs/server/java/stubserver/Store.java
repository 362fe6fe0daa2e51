// Part of the stand-in server that replaces the app's backend (which can't be had):
// the in-memory state (clients, related customers, branches, area catalogue, packages,
// appointments, one-time login codes), loaded at start from the seed JSON file
// (system property "stub.seed", else stubs/seed.json under the working directory).
// Appointment and purchase dates in the seed are day offsets from today, so the data
// stays current. Other route modules read their own seed sections through seed() and keep
// their own state through state(name, init).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class Store {

    /** Wire format of appointment and slot times: local wall-clock time, no zone. */
    public static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static final String SCHEDULED = "Programada";
    public static final String DONE = "Realizada";
    public static final String CANCELLED = "Cancelada";

    // ---------------------------------------------------------------- entities

    public static class Client {
        public String id;
        public String accessKey;
        public String phone;
        /** Dial code as sent by the app's picker, e.g. "+52". */
        public String dialCode;
        public String firstName;
        public String lastName;
        public String gender;
        public String email;
        /** yyyy-MM-dd */
        public String birthDate;
        public String urlPhoto;
        public String branchId;
        public String countryCode;
        public int countryId;
        public String country;
        public int stateId;
        public String state;
        public int cityId;
        public String city;
        public boolean callCenterEnabled;
        public boolean challengeEnabled;
        public String challengeId;
        public boolean ecommerceEnabled;
        public boolean boolPaymentModule;
        public double percentagePayment;
        public int paymentsQuantity;
        public boolean requestCustomerInformation;
        public String apiKeyPublic;
        public String bloque;
        public String twilioUrl;
        public String twilioAccessToken;
        public JsonArray customMenu = new JsonArray();
        /** Id of the client managing this one (a related customer), or null. */
        public String managerId;
        /** Ids of linked customers not managed by this one (shown as related, IsManagedByMe false). */
        public List<String> linkedIds = new ArrayList<>();
        /** Values saved through the required form, by field id. */
        public Map<String, String> formValues = new LinkedHashMap<>();
        /** The client's seed object, for fields other modules need. */
        public JsonObject raw;

        public String fullName() {
            return (firstName + " " + lastName).trim();
        }

        public int age(LocalDate today) {
            if (birthDate == null || birthDate.length() < 10) return 0;
            return Period.between(LocalDate.parse(birthDate.substring(0, 10)), today).getYears();
        }
    }

    public static class Branch {
        public String id;
        public String name;
        public String address;
        public String postalCode;
        public String phone;
        public String scheduleText;
        public String latitude;
        public String longitude;
        public boolean isOpen;
        public String cityId;
        public String cityName;
        public String stateId;
        public String stateName;
        public String countryId;
        public String countryName;
        /** Offered for booking away from the client's own branch (api/branches?type=1). */
        public boolean bookableElsewhere;
        /** Appointments that can run at the same time. */
        public int cabins = 1;
        /** Opening hours per day: {open, close}; a missing day is closed. */
        public Map<DayOfWeek, LocalTime[]> hours = new EnumMap<>(DayOfWeek.class);
        public JsonObject raw;

        public LocalTime[] hoursOn(LocalDate day) {
            return hours.get(day.getDayOfWeek());
        }
    }

    public static class Area {
        public String id;
        public String description;
        /** 1 = a session every month, 2 = every two months. */
        public int type;
        public int minutes;
        public String url;
        public JsonObject raw;
    }

    /** One area contracted in a package, with its session count. */
    public static class ContractArea {
        public String areaId;
        public boolean purchased;
        public int sessions;
        public int sessionsDone;

        public int sessionsLeft() {
            return Math.max(0, sessions - sessionsDone);
        }
    }

    public static class ClientPackage {
        public String id;
        public String clientId;
        public LocalDateTime purchaseDate;
        public double totalCost;
        public double pendingBalance;
        public List<ContractArea> areas = new ArrayList<>();
        public JsonObject raw;

        public ContractArea area(String areaId) {
            for (ContractArea a : areas) if (a.areaId.equals(areaId)) return a;
            return null;
        }
    }

    /** A (package, area) pair booked in an appointment; the owner is the appointment's client. */
    public static class AreaRef {
        public final String packageId;
        public final String areaId;

        public AreaRef(String packageId, String areaId) {
            this.packageId = packageId;
            this.areaId = areaId;
        }

        public boolean same(AreaRef o) {
            return packageId.equals(o.packageId) && areaId.equals(o.areaId);
        }
    }

    public static class Appointment {
        public int id;
        public String number;
        public String clientId;
        public String branchId;
        public LocalDateTime start;
        public LocalDateTime end;
        public List<AreaRef> areas = new ArrayList<>();
        public String type = "Depilación";
        public String status = SCHEDULED;
        public boolean isConfirm;
        public boolean isInWaitingList;
        /** Earlier start offered to this appointment on the waiting list, or null. */
        public LocalDateTime offeredStart;

        /** Scheduled and not yet begun. */
        public boolean isUpcoming(LocalDateTime now) {
            return SCHEDULED.equals(status) && start.isAfter(now);
        }

        /** Holds its time at the branch (scheduled, whether past or future). */
        public boolean occupies() {
            return SCHEDULED.equals(status);
        }

        public int minutes() {
            return (int) java.time.Duration.between(start, end).toMinutes();
        }
    }

    private static class Otp {
        String clientId;
        String code;
        LocalDateTime expires;
    }

    // ---------------------------------------------------------------- state

    private final JsonObject seed;
    public final List<Client> clients = new ArrayList<>();
    public final List<Branch> branches = new ArrayList<>();
    public final Map<String, Area> areas = new LinkedHashMap<>();
    public final List<ClientPackage> packages = new ArrayList<>();
    public final List<Appointment> appointments = new ArrayList<>();
    private final Map<String, Otp> codesByPhone = new HashMap<>();
    private final Map<String, Object> moduleState = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAppointmentId = 1;
    /** Replaceable by tests that need a fixed time. */
    public Clock clock = Clock.systemDefaultZone();

    public static Path seedPath() {
        String p = System.getProperty("stub.seed");
        return p != null && !p.isEmpty() ? Paths.get(p) : Paths.get("stubs", "seed.json");
    }

    public static Store load() {
        Path p = seedPath();
        try {
            return new Store(new JsonParser().parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8))
                    .getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed file " + p.toAbsolutePath(), e);
        }
    }

    public Store(JsonObject seed) {
        this.seed = seed;
        LocalDate today = LocalDate.now(clock);
        for (JsonElement e : arr(seed, "Branches")) branches.add(parseBranch(e.getAsJsonObject()));
        for (JsonElement e : arr(seed, "Areas")) {
            Area a = parseArea(e.getAsJsonObject());
            areas.put(a.id, a);
        }
        for (JsonElement e : arr(seed, "Clients")) clients.add(parseClient(e.getAsJsonObject()));
        for (JsonElement e : arr(seed, "Packages")) packages.add(parsePackage(e.getAsJsonObject(), today));
        for (JsonElement e : arr(seed, "Appointments")) appointments.add(parseAppointment(e.getAsJsonObject(), today));
        for (Appointment a : appointments) nextAppointmentId = Math.max(nextAppointmentId, a.id + 1);
    }

    /** The whole seed file, for modules reading their own sections. */
    public JsonObject seed() {
        return seed;
    }

    /** A module's own state object, created on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, Supplier<T> init) {
        return (T) moduleState.computeIfAbsent(name, k -> init.get());
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    public LocalDate today() {
        return LocalDate.now(clock);
    }

    /** An integer setting of the seed's "Settings" section. */
    public int setting(String name, int fallback) {
        JsonObject s = seed.has("Settings") ? seed.getAsJsonObject("Settings") : new JsonObject();
        return s.has(name) ? s.get(name).getAsInt() : fallback;
    }

    // ---------------------------------------------------------------- lookups

    public Client clientByKey(String key) {
        if (key == null || key.isEmpty()) return null;
        for (Client c : clients) if (key.equals(c.accessKey)) return c;
        return null;
    }

    public Client clientById(String id) {
        if (id == null) return null;
        for (Client c : clients) if (id.equals(c.id)) return c;
        return null;
    }

    public static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The client with this phone number; the dial code must match when both are known. */
    public Client clientByPhone(String phone, String dialCode) {
        String p = digits(phone);
        String d = digits(dialCode);
        if (p.isEmpty()) return null;
        for (Client c : clients) {
            if (p.equals(digits(c.phone)) && (d.isEmpty() || digits(c.dialCode).isEmpty() || d.equals(digits(c.dialCode)))) {
                return c;
            }
        }
        return null;
    }

    public Branch branch(String id) {
        if (id == null) return null;
        for (Branch b : branches) if (id.equalsIgnoreCase(b.id)) return b;
        return null;
    }

    public Area area(String id) {
        return id == null ? null : areas.get(id);
    }

    public ClientPackage pkg(String id) {
        if (id == null) return null;
        for (ClientPackage p : packages) if (id.equals(p.id)) return p;
        return null;
    }

    public List<ClientPackage> packagesOf(Client c) {
        List<ClientPackage> out = new ArrayList<>();
        for (ClientPackage p : packages) if (p.clientId.equals(c.id)) out.add(p);
        return out;
    }

    public Appointment appointment(int id) {
        for (Appointment a : appointments) if (a.id == id) return a;
        return null;
    }

    public List<Appointment> appointmentsOf(Client c) {
        List<Appointment> out = new ArrayList<>();
        for (Appointment a : appointments) if (a.clientId.equals(c.id)) out.add(a);
        return out;
    }

    /** The customers this client manages. */
    public List<Client> managedBy(Client c) {
        List<Client> out = new ArrayList<>();
        for (Client o : clients) if (c.id.equals(o.managerId)) out.add(o);
        return out;
    }

    /** The client followed by the customers it manages. */
    public List<Client> account(Client c) {
        List<Client> out = new ArrayList<>();
        out.add(c);
        out.addAll(managedBy(c));
        return out;
    }

    /** May this logged-in client act for that customer (itself or one it manages)? */
    public boolean canActFor(Client actor, Client target) {
        return actor != null && target != null && (actor == target || actor.id.equals(target.managerId));
    }

    public int newAppointmentId() {
        return nextAppointmentId++;
    }

    /** Session length of these areas: the sum of the catalogue minutes. */
    public int minutesOf(List<AreaRef> refs) {
        int total = 0;
        for (AreaRef r : refs) {
            Area a = area(r.areaId);
            if (a != null) total += a.minutes;
        }
        return total;
    }

    // ---------------------------------------------------------------- one-time codes

    /** Makes and keeps a new 6-digit one-time code for the client (replacing any earlier one). */
    public String issueCode(Client c) {
        Otp o = new Otp();
        o.clientId = c.id;
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.expires = now().plusMinutes(setting("CodeMinutes", 10));
        codesByPhone.put(digits(c.phone), o);
        return o.code;
    }

    /** The last code issued for this phone number and still unused, or null. */
    public String lastCode(String phone) {
        Otp o = codesByPhone.get(digits(phone));
        return o == null ? null : o.code;
    }

    /** Uses up a live code: the client it was issued to, or null when none matches. */
    public Client redeemCode(String code) {
        if (code == null || code.isEmpty()) return null;
        LocalDateTime now = now();
        for (Map.Entry<String, Otp> e : codesByPhone.entrySet()) {
            Otp o = e.getValue();
            if (o.code.equals(code.trim()) && o.expires.isAfter(now)) {
                codesByPhone.remove(e.getKey());
                return clientById(o.clientId);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- seed parsing

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String s(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int i(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static double d(JsonObject o, String key, double fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
    }

    static boolean b(JsonObject o, String key, boolean fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    private Branch parseBranch(JsonObject o) {
        Branch b = new Branch();
        b.raw = o;
        b.id = s(o, "BranchId", "");
        b.name = s(o, "BranchName", "");
        b.address = s(o, "BranchAddress", "");
        b.postalCode = s(o, "PostalCode", "");
        b.phone = s(o, "PhoneNumber", "");
        b.scheduleText = s(o, "BranchSchedule", "");
        b.latitude = s(o, "Latitude", "");
        b.longitude = s(o, "Longitude", "");
        b.isOpen = b(o, "IsOpen", true);
        b.cityId = s(o, "CityId", "");
        b.cityName = s(o, "CityName", "");
        b.stateId = s(o, "StateId", "");
        b.stateName = s(o, "StateName", "");
        b.countryId = s(o, "CountryId", "");
        b.countryName = s(o, "CountryName", "");
        b.bookableElsewhere = b(o, "BookableElsewhere", false);
        b.cabins = i(o, "Cabins", 1);
        if (o.has("Hours")) {
            for (Map.Entry<String, JsonElement> h : o.getAsJsonObject("Hours").entrySet()) {
                String[] span = h.getValue().getAsString().split("-");
                b.hours.put(DayOfWeek.valueOf(h.getKey().toUpperCase()),
                        new LocalTime[]{LocalTime.parse(span[0].trim()), LocalTime.parse(span[1].trim())});
            }
        }
        return b;
    }

    private Area parseArea(JsonObject o) {
        Area a = new Area();
        a.raw = o;
        a.id = s(o, "AreaId", "");
        a.description = s(o, "Description", "");
        a.type = i(o, "Type", 1);
        a.minutes = i(o, "Minutes", 15);
        a.url = s(o, "Url", "");
        return a;
    }

    private Client parseClient(JsonObject o) {
        Client c = new Client();
        c.raw = o;
        c.id = s(o, "CustomerId", "");
        c.accessKey = s(o, "AccessKey", "");
        c.phone = s(o, "PhoneNumber", "");
        c.dialCode = s(o, "DialCode", "+52");
        c.firstName = s(o, "FirstName", "");
        c.lastName = s(o, "LastName", "");
        c.gender = s(o, "Gender", "F");
        c.email = s(o, "Email", "");
        c.birthDate = s(o, "BirthDate", "");
        c.urlPhoto = s(o, "UrlPhoto", "");
        c.branchId = s(o, "BranchId", "");
        c.countryCode = s(o, "CountryCode", "MX");
        c.countryId = i(o, "CountryId", 0);
        c.country = s(o, "Country", "");
        c.stateId = i(o, "StateId", 0);
        c.state = s(o, "State", "");
        c.cityId = i(o, "CityId", 0);
        c.city = s(o, "City", "");
        c.callCenterEnabled = b(o, "CallCenterEnabled", false);
        c.challengeEnabled = b(o, "ChallengeEnabled", false);
        c.challengeId = s(o, "ChallengeId", "");
        c.ecommerceEnabled = b(o, "EcommerceEnabled", false);
        c.boolPaymentModule = b(o, "BoolPaymentModule", false);
        c.percentagePayment = d(o, "PercentagePayment", 0);
        c.paymentsQuantity = i(o, "PaymentsQuantity", 0);
        c.requestCustomerInformation = b(o, "RequestCustomerInformation", false);
        c.apiKeyPublic = s(o, "ApiKeyPublic", "");
        c.bloque = s(o, "Bloque", "");
        c.twilioUrl = s(o, "TwilioURL", "");
        c.twilioAccessToken = s(o, "TwilioAccessToken", "");
        if (o.has("CustomMenu")) c.customMenu = o.getAsJsonArray("CustomMenu").deepCopy();
        c.managerId = s(o, "ManagerId", null);
        for (JsonElement e : arr(o, "LinkedIds")) c.linkedIds.add(e.getAsString());
        return c;
    }

    private ClientPackage parsePackage(JsonObject o, LocalDate today) {
        ClientPackage p = new ClientPackage();
        p.raw = o;
        p.id = s(o, "PackageId", "");
        p.clientId = s(o, "CustomerId", "");
        p.purchaseDate = today.plusDays(i(o, "PurchaseDayOffset", -30)).atTime(12, 0);
        p.totalCost = d(o, "TotalCost", 0);
        p.pendingBalance = d(o, "PendingBalance", 0);
        for (JsonElement e : arr(o, "Areas")) {
            JsonObject a = e.getAsJsonObject();
            ContractArea ca = new ContractArea();
            ca.areaId = s(a, "AreaId", "");
            ca.purchased = b(a, "Purchased", true);
            ca.sessions = i(a, "Sessions", 8);
            ca.sessionsDone = i(a, "SessionsDone", 0);
            p.areas.add(ca);
        }
        return p;
    }

    private Appointment parseAppointment(JsonObject o, LocalDate today) {
        Appointment a = new Appointment();
        a.id = i(o, "AppointmentId", 0);
        a.number = s(o, "AppointmentNumber", String.valueOf(a.id));
        a.clientId = s(o, "CustomerId", "");
        a.branchId = s(o, "BranchId", "");
        a.type = s(o, "AppointmentType", a.type);
        a.status = s(o, "Status", SCHEDULED);
        a.isConfirm = b(o, "IsConfirm", false);
        a.isInWaitingList = b(o, "IsInWaitingList", false);
        for (JsonElement e : arr(o, "Areas")) {
            JsonObject r = e.getAsJsonObject();
            a.areas.add(new AreaRef(s(r, "PackageId", ""), s(r, "AreaId", "")));
        }
        // The day is an offset from today, moved away from today to a day the branch is open
        // at that time.
        int offset = i(o, "DayOffset", 1);
        LocalTime time = LocalTime.parse(s(o, "Time", "10:00"));
        int minutes = Math.max(minutesOf(a.areas), 15);
        LocalDate day = today.plusDays(offset);
        Branch b = branch(a.branchId);
        for (int n = 0; b != null && !openDuring(b, day, time, minutes) && n < 7; n++) {
            day = day.plusDays(offset < 0 ? -1 : 1);
        }
        a.start = day.atTime(time);
        a.end = a.start.plusMinutes(minutes);
        return a;
    }

    private static boolean openDuring(Branch b, LocalDate day, LocalTime time, int minutes) {
        LocalTime[] h = b.hoursOn(day);
        return h != null && !time.isBefore(h[0]) && !time.plusMinutes(minutes).isAfter(h[1]);
    }
}
