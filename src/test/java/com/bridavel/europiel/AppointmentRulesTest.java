/*
 * Drives the appointment screens end to end against the server each test starts. Each test changes
 * that server's store in the middle of a flow (cabins, statuses, access keys, appointment times)
 * to force conflicts, refusals and expired sessions. It then checks both what the app shows and
 * what the store holds afterwards. Tests reach the booking screens through AppointmentsTest's
 * helpers and poll with waitForScreen and waitForDialog, because answers arrive off the main
 * thread. A key of "caducada" makes her requests fail as an expired session, "100001" makes them
 * pass again, and a branch with no cabins has no free slot.
 */
package com.bridavel.europiel;

import static com.bridavel.europiel.AppointmentsTest.MARIANA;
import static com.bridavel.europiel.AppointmentsTest.bookFirstSlot;
import static com.bridavel.europiel.AppointmentsTest.firstFreeSlotFor7001;
import static com.bridavel.europiel.AppointmentsTest.openMyAppointments;
import static com.bridavel.europiel.AppointmentsTest.press;
import static com.bridavel.europiel.AppointmentsTest.queueRow;
import static com.bridavel.europiel.AppointmentsTest.rescheduleFirstRow;
import static com.bridavel.europiel.AppointmentsTest.shown;
import static com.bridavel.europiel.AppointmentsTest.tile;
import static com.bridavel.europiel.AppointmentsTest.waitForScreen;
import static com.bridavel.europiel.AppointmentsTest.wire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.AppointmentHistorialFragment;
import com.bridavel.europiel.fragments.AppointmentReservedFragment;
import com.bridavel.europiel.fragments.BranchesCityFragment;
import com.bridavel.europiel.fragments.CalendarAppoimentFragment;
import com.bridavel.europiel.fragments.MyAppointmentFragment;
import com.bridavel.europiel.fragments.ScheduleAppointmentFragmentV2;
import com.bridavel.europiel.fragments.SelectAppointmentFragment;
import com.bridavel.europiel.fragments.SelectAreasFragment;
import com.bridavel.europiel.fragments.SelectDateFragment;
import com.bridavel.europiel.models.Schedule;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The rules the appointment jobs rest on: slots, durations and the statuses the app branches on. */
public class AppointmentRulesTest extends AppTest {

    /**
     * Taps "Entre semana por la mañana" and returns the slots the app lists, checking each keeps to
     * the filter (Monday-Friday, starting before 14:00) and to branch 10's hours that day.
     */
    private List<Schedule> weekdayMorningSlots(MainActivity main) {
        // Assumes the scheduling screen is already the one shown.
        shown(main).findViewById(R.id.button3).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView list = shown(main).findViewById(R.id.listView);
        // More than one row is awaited because the list also holds a row that offers another
        // branch, skipped below, so a single row does not yet prove slots arrived.
        waitUntil("the free slots", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        List<Schedule> slots = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Schedule s = (Schedule) list.getAdapter().getItem(i);
            // The other-branch row carries no real slot, so it is left out of both the checks and
            // the result.
            if (s.goToOtherBranch) continue;
            LocalDateTime start = wire(s.startDate);
            // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so <= 5 keeps
            // Monday to Friday; a start at 13:59 passes and one at 14:00 fails.
            assertTrue(s.startDate, start.getDayOfWeek().getValue() <= 5 && start.toLocalTime().isBefore(LocalTime.of(14, 0)));
            LocalTime[] hours = server.store().branch("10").hoursOn(start.toLocalDate());
            // hoursOn gives opening and closing times as a two-element array; with hours
            // 09:00-20:00 a slot of 19:50-20:00 passes, while 19:55-20:05 fails because it ends
            // after closing.
            assertTrue(s.startDate, !start.toLocalTime().isBefore(hours[0]) && !wire(s.endDate).toLocalTime().isAfter(hours[1]));
            slots.add(s);
        }
        return slots;
    }

    @Test
    public void slotsKeepToTheFilterTheHoursAndHerOwnAppointmentAndABookingLastsItsAreasSum() {
        // Her Bozo record names two areas, so the booking question sums up three.
        server.store().area("3").description = "Bozo,Labio";
        MainActivity main = openMyAppointments(this, MARIANA);
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 0);
        waitForScreen(main, SelectAreasFragment.class);
        RecyclerView areas = shown(main).findViewById(R.id.rv_select_areas);
        waitUntil("her areas", () -> areas.getAdapter() != null && areas.getAdapter().getItemCount() > 0);
        findFirst(AppointmentsTest.row(areas, "Bozo"), CheckBox.class).performClick();
        findFirst(AppointmentsTest.row(areas, "Media pierna"), CheckBox.class).performClick();
        shown(main).findViewById(R.id.btnContinue_select_areas).performClick();
        // The server adds up the areas' minutes: Bozo 10 + Media pierna 40.
        press(waitForDialog("es de 50 mins"), DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);

        // Areas of both session types: the list is the step of the 1-month area (Bozo's 10 minutes).
        Schedule first = weekdayMorningSlots(main).get(0);
        // The duration comes back as a string, so it is compared with "10", not the number 10.
        assertEquals("10", first.getDurationInMinutes());
        // Her own appointment moves onto that slot meanwhile: asked again, nothing overlapping it is offered.
        Store.Appointment own = server.store().appointment(7001);
        // The store is changed directly, with no request from the app, so the appointment moves
        // while the app still holds the old list.
        own.start = wire(first.startDate);
        // At 35 minutes it runs well past the 10-minute slot, so later slots that start before it
        // ends must be dropped as well.
        own.end = own.start.plusMinutes(35);
        // imageView14 goes back to the scheduling screen, so the filter is tapped again and the
        // list is fetched anew.
        shown(main).findViewById(R.id.imageView14).performClick();
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
        for (Schedule s : weekdayMorningSlots(main)) {
            // A slot passes if it ends by the appointment's start or starts at or after its end;
            // with her appointment at 10:00-10:35, 09:50-10:00 and 10:35-10:45 pass but
            // 10:30-10:40 fails.
            assertTrue(s.startDate, !wire(s.endDate).isAfter(own.start) || !wire(s.startDate).isBefore(own.end));
        }

        // The returned start is parsed so it can be matched against the store's LocalDateTime
        // values.
        LocalDateTime start = wire(bookFirstSlot(main, "con bozo, labio y media pierna, el"));
        waitForScreen(main, MyAppointmentFragment.class);
        Store.Appointment made = null;
        // Scans every stored appointment for client 1 at that start; if several matched the last
        // would win, and if none did made stays null.
        for (Store.Appointment a : server.store().appointments) if (a.clientId.equals("1") && start.equals(a.start)) made = a;
        assertNotNull("the server booked it", made);
        // The end must be the start plus the 50 summed minutes, not the 10-minute slot step; a
        // 10:00 booking must end at 10:50.
        assertEquals(start.plusMinutes(50), made.end);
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
        // With one cabin, a single overlapping appointment fills the slot; with more cabins,
        // appointment 7003 moving there would still leave room.
        server.store().branch("10").cabins = 1;
        server.store().appointment(7003).start = wire(first.startDate);
        // Appointment 7003 lasts 15 minutes from that start, enough to overlap the 10-minute
        // booking.
        server.store().appointment(7003).end = wire(first.startDate).plusMinutes(15);

        String start = bookFirstSlot(main);
        // The booking was attempted on the very slot that was taken, so the refusal concerns that
        // slot.
        assertEquals(first.startDate, start);
        waitForDialog("ya no está disponible");
        // After the refusal the app stays on the slot list instead of moving on.
        assertTrue(SelectAppointmentFragment.class.isInstance(AppointmentsTest.screen(main)));
    }

    @Test
    public void theOtherBranchSheetClosedBeforeItsListArrivesLeavesTheSlots() {
        MainActivity main = openMyAppointments(this, MARIANA);
        rescheduleFirstRow(main);
        shown(main).findViewById(R.id.button).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView slots = shown(main).findViewById(R.id.listView);
        waitUntil("the free slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1);
        // The sheet is closed before the slow list of branches arrives.
        synchronized (server.store()) {
            openOtherBranchSheet(main).getView().findViewById(R.id.iv_branches_city_close).performClick();
            settle();
        }
        // Once the lock is released, the delayed answer arrives and must find the sheet gone
        // without leaving the slot list.
        settle();
        waitForScreen(main, SelectAppointmentFragment.class);
        // Open again, it outlives a turn of the phone.
        openOtherBranchSheet(main);
        // recreate runs the destroy and create cycle that a rotation causes; the check is that
        // nothing throws while the open sheet is restored.
        main.recreate();
        settle();
    }

    private static BranchesCityFragment openOtherBranchSheet(MainActivity main) {
        ListView slots = shown(main).findViewById(R.id.listView);
        waitUntil("the free slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1);
        // The last adapter position is the other-branch row; with 5 rows it is index 4.
        int other = slots.getAdapter().getCount() - 1;
        // getView builds a fresh row only so that performItemClick has a view to pass along with
        // the position, and the id given is the position too.
        slots.performItemClick(slots.getAdapter().getView(other, null, slots), other, other);
        // The sheet is looked up by its fragment tag and is usable only once its view exists, so
        // both are awaited.
        waitUntil("the branch sheet", () -> main.getSupportFragmentManager().findFragmentByTag("BranchesCityFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("BranchesCityFragment").getView() != null);
        return (BranchesCityFragment) main.getSupportFragmentManager().findFragmentByTag("BranchesCityFragment");
    }

    @Test
    public void aConfirmationClosedOrRefusedFromHomeLeavesTheCardAsItWasAndTheScreenFree() {
        MainActivity main = loginAndOpenMain(MARIANA);
        // INVISIBLE on this overlay means no request is holding the screen.
        View overlay = main.findViewById(R.id.viewProgress);
        waitUntil("the edit buttons", () -> shown(main).findViewById(R.id.ll_dashboard_buttons).isShown());
        shown(main).findViewById(R.id.btn_dashboard_confirm_appointment).performClick();
        // onBackPressed dismisses the question without pressing either button, which is the closed
        // case.
        waitForDialog("¿Desea confirmar su cita?").onBackPressed();
        settle();
        // Closing the question must leave the overlay hidden; a visible overlay left behind would
        // block the screen.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Cancelled meanwhile, by phone, the appointment can no longer be confirmed.
        server.store().appointment(7001).status = Store.CANCELLED;
        shown(main).findViewById(R.id.btn_dashboard_confirm_appointment).performClick();
        press(waitForDialog("¿Desea confirmar su cita?"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("ya no está programada");
        // The reserved-date section is hidden once the app learns the appointment is no longer
        // scheduled.
        assertFalse(shown(main).findViewById(R.id.ll_reserved_date).isShown());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void noFreeSlotAnswers500AndTheAppSaysSoAndGoesBack() {
        MainActivity main = openMyAppointments(this, MARIANA);
        // Set before the flow starts, so the very first slot request finds none.
        server.store().branch("10").cabins = 0;
        rescheduleFirstRow(main);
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
        // The end is computed first and the start assigned after, so the appointment keeps its
        // length of a.minutes() at its new place.
        a.end = first.plusMinutes(a.minutes());
        a.start = first;
        MainActivity main = openMyAppointments(this, MARIANA);
        queueRow(main, 0);
        waitForDialog("Éxito");
        // She is put on the list without being moved, since no earlier slot exists to offer.
        assertTrue(a.isInWaitingList);
        assertEquals(first, a.start);
    }

    @Test
    public void theWaitingListOffersOnlyAppointmentsNotOnItAndActsOnTheRowChosen() {
        // Being already on the waiting list, 7001 should not be offered again, which leaves only
        // the other appointment.
        server.store().appointment(7001).isInWaitingList = true;
        LocalDateTime first = server.store().appointment(7001).start;
        LocalDateTime before = server.store().appointment(7003).start;
        MainActivity main = openMyAppointments(this, MARIANA);
        queueRow(main, 0);
        // A single row shows that 7001 was excluded and only 7003 offered.
        assertEquals(1, ((ListView) shown(main).findViewById(R.id.listView)).getAdapter().getCount());
        press(waitForDialog("antes de su cita actual"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Se ha agendado tu cita con éxito.");
        // Accepting moves 7003 to an earlier start; the wait compares it against the start saved
        // beforehand.
        waitUntil("7003 moved", () -> server.store().appointment(7003).start.isBefore(before));
        // 7001 keeps its start, which shows the action applied to the chosen row and not to the
        // first appointment.
        assertEquals(first, server.store().appointment(7001).start);
    }

    /** Says yes to the waiting list; her session ends; she declines the earlier slot offered and is refused. */
    private void declineTheOfferOnceHerSessionEnds() {
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        Dialog offer = waitForDialog("antes de su cita actual");
        // Changing her key between the offer appearing and her answer makes only the decline
        // request fail.
        server.store().clientById("1").accessKey = "caducada";
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        waitForDialog("Sesión no válida");
    }

    @Test
    public void theOnlyAppointmentsRowSaysWhenTheServerRefusesAndShowsTheWaitingListAsBound() {
        // Diego's appointment is cancelled: hers is the only one, on the single-appointment row.
        server.store().appointment(7003).status = Store.CANCELLED;
        Store.Appointment mine = server.store().appointment(7001);
        LocalDateTime start = mine.start;
        MainActivity main = openMyAppointments(this, MARIANA);
        // Kept to detect later that My appointments was rebuilt as a new fragment instance.
        Fragment first = AppointmentsTest.screen(main);
        RecyclerView rv = shown(main).findViewById(R.id.listviewUpcomingAppointments);
        // The first adapter is kept so that it can later bind a row of the rebuilt list.
        RecyclerView.Adapter firstList = rv.getAdapter();
        View row = AppointmentsTest.row(rv, null);

        // The earlier slot offered is taken meanwhile (no cabin left): the refusal is shown.
        Store.Branch branch = server.store().branch("10");
        // Saved so the cabins can be restored after the refusal has been forced.
        int cabins = branch.cabins;
        row.findViewById(R.id.btn_waiting_list_action).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        Dialog offer = waitForDialog("antes de su cita actual");
        // The cabins drop only after the offer shows, so the offer exists but accepting it then
        // fails.
        branch.cabins = 0;
        press(offer, DialogInterface.BUTTON_POSITIVE);
        waitForDialog("ya no está disponible");
        // A refused move leaves the start unchanged.
        assertEquals(start, mine.start);
        branch.cabins = cabins;

        // Her session ends before she declines the next offer: refused too.
        row.findViewById(R.id.btn_waiting_list_action).performClick();
        declineTheOfferOnceHerSessionEnds();
        // The failed decline must not leave her on the waiting list.
        assertFalse(mine.isInWaitingList);
        server.store().clientById("1").accessKey = "100001";

        // Declined, she is on the waiting list; that new row, bound again to her appointment as
        // first listed (not on the list), offers the action again.
        row.findViewById(R.id.btn_waiting_list_action).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        press(waitForDialog("antes de su cita actual"), DialogInterface.BUTTON_NEGATIVE);
        waitForDialog("seguirá en lista de espera");
        // After a successful decline the app shows My appointments anew, as a different fragment
        // instance with its view built.
        waitUntil("the list again", () -> AppointmentsTest.screen(main) != first && AppointmentsTest.screen(main).getView() != null);
        RecyclerView now = shown(main).findViewById(R.id.listviewUpcomingAppointments);
        waitUntil("her row", () -> now.getAdapter() != null);
        View waiting = AppointmentsTest.row(now, null);
        // The new row hides the action because she is now on the waiting list.
        assertEquals(View.GONE, waiting.findViewById(R.id.btn_waiting_list_action).getVisibility());
        // Binding position 0 through the first adapter binds her appointment as first listed, not
        // on the list, so the action must reappear and the in-process marker must hide; this
        // checks that a bind resets both views instead of keeping the row's last state.
        firstList.onBindViewHolder(now.getChildViewHolder(waiting), 0);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.btn_waiting_list_action).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.btn_waiting_list_in_process).getVisibility());
    }

    @Test
    public void aSearchWithAnotherFilterAfterABookingByCalendarDateStartsFromNow() {
        MainActivity main = openMyAppointments(this, MARIANA);
        // Twenty days ahead keeps the chosen day well past any slot that an unfiltered search
        // would find first.
        LocalDate day = LocalDate.now().plusDays(20);
        rescheduleFirstRow(main);
        shown(main).findViewById(R.id.button5).performClick();
        waitForScreen(main, CalendarAppoimentFragment.class);
        // A tap on a day of the calendar reaches the screen's date listener.
        CalendarView calendar = shown(main).findViewById(R.id.calendarview_date_appointment);
        // Reads the listener from the CalendarView's delegate field by reflection and calls it
        // directly, in place of a tap on that day.
        CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // Calendar months count from 0, so the month value is reduced by one; for March the call
        // passes 2.
        tap.onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        shown(main).findViewById(R.id.btn_select_especific_date).performClick();
        assertFalse(wire(bookFirstSlot(main)).toLocalDate().isBefore(day));
        waitForScreen(main, MyAppointmentFragment.class);

        rescheduleFirstRow(main);
        shown(main).findViewById(R.id.button).performClick();
        // The next unfiltered search must start from now again and find a slot before that day; a
        // date kept from the calendar search would fail this.
        assertTrue(wire(bookFirstSlot(main)).toLocalDate().isBefore(day));
    }

    @Test
    public void anExpiredSessionOnTheBookingScreensShowsAnErrorAndBooksNothing() {
        MainActivity main = openMyAppointments(this, MARIANA);
        Store.Client mariana = server.store().clientById("1");
        // Saved to show afterwards that nothing was moved.
        LocalDateTime before = server.store().appointment(7001).start;
        // The session expires while she is on My appointments; every request now answers 401.
        mariana.accessKey = "caducada";
        rescheduleFirstRow(main);
        shown(main).findViewById(R.id.button5).performClick();
        waitForScreen(main, CalendarAppoimentFragment.class);
        // Going back from the calendar means the later list request is the one that meets the
        // expired session.
        shown(main).findViewById(R.id.iv_back_calendar).performClick();
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
        shown(main).findViewById(R.id.button).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        // This first refusal shows the generic error, not the session message.
        press(waitForDialog("Ha ocurrido un error."), DialogInterface.BUTTON_POSITIVE);

        // With a valid session the slots are listed; it expires before she confirms one.
        mariana.accessKey = "100001";
        shown(main).findViewById(R.id.imageView14).performClick();
        waitForScreen(main, ScheduleAppointmentFragmentV2.class);
        shown(main).findViewById(R.id.button).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView slots = shown(main).findViewById(R.id.listView);
        waitUntil("the free slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1);
        // Expired only after the list loaded, so just the booking request is refused.
        mariana.accessKey = "caducada";
        bookFirstSlot(main);
        waitForDialog("Sesión no válida");
        // After the refusal the list stays on screen and the store still holds the old start.
        assertTrue(SelectAppointmentFragment.class.isInstance(AppointmentsTest.screen(main)));
        assertEquals(before, server.store().appointment(7001).start);
    }

    @Test
    public void aBookingAtAnotherBranchThatFailsIsNotShownAsDone() {
        MainActivity main = openMyAppointments(this, MARIANA);
        LocalDateTime before = server.store().appointment(7001).start;
        rescheduleFirstRow(main);
        shown(main).findViewById(R.id.button).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView slots = shown(main).findViewById(R.id.listView);
        waitUntil("the free slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() > 1);
        // The last row searches at another branch.
        int last = slots.getAdapter().getCount() - 1;
        slots.performItemClick(slots.getAdapter().getView(last, null, slots), last, 0);
        settle();
        // The sheet appears asynchronously, so its view and its branch list adapter are awaited
        // before a branch is tapped.
        BranchesCityFragment sheet = (BranchesCityFragment) main.getSupportFragmentManager().findFragmentByTag("BranchesCityFragment");
        waitUntil("the branches", () -> sheet.getView() != null
                && ((RecyclerView) sheet.getView().findViewById(R.id.rv_branches_city)).getAdapter() != null);
        // Tapping the name in the San Pedro row picks that branch and lists its slots.
        AppointmentsTest.row(sheet.getView().findViewById(R.id.rv_branches_city), "San Pedro")
                .findViewById(R.id.tv_branch_city_name).performClick();
        waitForScreen(main, SelectAppointmentFragment.class);
        ListView there = shown(main).findViewById(R.id.listView);
        waitUntil("the free slots there", () -> there.getAdapter() != null && there.getAdapter().getCount() > 1);

        // First failure: an expired session at the other branch, answered with the session dialog.
        server.store().clientById("1").accessKey = "caducada";
        bookFirstSlot(main);
        press(waitForDialog("Sesión no válida"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SelectAppointmentFragment.class.isInstance(AppointmentsTest.screen(main)));
        // Second failure: with the server stopped the request cannot connect, and the app reports
        // this with a toast instead of a dialog.
        server.stop();
        bookFirstSlot(main);
        // String.valueOf turns a missing toast into "null", so startsWith never receives null
        // before any toast appears.
        waitUntil("the connection error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ocurrió un error al conectarse"));
        assertTrue(SelectAppointmentFragment.class.isInstance(AppointmentsTest.screen(main)));
        // Neither failure moved her appointment.
        assertEquals(before, server.store().appointment(7001).start);
    }

    @Test
    public void theAreasScreenWithAnExpiredSessionSaysSoAndGoesBack() {
        MainActivity main = openMyAppointments(this, MARIANA);
        Store.Client mariana = server.store().clientById("1");
        mariana.accessKey = "caducada";
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 0);
        // Entering the areas screen with an expired key fails with this title-cased message.
        Dialog error = waitForDialog("Ocurrió Un Error");
        // The key is restored before dismissing, so the return to My appointments can load her
        // packages.
        mariana.accessKey = "100001";
        press(error, DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, MyAppointmentFragment.class);
        // hasPackages becomes true once the packages load, and the areas tile is tried again only
        // after that.
        waitUntil("her packages", () -> main.hasPackages);

        tile(main, R.id.buttonsgrid_fragment_my_appointment, 0);
        waitForScreen(main, SelectAreasFragment.class);
        RecyclerView areas = shown(main).findViewById(R.id.rv_select_areas);
        waitUntil("her areas", () -> areas.getAdapter() != null && areas.getAdapter().getItemCount() > 0);
        findFirst(AppointmentsTest.row(areas, "Bozo"), CheckBox.class).performClick();
        // Expired again after the areas loaded, so only the continue request fails.
        mariana.accessKey = "caducada";
        shown(main).findViewById(R.id.btnContinue_select_areas).performClick();
        press(waitForDialog("Ha ocurrido un error"), DialogInterface.BUTTON_POSITIVE);
        waitForScreen(main, MyAppointmentFragment.class);
    }

    @Test
    public void theAllAreasBoxOfAnAccountWithoutPackagesMarksNothing() {
        MainActivity main = openMyAppointments(this, MARIANA);
        // All of the account's packages end; My appointments learns it when it is shown again.
        server.store().packages.clear();
        // Tile 1 opens the history, and going back shows My appointments again, which reloads the
        // packages.
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 1);
        waitForScreen(main, AppointmentHistorialFragment.class);
        main.onBackPressed();
        waitForScreen(main, MyAppointmentFragment.class);
        waitUntil("no packages", () -> !main.hasPackages);
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 0);
        waitForScreen(main, SelectAreasFragment.class);
        // cancel dismisses the notice so the areas screen can still be used.
        waitForDialog("no tiene áreas contratadas").cancel();
        // With no areas, checking the all-areas box must still select nothing, so continuing asks
        // her to make a selection.
        shown(main).findViewById(R.id.cbAllAreas).performClick();
        shown(main).findViewById(R.id.btnContinue_select_areas).performClick();
        waitForDialog("Debes seleccionar");
    }

    @Test
    public void historyAskedWithAnExpiredSessionShowsNoneAndDoesNotHang() {
        MainActivity main = openMyAppointments(this, MARIANA);
        server.store().clientById("1").accessKey = "caducada";
        tile(main, R.id.buttonsgrid_fragment_my_appointment, 1);
        waitForScreen(main, AppointmentHistorialFragment.class);
        // The overlay must be hidden after the refused request, or the screen would stay blocked.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.viewProgress).getVisibility());
    }

    @Test
    public void aMoveOrARefusalTheServerTurnsDownOnTheWaitingListIsNotShownAsDone() {
        MainActivity main = openMyAppointments(this, MARIANA);
        Store.Appointment a = server.store().appointment(7001);
        LocalDateTime before = a.start;
        queueRow(main, 0);
        Dialog offer = waitForDialog("antes de su cita actual");
        // The offered slot is taken before she accepts it.
        server.store().branch("10").cabins = 0;
        press(offer, DialogInterface.BUTTON_POSITIVE);
        press(waitForDialog("ya no está disponible"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, a.start);
        assertTrue(SelectDateFragment.class.isInstance(AppointmentsTest.screen(main)));

        // Two cabins bring back free slots so that the next offer can be made.
        server.store().branch("10").cabins = 2;
        shown(main).findViewById(R.id.buttonContinue).performClick();
        declineTheOfferOnceHerSessionEnds();
        assertFalse(a.isInWaitingList);
    }

    @Test
    public void theDetailShowsARefusedConfirmationOrMoveAndAnAppointmentNoLongerUpcoming() {
        MainActivity main = openMyAppointments(this, MARIANA);
        Store.Client mariana = server.store().clientById("1");
        Store.Appointment a = server.store().appointment(7001);
        LocalDateTime before = a.start;
        // Waits for both upcoming appointments before opening the first one's detail.
        firstUpcomingRow(main, 2).performClick();
        // The text " min" appears once the detail's duration has loaded.
        waitForDetail(main, " min");
        mariana.accessKey = "caducada";
        shown(main).findViewById(R.id.btn_appoinment_reserved_confirm).performClick();
        press(waitForDialog("¿Desea confirmar su cita?"), DialogInterface.BUTTON_POSITIVE);
        press(waitForDialog("Sesión no válida"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.isConfirm);
        assertTrue(AppointmentReservedFragment.class.isInstance(AppointmentsTest.screen(main)));

        // Too close to be edited, so the detail offers the waiting list.
        mariana.accessKey = "100001";
        // An editable window of 24 * 30 = 720 hours makes the appointment too close to edit, so
        // the detail shows the waiting-list panel instead.
        server.store().seed().getAsJsonObject("Settings").addProperty("EditableHours", 24 * 30);
        // Going back and reopening reloads the detail with the new setting.
        main.onBackPressed();
        firstUpcomingRow(main, 2).performClick();
        waitForDetail(main, " min");
        waitUntil("the waiting list panel", () -> shown(main).findViewById(R.id.ll_wait_list).isShown());
        shown(main).findViewById(R.id.ll_wait_list).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        Dialog offer = waitForDialog("antes de su cita actual");
        // The cabins are removed only after the offer shows, so accepting it is refused.
        server.store().branch("10").cabins = 0;
        press(offer, DialogInterface.BUTTON_POSITIVE);
        press(waitForDialog("ya no está disponible"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, a.start);
        // Restored so that the next offer can appear.
        server.store().branch("10").cabins = 2;
        shown(main).findViewById(R.id.ll_wait_list).performClick();
        press(waitForDialog("se libera un espacio"), DialogInterface.BUTTON_POSITIVE);
        offer = waitForDialog("antes de su cita actual");
        // This time the key expires before she declines, so the decline fails.
        mariana.accessKey = "caducada";
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        press(waitForDialog("Sesión no válida"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.isInWaitingList);
        assertTrue(AppointmentReservedFragment.class.isInstance(AppointmentsTest.screen(main)));

        // Cancelled meanwhile: it is no longer among the upcoming ones, then none is left.
        mariana.accessKey = "100001";
        main.onBackPressed();
        // The row is taken while two appointments are listed, and 7001 is cancelled before the
        // tap, so the detail loads an appointment that is no longer upcoming.
        View row = firstUpcomingRow(main, 2);
        a.status = Store.CANCELLED;
        row.performClick();
        waitForDetail(main, "No tienes una cita agendada");
        main.onBackPressed();
        // Now one row is listed; cancelling 7003 as well leaves no upcoming appointment at all.
        row = firstUpcomingRow(main, 1);
        server.store().appointment(7003).status = Store.CANCELLED;
        row.performClick();
        waitForDetail(main, "No tienes una cita agendada");
    }

    /** The first row of My appointments once it lists that many upcoming appointments. */
    private static View firstUpcomingRow(MainActivity main, int listed) {
        RecyclerView list = waitForScreen(main, MyAppointmentFragment.class).getView().findViewById(R.id.listviewUpcomingAppointments);
        // Waiting for the exact count, not just any adapter, keeps a stale list from an earlier
        // load from being used.
        waitUntil("the upcoming list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == listed);
        return AppointmentsTest.row(list, null);
    }

    /** Waits for the detail screen to show this text with the progress indicator hidden. */
    private static void waitForDetail(MainActivity main, String text) {
        waitForScreen(main, AppointmentReservedFragment.class);
        // Both conditions must hold in the same poll; the text seen while the overlay is still up
        // would mean the load has not finished.
        waitUntil(text, () -> containsText(shown(main), text) && main.findViewById(R.id.viewProgress).getVisibility() == View.INVISIBLE);
    }
}
