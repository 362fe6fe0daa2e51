package com.bridavel.europiel;

import static com.bridavel.europiel.AppointmentsTest.MARIANA;
import static com.bridavel.europiel.AppointmentsTest.bookFirstSlot;
import static com.bridavel.europiel.AppointmentsTest.firstFreeSlotFor7001;
import static com.bridavel.europiel.AppointmentsTest.openMyAppointments;
import static com.bridavel.europiel.AppointmentsTest.press;
import static com.bridavel.europiel.AppointmentsTest.shown;
import static com.bridavel.europiel.AppointmentsTest.tickRows;
import static com.bridavel.europiel.AppointmentsTest.tile;
import static com.bridavel.europiel.AppointmentsTest.waitForScreen;
import static com.bridavel.europiel.AppointmentsTest.wire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.ScheduleAppointmentFragmentV2;
import com.bridavel.europiel.fragments.SelectAppointmentFragment;
import com.bridavel.europiel.fragments.SelectAreasFragment;
import com.bridavel.europiel.fragments.SelectDateFragment;
import com.bridavel.europiel.models.Schedule;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.Store;

/** The rules the appointment jobs rest on: slots, durations and the statuses the app branches on. */
public class AppointmentRulesTest extends AppTest {

    private static final String BOZO = "{\"PackageId\":\"5001\",\"AreaId\":\"3\",\"CustomerAccessKey\":\"100001\"}";
    private static final String MEDIA_PIERNA = "{\"PackageId\":\"5001\",\"AreaId\":\"4\",\"CustomerAccessKey\":\"100001\"}";

    private Response post(String route, String body) throws Exception {
        return new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + route)
                .header("AccessKey", "100001")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute();
    }

    private static JsonObject json(Response r) throws Exception {
        return new JsonParser().parse(r.body().string()).getAsJsonObject();
    }

    private JsonArray slots(String filter, String date, String areas) throws Exception {
        Response r = post("api/schedules/available", "{\"BranchId\":\"10\",\"FilterType\":\"" + filter
                + "\",\"StartDate\":\"" + date + "\",\"AppointmentAreas\":[" + areas + "]}");
        assertEquals(200, r.code());
        return json(r).getAsJsonObject("Value").getAsJsonArray("AreaSchedule");
    }

    @Test
    public void slotsKeepToTheFilterTheHoursAndTheCustomersOwnAppointment() throws Exception {
        // Weekday mornings: every slot is Monday-Friday, from 9:00, starting before 14:00.
        for (JsonElement e : slots("3", "", BOZO).get(0).getAsJsonObject().getAsJsonArray("Schedule")) {
            LocalDateTime t = wire(e.getAsJsonObject().get("StartDate").getAsString());
            assertTrue(t.getDayOfWeek().getValue() <= 5 && !t.toLocalTime().isBefore(LocalTime.of(9, 0))
                    && t.toLocalTime().isBefore(LocalTime.of(14, 0)));
        }
        // On the day of her appointment (10:00-10:35) no slot of Mariana's overlaps it.
        Store.Appointment own = server.store().appointment(7001);
        JsonArray day = slots("5", own.start.format(Store.WIRE), BOZO).get(0).getAsJsonObject().getAsJsonArray("Schedule");
        assertTrue(day.size() > 0);
        for (JsonElement e : day) {
            LocalDateTime t = wire(e.getAsJsonObject().get("StartDate").getAsString());
            assertEquals(own.start.toLocalDate(), t.toLocalDate());
            assertTrue(!t.plusMinutes(10).isAfter(own.start) || !t.isBefore(own.end));
        }
        // Areas of two session types are booked in two steps, type 1 first.
        JsonArray both = slots("1", "", BOZO + "," + MEDIA_PIERNA);
        assertEquals(2, both.size());
        assertEquals("Bozo", both.get(0).getAsJsonObject().getAsJsonArray("Areas").get(0).getAsJsonObject().get("Description").getAsString());
    }

    @Test
    public void theDurationIsTheSumOfTheAreasAndSetsTheEndOfABooking() throws Exception {
        JsonObject d = json(post("api/appointments/duration", "{\"BranchId\":\"\",\"AppointmentAreas\":[" + BOZO + "," + MEDIA_PIERNA + "]}"));
        assertEquals("00", d.get("responseCode").getAsString());
        assertEquals(10 + 40, d.getAsJsonObject("data").get("Duration").getAsInt());

        String start = slots("1", "", BOZO + "," + MEDIA_PIERNA).get(1).getAsJsonObject().getAsJsonArray("Schedule")
                .get(0).getAsJsonObject().get("StartDate").getAsString();
        Response saved = post("api/appointments", "{\"StartDate\":\"" + start + "\",\"EndDate\":\"\",\"AppointmentId\":\"0\",\"AppointmentAreas\":[" + BOZO + "," + MEDIA_PIERNA + "]}");
        assertEquals(200, saved.code());
        String end = json(saved).getAsJsonObject("Value").getAsJsonObject("Appointment").get("EndDate").getAsString();
        assertEquals(wire(start).plusMinutes(50), wire(end));
    }

    @Test
    public void aSlotTakenMeanwhileIsRefusedWithTheServersMessage() {
        MainActivity main = openMyAppointments(this, MARIANA);
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 0);
        waitForScreen(main, SelectAreasFragment.class);
        RecyclerView list = shown(main).findViewById(R.id.rv_select_areas);
        waitUntil("her areas", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        findFirst(AppointmentsTest.row(list, "Bozo"), CheckBox.class).performClick();
        shown(main).findViewById(R.id.btnContinue_select_areas).performClick();
        press(waitForDialog("es de 10 mins"), DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
        shown(main).findViewById(R.id.button).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView slots = shown(main).findViewById(R.id.listView);
        waitUntil("the free slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        // Another customer takes the first slot before she confirms it, in a one-cabin branch.
        Schedule first = (Schedule) slots.getAdapter().getItem(0);
        server.store().branch("10").cabins = 1;
        server.store().appointment(7003).start = wire(first.startDate);
        server.store().appointment(7003).end = wire(first.startDate).plusMinutes(15);

        String start = bookFirstSlot(main);
        assertEquals(first.startDate, start);
        waitForDialog("ya no está disponible");
        assertTrue(SelectAppointmentFragment.class.isInstance(AppointmentsTest.screen(main)));
    }

    @Test
    public void noFreeSlotAnswers500AndTheAppSaysSoAndGoesBack() {
        MainActivity main = openMyAppointments(this, MARIANA);
        server.store().branch("10").cabins = 0;
        shown(main).findViewById(R.id.ib_fragment_reschedule_appointment).performClick();
        waitForScreen(main, SelectDateFragment.class);
        tickRows(main, 0);
        shown(main).findViewById(R.id.buttonContinue).performClick();
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
        shown(main).findViewById(R.id.button).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        press(waitForDialog("no hay citas disponibles"), DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
    }

    @Test
    public void joiningWithNoEarlierSlotPutsItOnTheWaitingList() throws Exception {
        // 7001 moved to the first free start: nothing earlier can be offered, so the server answers 200.
        LocalDateTime first = wire(firstFreeSlotFor7001(server));
        Store.Appointment a = server.store().appointment(7001);
        a.end = first.plusMinutes(a.minutes());
        a.start = first;
        MainActivity main = openMyAppointments(this, MARIANA);
        shown(main).findViewById(R.id.btn_fragment_waiting_list_appointment).performClick();
        waitForScreen(main, SelectDateFragment.class);
        tickRows(main, 0);
        shown(main).findViewById(R.id.buttonContinue).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Éxito");
        assertTrue(a.isInWaitingList);
        assertEquals(first, a.start);

        // The server answers 307 with the start in a header and no Location, so the app sees it.
        a.isInWaitingList = false;
        a.start = first.plusDays(7).with(DayOfWeek.TUESDAY).withHour(17);
        a.end = a.start.plusMinutes(35);
        Response r = post("api/appointments/queue", "{\"AppointmentId\":\"7001\",\"Flag\":\"0\"}");
        assertEquals(307, r.code());
        assertNull(r.header("Location"));
        assertTrue(wire(r.header("StartDate")).isBefore(a.start));
        assertFalse(a.isInWaitingList);
    }
}
