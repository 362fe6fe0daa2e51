/*
 * Wraps the server's REST calls as OkHttp requests: each public method builds a Gson JSON body
 * where one is needed and passes it to get or post, which share one OkHttpClient and the request
 * helper that joins Retrofit.baseUrl with the path. Results reach the caller only through its
 * okhttp3.Callback, so parsing the reply and moving back to the UI thread are the caller's job.
 * getMonthDeferred is the only call that builds its request by hand, authenticating with the
 * gateway's public key.
 */
package com.bridavel.europiel.services;

import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.CardData;
import com.bridavel.europiel.models.Customer;
import com.bridavel.europiel.models.EuropielProductsRequest;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.network.Retrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Raw OkHttp calls. Each reads Retrofit.baseUrl when it runs, sends the given key in the AccessKey
 * header and hands the response to the caller's callback, off the main thread.
 */
public class EuropielApi {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Package-private and shared by every call, so all requests use one connection pool and
     * dispatcher.
     */
    static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static EuropielApi instance;

    /**
     * Lazily created under synchronized so two threads calling at once get the same instance; the
     * class keeps no instance state, so the instance only groups the methods.
     */
    public static synchronized EuropielApi getInstance() {
        if (instance == null) {
            instance = new EuropielApi();
        }
        return instance;
    }

    public void getFutureAppointments(String accessKey, Callback callback) {
        get("api/appointments/future", accessKey, callback);
    }

    public void getRelatedCustomers(String accessKey, Callback callback) {
        get("api/customers/related", accessKey, callback);
    }

    public void getPackages(String accessKey, Callback callback) {
        get("api/packages", accessKey, callback);
    }

    public void getAvailableSchedules(String accessKey, ArrayList<PackageArea> areas, String filterType, Callback callback) {
        JsonObject body = new JsonObject();
        // FilterType is sent exactly as passed; the area list becomes the AppointmentAreas array.
        body.addProperty("FilterType", filterType);
        body.add("AppointmentAreas", gson.toJsonTree(areas));
        post("api/schedules/available", accessKey, body, callback);
    }

    /**
     * appointmentId "0" books a new appointment; an empty endDate lets the server work it out.
     */
    public void saveAppointment(String accessKey, String startDate, String endDate, String appointmentId, ArrayList<PackageArea> areas, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("StartDate", startDate);
        body.addProperty("EndDate", endDate);
        body.addProperty("AppointmentId", appointmentId);
        body.add("AppointmentAreas", gson.toJsonTree(areas));
        post("api/appointments", accessKey, body, callback);
    }

    /**
     * Confirm and cancel share appointmentIds and send only ids, e.g. two appointments give
     * {"Appointments":[{"AppointmentId":"a"},{"AppointmentId":"b"}]}.
     */
    public void confirmAppointment(String accessKey, ArrayList<Appointment> appointments, Callback callback) {
        post("api/appointments/confirm", accessKey, appointmentIds(appointments), callback);
    }

    public void cancelAppointment(String accessKey, ArrayList<Appointment> appointments, Callback callback) {
        post("api/appointments/cancel", accessKey, appointmentIds(appointments), callback);
    }

    /**
     * flag is sent as text exactly as given, with no checking here.
     */
    public void queueAppointment(String accessKey, String appointmentId, String flag, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("AppointmentId", appointmentId);
        body.addProperty("Flag", flag);
        post("api/appointments/queue", accessKey, body, callback);
    }

    /**
     * accept is a string rather than a boolean and goes out unchanged in Accept.
     */
    public void appointmentSuggestionResponse(String accessKey, String appointmentId, String startDate, String accept, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("AppointmentId", appointmentId);
        body.addProperty("StartDate", startDate);
        body.addProperty("Accept", accept);
        post("api/appointments/suggestion", accessKey, body, callback);
    }

    public void getPaymentBalance(String accessKey, Callback callback) {
        get("api/payments/balance", accessKey, callback);
    }

    public void getPaymentHistory(String accessKey, Callback callback) {
        // Sends the empty object {} as the POST body; no parameters are passed.
        post("api/payments/history", accessKey, new JsonObject(), callback);
    }

    public void getCatalogueEcommerce(String accessKey, Callback callback) {
        get("api/shop/catalogue", accessKey, callback);
    }

    /**
     * Each product in the list becomes an element of the Products array.
     */
    public void getDiscount(ArrayList<EuropielProductsRequest> products, String accessKey, Callback callback) {
        JsonObject body = new JsonObject();
        body.add("Products", gson.toJsonTree(products));
        post("api/shop/discount", accessKey, body, callback);
    }

    /**
     * No access key here: the gateway public key goes in the Public-Merchant-Id header.
     */
    public void getMonthDeferred(String bin, String apiKeyPublic, Callback callback) {
        // HttpUrl.get throws IllegalArgumentException when baseUrl plus the path is not a valid
        // http or https URL; addQueryParameter percent-encodes bin, e.g. giving ?bin=123456.
        HttpUrl url = HttpUrl.get(Retrofit.baseUrl + "api/payments/deferred-months").newBuilder()
                .addQueryParameter("bin", bin)
                .build();
        Request.Builder builder = new Request.Builder().url(url);
        // A null or empty public key leaves the header off rather than sending an empty value.
        if (apiKeyPublic != null && !apiKeyPublic.isEmpty()) {
            builder.header("Public-Merchant-Id", apiKeyPublic);
        }
        // Enqueued on the same shared client as get and post, so its callback also runs on an
        // OkHttp worker thread.
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * months is null for a single payment; products is empty for a payment on the balance.
     */
    public void tryMakeKushkiPayment(String token, String accessKey, String amount, String months, ArrayList<EuropielProductsRequest> products, CardData card, Callback callback) {
        // The card fields travel in the charge body next to the token; CardType may be null when
        // the BIN lookup gave none.
        JsonObject jCard = new JsonObject();
        jCard.addProperty("CardHolderName", card.getStrCardName());
        jCard.addProperty("CardNumber", card.getStrCardNumber());
        jCard.addProperty("Cvv", card.getStrCvv());
        jCard.addProperty("ExpMonth", card.getStrExpiryMonth());
        jCard.addProperty("ExpYear", card.getStrExpiryYear());
        jCard.addProperty("CardType", card.getStrCardType());

        JsonObject body = new JsonObject();
        body.addProperty("Token", token);
        // amount is sent as a string exactly as the caller formatted it.
        body.addProperty("Amount", amount);
        // addProperty stores a null months as JSON null, which the body's toString writes as
        // "Months":null.
        body.addProperty("Months", months);
        body.add("Products", gson.toJsonTree(products));
        body.add("Card", jCard);
        post("api/payments/charge", accessKey, body, callback);
    }

    public void saveDeviceInfo(String accessKey, String fcmToken, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("Token", fcmToken);
        // Platform is the fixed text "android" for every device registration.
        body.addProperty("Platform", "android");
        post("api/devices", accessKey, body, callback);
    }

    public void posterStatusUpdatePost(String status, String accessKey, String messageId, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("MessageId", messageId);
        body.addProperty("Status", status);
        post("api/messages/status", accessKey, body, callback);
    }

    public void getLocations(String accessKey, Callback callback) {
        get("api/branches/change-list", accessKey, callback);
    }

    public void submitBranchChangeRequest(String branchId, String accessKey, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("BranchId", branchId);
        post("api/branches/change-request", accessKey, body, callback);
    }

    public void confirmBranchChangeRequest(String branchId, ArrayList<Customer> customers, String accessKey, Callback callback) {
        // Only each customer's id is sent; an empty list gives "Customers":[].
        JsonArray jCustomers = new JsonArray();
        for (Customer customer : customers) {
            JsonObject o = new JsonObject();
            o.addProperty("CustomerId", customer.customerId);
            jCustomers.add(o);
        }
        JsonObject body = new JsonObject();
        body.addProperty("BranchId", branchId);
        body.add("Customers", jCustomers);
        post("api/branches/change-confirm", accessKey, body, callback);
    }

    /**
     * Shared by confirm and cancel; an empty list gives {"Appointments":[]}.
     */
    private static JsonObject appointmentIds(ArrayList<Appointment> appointments) {
        JsonArray array = new JsonArray();
        for (Appointment appointment : appointments) {
            JsonObject o = new JsonObject();
            o.addProperty("AppointmentId", appointment.appointmentId);
            array.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("Appointments", array);
        return body;
    }

    /**
     * A null or empty key sends no AccessKey header.
     */
    private static Request.Builder request(String path, String accessKey) {
        // baseUrl must end in "/" for the join to work: a base ending in "/" plus "api/packages"
        // gives .../api/packages, while a missing slash would run the last base segment into
        // "api".
        Request.Builder builder = new Request.Builder().url(Retrofit.baseUrl + path);
        if (accessKey != null && !accessKey.isEmpty()) {
            builder.header("AccessKey", accessKey);
        }
        return builder;
    }

    static void get(String path, String accessKey, Callback callback) {
        // enqueue returns at once; the callback later gets onResponse for any HTTP status, error
        // codes included, or onFailure for a network failure.
        client.newCall(request(path, accessKey).get().build()).enqueue(callback);
    }

    static void post(String path, String accessKey, JsonElement body, Callback callback) {
        // The media type declares charset utf-8, so the JSON text is encoded as UTF-8.
        RequestBody requestBody = RequestBody.create(JSON, body.toString());
        client.newCall(request(path, accessKey).post(requestBody).build()).enqueue(callback);
    }
}
