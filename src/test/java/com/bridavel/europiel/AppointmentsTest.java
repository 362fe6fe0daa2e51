/*
 * Runs the app's appointment journeys end to end under Robolectric against a StubServer whose
 * Store holds the clients, branches and appointments. Each test logs in, moves through
 * MainActivity's fragments by clicking views and answering dialogs, then checks both the screen
 * and what the Store recorded. The helpers at the top find the fragment in
 * R.id.fragment_container, wait for a given screen class, press dialog buttons, tap CustomViewGrid
 * tiles and lay out RecyclerViews so their rows get view holders. After a click the helpers idle
 * the main Looper so that posted work runs before the next step. Several tests edit the Store
 * directly to set up a case, then start MainActivity with push extras.
 */
package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.LoginActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.custom_views.CustomViewGrid;
import com.bridavel.europiel.fragments.AppointmentHistorialFragment;
import com.bridavel.europiel.fragments.AppointmentReservedFragment;
import com.bridavel.europiel.fragments.MyAppointmentFragment;
import com.bridavel.europiel.fragments.RecomendationsFragment;
import com.bridavel.europiel.fragments.ScheduleAppointmentFragmentV2;
import com.bridavel.europiel.fragments.SelectAppointmentFragment;
import com.bridavel.europiel.fragments.SelectAreasFragment;
import com.bridavel.europiel.fragments.SelectDateFragment;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import stubserver.Store;
import stubserver.StubServer;

/** The appointment jobs, started from the login screen as a person would. */
public class AppointmentsTest extends AppTest {

    /**
     * Phone used to log in by every test except the empty-panel one; its client's appointments
     * include 7001 and 7003, which the tests cancel, confirm, reschedule and queue.
     */
    static final String MARIANA = "8112345678";

    // ---------------------------------------------------------------- helpers

    static Fragment screen(MainActivity main) {
        // The fragment now in the activity's container, looked up fresh on each call;
        // findFragmentById gives null before any fragment has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static View shown(MainActivity main) {
        // Calls screen each time, so callers always get the current fragment's view rather than
        // one kept from an earlier screen.
        return screen(main).getView();
    }

    static <F extends Fragment> F waitForScreen(MainActivity main, Class<F> type) {
        // Both checks are needed: a fragment sits in the container as soon as its transaction
        // commits but has no view until it is created, and findViewById on a null view would
        // throw.
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen(main)) && screen(main).getView() != null);
        settle();
        return type.cast(screen(main));
    }

    /** Presses a button of the latest dialog (platform or AppCompat). */
    static void press(Dialog d, int which) {
        // The app shows both AppCompat and framework AlertDialogs, so both are handled; any other
        // Dialog type fails here with ClassCastException.
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        // Idling the main looper runs the work the click posted, such as a follow-up dialog or
        // fragment transaction, before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * corner indexes the grid's four tiles in the order of the array: 0 top start, 1 top end, 2
     * bottom start, 3 bottom end; for example, medicalAdvice passes 3 to click the bottom-end
     * tile.
     */
    static void tile(MainActivity main, int gridId, int corner) {
        CustomViewGrid grid = shown(main).findViewById(gridId);
        View[] tiles = {grid.getLinearLayoutTopStart(), grid.getLinearLayoutTopEnd(),
                grid.getLinearLayoutBottomStart(), grid.getLinearLayoutBottomEnd()};
        tiles[corner].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View v) {
        // Gives the view an exact 1080 by 4000 pixel size, because without a real window a
        // RecyclerView never lays out and binds any rows; the large height lets more rows be
        // bound.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The row of a RecyclerView holding the given text. */
    static View row(RecyclerView rv, String text) {
        // Layout comes first because findViewHolderForAdapterPosition returns null for positions
        // that have not been laid out.
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // A null text matches the first bound row; positions without a holder, such as rows
            // below the laid-out height, are skipped.
            if (h != null && (text == null || containsText(h.itemView, text))) {
                return h.itemView;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Ticks the rows of SelectDateFragment's list, as a tap on each row does. */
    static void tickRows(MainActivity main, int... positions) {
        // Each getView call with a null convertView builds a fresh row, and clicking it relies on
        // the adapter's own row listener to tick the item, not on the ListView's item click.
        ListView list = shown(main).findViewById(R.id.listView);
        for (int p : positions) {
            list.getAdapter().getView(p, null, list).performClick();
        }
    }

    /** From My appointments, ticks the first row to reschedule and opens the filter screen. */
    static void rescheduleFirstRow(MainActivity main) {
        shown(main).findViewById(R.id.ib_fragment_reschedule_appointment).performClick();
        waitForScreen(main, SelectDateFragment.class);
        // Only row 0 is ticked; in this client's list that is appointment 7001, which
        // rescheduleToAnotherSlot checks afterwards.
        tickRows(main, 0);
        shown(main).findViewById(R.id.buttonContinue).performClick();
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
    }

    /** From My appointments, asks to put the appointment of this row on the waiting list. */
    static void queueRow(MainActivity main, int row) {
        shown(main).findViewById(R.id.btn_fragment_waiting_list_appointment).performClick();
        waitForScreen(main, SelectDateFragment.class);
        tickRows(main, row);
        shown(main).findViewById(R.id.buttonContinue).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
    }

    static MainActivity openMyAppointments(AppTest test, String phone) {
        MainActivity main = test.loginAndOpenMain(phone);
        // hasPackages is set once the home screen's appointment fetch returns; tapping tile 0 of
        // the welcome grid before that could open My appointments with no data.
        waitUntil("home's appointment fetch", () -> main.hasPackages);
        tile(main, R.id.buttonsgrid_fragment_welcome, 0);
        MyAppointmentFragment f = waitForScreen(main, MyAppointmentFragment.class);
        RecyclerView rv = f.getView().findViewById(R.id.listviewUpcomingAppointments);
        // The upcoming list's adapter is null until its data arrives, so returning earlier would
        // hand callers a list they cannot read.
        waitUntil("the upcoming list", () -> rv.getAdapter() != null);
        return main;
    }

    /** Taps the first offered slot of SelectAppointmentFragment and answers "Si"; returns its start. */
    static String bookFirstSlot(MainActivity main) {
        // Uses the wording of the ordinary booking question; the overload lets callers match
        // another question instead.
        return bookFirstSlot(main, "agendar su cita");
    }

    /** The same, answering the question that holds these words. */
    static String bookFirstSlot(MainActivity main, String question) {
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView slots = shown(main).findViewById(R.id.listView);
        // At least one slot is needed because getItem(0) and getView(0) below would fail on an
        // empty adapter.
        waitUntil("the free slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        // The slot is read before the click so its startDate can be returned and compared with the
        // Store's booking afterwards.
        com.bridavel.europiel.models.Schedule slot = (com.bridavel.europiel.models.Schedule) slots.getAdapter().getItem(0);
        // performItemClick with position 0 and id 0 fires the ListView's item click listener,
        // which raises the booking question answered next.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        press(waitForDialog(question), DialogInterface.BUTTON_POSITIVE);
        return slot.startDate;
    }

    static LocalDateTime wire(String s) {
        // Only the first 19 characters are parsed with Store.WIRE, so anything after them is
        // ignored; a string shorter than 19 characters throws StringIndexOutOfBoundsException.
        return LocalDateTime.parse(s.substring(0, 19), Store.WIRE);
    }

    MainActivity openFromPush(String phone, Intent extras) {
        // Logs in first; the activity that login opens is not kept, and a second MainActivity is
        // built with the push extras in its starting intent.
        loginAndOpenMain(phone);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume, so the push handling in its
        // lifecycle runs before settle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        settle();
        return main;
    }

    // ---------------------------------------------------------------- J4 home

    @Test
    public void homeShowsTheNextAppointment() {
        MainActivity main = loginAndOpenMain(MARIANA);
        Store.Appointment next = server.store().appointment(7001);
        waitUntil("the next appointment card", () -> shown(main).findViewById(R.id.ll_dashboard_next_appointment).isShown()
                && containsText(shown(main), "Monterrey Centro"));
        // Pads the day to two digits, so day 5 becomes "05"; the spaces added around it below keep
        // it from matching inside another number.
        String day = String.format("%02d", next.start.getDayOfMonth());
        assertTrue(containsText(shown(main).findViewById(R.id.tv_dashboard_date_next_appoinment), " " + day + " "));
        assertTrue(containsText(shown(main), next.minutes() + " min"));
    }

    @Test
    public void homeShowsTheEmptyPanelForAClientWithoutAppointments() {
        // Starts without saved preferences so the login goes through the recover-id dialog, here
        // with a CO number whose client the empty panel shows has no appointments.
        clearPrefs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonRecoverId).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        findFirst(ask.getWindow().getDecorView(), CountryCodePicker.class).setCountryForNameCode("CO");
        findFirst(ask.getWindow().getDecorView(), EditText.class).setText("3001234567");
        clickDialogButton(ask, DialogInterface.BUTTON_POSITIVE);
        Intent next = loginWithCode(login, "3001234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil("the empty panel", () -> shown(main).findViewById(R.id.ll_no_appointment).isShown());
        assertEquals(View.GONE, shown(main).findViewById(R.id.ll_dashboard_next_appointment).getVisibility());
        // With no appointments the home fetch leaves hasPackages false, which also keeps
        // openMyAppointments from working for this client.
        assertFalse(main.hasPackages);
    }

    // ---------------------------------------------------------------- J5 confirm, J6 cancel

    @Test
    public void confirmFromHome() {
        MainActivity main = loginAndOpenMain(MARIANA);
        waitUntil("the edit buttons", () -> shown(main).findViewById(R.id.ll_dashboard_buttons).isShown());
        shown(main).findViewById(R.id.btn_dashboard_confirm_appointment).performClick();
        // Declining first must leave the progress overlay INVISIBLE and send nothing; the same
        // button is then pressed again and accepted.
        press(waitForDialog("¿Desea confirmar su cita?"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.viewProgress).getVisibility());
        shown(main).findViewById(R.id.btn_dashboard_confirm_appointment).performClick();
        press(waitForDialog("¿Desea confirmar su cita?"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the confirmed panel", () -> shown(main).findViewById(R.id.ll_reserved_date).isShown());
        // The Store is checked directly so the test proves the server received the confirmation,
        // not just that the panel changed.
        assertTrue(server.store().appointment(7001).isConfirm);
        // Only the appointment on the card, not Diego's that follows it.
        assertFalse(server.store().appointment(7003).isConfirm);
        assertEquals("Se ha confirmado su cita.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelFromHomeShowsTheFollowingAppointment() {
        MainActivity main = loginAndOpenMain(MARIANA);
        waitUntil("the edit buttons", () -> shown(main).findViewById(R.id.ll_dashboard_buttons).isShown());
        shown(main).findViewById(R.id.btn_dashboard_cancel_appointment).performClick();
        press(waitForDialog("cancelar DEFINITIVAMENTE"), DialogInterface.BUTTON_POSITIVE);
        // Appointment 7003 follows 7001, so once 7001 is cancelled the card should show 7003's
        // day, padded with spaces as in homeShowsTheNextAppointment.
        String day = String.format(" %02d ", server.store().appointment(7003).start.getDayOfMonth());
        waitUntil("the next card", () -> Store.CANCELLED.equals(server.store().appointment(7001).status)
                && containsText(shown(main).findViewById(R.id.tv_dashboard_date_next_appoinment), day));
    }

    @Test
    public void cancelTwoTickedFromTheAppointmentsList() {
        MainActivity main = openMyAppointments(this, MARIANA);
        shown(main).findViewById(R.id.ib_fragment_welcome_cancel_appointment).performClick();
        waitForScreen(main, SelectDateFragment.class);
        // Ticking rows 0 and 1 selects 7001 and 7003, so the question speaks of 2 appointments.
        tickRows(main, 0, 1);
        shown(main).findViewById(R.id.buttonContinue).performClick();
        press(waitForDialog("estas 2 citas"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("both cancelled", () -> Store.CANCELLED.equals(server.store().appointment(7001).status)
                && Store.CANCELLED.equals(server.store().appointment(7003).status));
        // An empty back stack means the flow has popped all its screens and returned to home.
        waitUntil("back home", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    // ---------------------------------------------------------------- J7 book, J8 reschedule

    @Test
    public void bookForARelatedPersonThenMyAppointmentsShowsIt() {
        MainActivity main = openMyAppointments(this, MARIANA);
        // Tile 0 of the My appointments grid starts a new booking at the area selection screen.
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 0);
        SelectAreasFragment areas = waitForScreen(main, SelectAreasFragment.class);
        // Continuing with no area ticked must first raise the warning dialog, which is dismissed
        // before a person is chosen.
        shown(main).findViewById(R.id.btnContinue_select_areas).performClick();
        press(waitForDialog("Debes seleccionar"), DialogInterface.BUTTON_POSITIVE);

        // tv_areas_select opens the list of people the client can book for; the row holding the
        // given text is tapped.
        shown(main).findViewById(R.id.tv_areas_select).performClick();
        RecyclerView people = shown(main).findViewById(R.id.rv_customers);
        waitUntil("the people", () -> people.getAdapter() != null);
        row(people, "Sof").performClick();
        RecyclerView list = shown(main).findViewById(R.id.rv_select_areas);
        // The person picked has exactly one area, so the count of 1 shows that person's areas have
        // replaced the list.
        waitUntil("Sofía's areas", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        findFirst(row(list, "Axila"), CheckBox.class).performClick();
        shown(main).findViewById(R.id.btnContinue_select_areas).performClick();
        // The duration question names the chosen person and the 15 minutes of the single area
        // ticked.
        press(waitForDialog("es de 15 mins para Sof"), DialogInterface.BUTTON_POSITIVE);

        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
        // R.id.button on ScheduleAppointmentFragmentV2 moves on to the list of free slots.
        shown(main).findViewById(R.id.button).performClick();
        String start = bookFirstSlot(main);

        MyAppointmentFragment mine = waitForScreen(main, MyAppointmentFragment.class);
        Store.Appointment made = null;
        // Keeps the last upcoming appointment of client id "3" found in the Store, which is the
        // one just booked when that client had none upcoming before.
        for (Store.Appointment a : server.store().appointments) if (a.clientId.equals("3") && a.isUpcoming(server.store().now())) made = a;
        assertNotNull("the server booked it", made);
        assertEquals(wire(start), made.start);
        RecyclerView rv = mine.getView().findViewById(R.id.listviewUpcomingAppointments);
        // Three rows are the client's two upcoming appointments, as listThenDetail counts, plus
        // the new one.
        waitUntil("the new appointment listed", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
    }

    @Test
    public void rescheduleToAnotherSlot() {
        MainActivity main = openMyAppointments(this, MARIANA);
        LocalDateTime before = server.store().appointment(7001).start;
        rescheduleFirstRow(main);
        shown(main).findViewById(R.id.button).performClick();
        String start = bookFirstSlot(main);
        waitForScreen(main, MyAppointmentFragment.class);
        // The moved start must equal the slot tapped, and the next line shows it differs from the
        // start before the move.
        assertEquals(wire(start), server.store().appointment(7001).start);
        assertFalse(before.equals(server.store().appointment(7001).start));
    }

    // ---------------------------------------------------------------- J9 waiting list

    @Test
    public void joinTheWaitingListByARowsBoxAndStayOnItOverTheEarlierSlotOffered() {
        MainActivity main = openMyAppointments(this, MARIANA);
        LocalDateTime before = server.store().appointment(7003).start;
        // The second row is ticked by its box alone.
        shown(main).findViewById(R.id.btn_fragment_waiting_list_appointment).performClick();
        waitForScreen(main, SelectDateFragment.class);
        ListView list = shown(main).findViewById(R.id.listView);
        // Clicks the checkbox inside row 1 rather than the row itself, so the box's own listener
        // must tick the appointment.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox).performClick();
        shown(main).findViewById(R.id.buttonContinue).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        // Declining the earlier slot keeps the current appointment: its start stays the same and
        // it remains on the waiting list.
        press(waitForDialog("antes de su cita actual"), DialogInterface.BUTTON_NEGATIVE);
        waitForDialog("seguirá en lista de espera");
        assertTrue(server.store().appointment(7003).isInWaitingList);
        assertFalse(server.store().appointment(7001).isInWaitingList);
        assertEquals(before, server.store().appointment(7003).start);
    }

    // ---------------------------------------------------------------- J10-J12

    @Test
    public void listThenDetail() {
        MainActivity main = openMyAppointments(this, MARIANA);
        RecyclerView rv = shown(main).findViewById(R.id.listviewUpcomingAppointments);
        assertEquals(2, rv.getAdapter().getItemCount());
        // A null text takes the first bound row, which is appointment 7001.
        row(rv, null).performClick();
        waitForScreen(main, AppointmentReservedFragment.class);
        waitUntil("the detail", () -> containsText(shown(main), "Detalle de Cita")
                && containsText(shown(main), server.store().appointment(7001).minutes() + " min"));
        shown(main).findViewById(R.id.btn_appoinment_reserved_confirm).performClick();
        press(waitForDialog("¿Desea confirmar su cita?"), DialogInterface.BUTTON_NEGATIVE);
        // Declining must leave the progress overlay hidden and the Store unconfirmed.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.viewProgress).getVisibility());
        assertFalse(server.store().appointment(7001).isConfirm);
    }

    @Test
    public void historyListsPastAndScheduled() {
        MainActivity main = openMyAppointments(this, MARIANA);
        // The branch's name was typed with two spaces.
        server.store().branch("10").name = "Monterrey  Centro";
        // Tile 1 of the My appointments grid opens the history.
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 1);
        waitForScreen(main, AppointmentHistorialFragment.class);
        RecyclerView rv = shown(main).findViewById(R.id.rv_appotment_history);
        // Two rows: one past appointment shown as "Realizada" and one scheduled one shown as
        // "Programada".
        waitUntil("the history", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        layout(rv);
        assertTrue(containsText(rv, "Realizada"));
        assertTrue(containsText(rv, "Programada"));
        assertTrue(containsText(rv, "Monterrey  Centro"));
    }

    @Test
    public void medicalAdvice() {
        MainActivity main = openMyAppointments(this, MARIANA);
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 3);
        waitForScreen(main, RecomendationsFragment.class);
        RecyclerView rv = shown(main).findViewById(R.id.rv_advises_medications);
        // Six advices, so position 5 rebound below is the last one.
        assertEquals(6, rv.getAdapter().getItemCount());
        // The first row bound again to the last advice, as the list recycles it: that advice has
        // no heading and no second point, so none of the first's stays.
        layout(rv);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        rv.getAdapter().onBindViewHolder(first, 5);
        assertEquals("", ((android.widget.TextView) first.itemView.findViewById(R.id.tv_recomendation_title)).getText().toString());
        assertEquals("", ((android.widget.TextView) first.itemView.findViewById(R.id.tv_recomendation2)).getText().toString());
        assertEquals(null, ((android.widget.ImageView) first.itemView.findViewById(R.id.iv_recomendation2)).getDrawable());
    }

    // ---------------------------------------------------------------- J31, J32 pushes

    /** The first free start the server offers for appointment 7001's areas. */
    static String firstFreeSlotFor7001(StubServer server) throws Exception {
        return firstFreeSlot(server, "{\"PackageId\":\"5001\",\"AreaId\":\"1\",\"CustomerAccessKey\":\"100001\"},"
                + "{\"PackageId\":\"5001\",\"AreaId\":\"2\",\"CustomerAccessKey\":\"100001\"}");
    }

    /** The first free start the server offers at branch 10 for these package areas, asked as Mariana. */
    static String firstFreeSlot(StubServer server, String areas) throws Exception {
        // Asks the stub server over HTTP directly, without the app, for the slots the app itself
        // would be offered at branch 10.
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        String body = "{\"BranchId\":\"10\",\"FilterType\":\"1\",\"StartDate\":\"\",\"AppointmentAreas\":[" + areas + "]}";
        // The AccessKey header is the same 100001 the area entries carry as CustomerAccessKey.
        okhttp3.Response r = http.newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "api/schedules/available")
                .header("AccessKey", "100001")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body)).build()).execute();
        com.google.gson.JsonObject o = new com.google.gson.JsonParser().parse(r.body().string()).getAsJsonObject();
        // Takes the first slot of the first area schedule; if the server offers none, the lookup
        // throws and the test fails.
        return o.getAsJsonObject("Value").getAsJsonArray("AreaSchedule").get(0).getAsJsonObject()
                .getAsJsonArray("Schedule").get(0).getAsJsonObject().get("StartDate").getAsString();
    }

    @Test
    public void acceptAnOfferedSlotFromTheWaitingListAndAfterAForcedCancellation() throws Exception {
        // The slot is fetched before the push is opened so its extras carry a start the server
        // really has free.
        String slot = firstFreeSlotFor7001(server);
        Intent queue = new Intent().putExtra("Category", "QUEUE_LIST").putExtra("AppointmentId", "7001")
                .putExtra("StartDate", slot).putExtra("StartDateLabel", "lunes 9:00");
        openFromPush(MARIANA, queue);
        // The dialog text is built from the StartDateLabel extra, not from StartDate.
        press(waitForDialog("Tenemos un espacio disponible para ti el lunes 9:00"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Se ha agendado tu cita con éxito.");
        assertEquals(wire(slot), server.store().appointment(7001).start);

        // Puts 7003 on the waiting list directly in the Store to set up the cancellation offer for
        // it.
        server.store().appointment(7003).isInWaitingList = true;
        // Uses the package and access key of 7003's client to get the slot that the app will move
        // 7003 to.
        String later = firstFreeSlot(server, "{\"PackageId\":\"5002\",\"AreaId\":\"1\",\"CustomerAccessKey\":\"100002\"}");
        Intent cancel = new Intent().putExtra("Category", "CANCELATION").putExtra("AppointmentId", "7003")
                .putExtra("StartDate", later).putExtra("StartDateLabel", "martes 16:00").putExtra("QueueStartDateLabel", "martes 9:00");
        MainActivity main = openFromPush(MARIANA, cancel);
        // This dialog shows the QueueStartDateLabel extra, while the move itself uses StartDate,
        // which the next wait checks in the Store.
        press(waitForDialog("espacio disponible para el dia martes 9:00"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the move", () -> wire(later).equals(server.store().appointment(7003).start));
        waitForScreen(main, com.bridavel.europiel.fragments.WelcomeFragment.class);
    }

    @Test
    public void informationAndConfirmationPushes() {
        Intent info = new Intent().putExtra("Category", "NOTIFICATION").putExtra("Title", "Aviso").putExtra("Message", "Sucursal cerrada el lunes");
        openFromPush(MARIANA, info);
        // An information push only shows its message; nothing in the Store is changed or checked.
        waitForDialog("Sucursal cerrada el lunes");

        Intent confirm = new Intent().putExtra("Category", "CONFIRMATION").putExtra("AppointmentId", "7001");
        openFromPush(MARIANA, confirm);
        // Accepting the confirmation push confirms 7001 on the server.
        press(waitForDialog("Tu cita se aproxima"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("confirmed", () -> server.store().appointment(7001).isConfirm);
    }

    @Test
    public void pushAnswersTheServerRefusesShowItsMessageAndNoSuccess() throws Exception {
        // The slot offered from the waiting list is taken by another customer meanwhile, in a
        // one-cabin branch.
        String slot = firstFreeSlotFor7001(server);
        // With one cabin, and 7003 moved into the offered slot for 15 minutes, the branch has no
        // room left when 7001's owner accepts.
        server.store().branch("10").cabins = 1;
        server.store().appointment(7003).start = wire(slot);
        server.store().appointment(7003).end = wire(slot).plusMinutes(15);
        LocalDateTime before = server.store().appointment(7001).start;
        Intent queue = new Intent().putExtra("Category", "QUEUE_LIST").putExtra("AppointmentId", "7001")
                .putExtra("StartDate", slot).putExtra("StartDateLabel", "lunes 9:00");
        MainActivity main = openFromPush(MARIANA, queue);
        press(waitForDialog("Tenemos un espacio disponible"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("El horario ofrecido ya no está disponible.");
        // The refused answer must leave 7001's start unchanged and the progress overlay hidden.
        assertEquals(before, server.store().appointment(7001).start);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.viewProgress).getVisibility());

        // A confirmation opened after its appointment (7002) has passed.
        openFromPush(MARIANA, new Intent().putExtra("Category", "CONFIRMATION").putExtra("AppointmentId", "7002"));
        press(waitForDialog("Tu cita se aproxima"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("La cita 7002 ya no está programada.");
        // The server's message must appear and the success toast must not.
        assertNotEquals("Se ha confirmado su cita.", ShadowToast.getTextOfLatestToast());

        // Cancelling from it with less than the editable hours left.
        Store.Appointment soon = server.store().appointment(7001);
        // Starting an hour from the Store's now leaves less time than the app lets a client cancel
        // in, so the server refuses the cancellation.
        soon.start = server.store().now().plusHours(1);
        soon.end = soon.start.plusMinutes(35);
        openFromPush(MARIANA, new Intent().putExtra("Category", "CONFIRMATION").putExtra("AppointmentId", "7001"));
        press(waitForDialog("Tu cita se aproxima"), DialogInterface.BUTTON_NEGATIVE);
        press(waitForDialog("desea cancelar esta cita"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("ya no puede cancelarse");
        // The refusal leaves the appointment scheduled and shows no cancellation toast.
        assertEquals(Store.SCHEDULED, soon.status);
        assertNotEquals("Se ha cancelado la cita.", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J34

    @Test
    public void homeAsksToTurnNotificationsOn() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off, the home screen is expected to ask for them right after
        // login.
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity main = loginAndOpenMain(MARIANA);
        press(waitForDialog("quiere enviarte notificaciones"), DialogInterface.BUTTON_POSITIVE);
        // Accepting must start the system notification settings for this app's own package.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
