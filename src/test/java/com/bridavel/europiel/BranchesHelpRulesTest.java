/*
 * Checks the rules behind the branch change, the call centre button and the survey offered after
 * login. Each test drives real activities and fragments under Robolectric against the stub
 * server's Store, using the static helpers of BranchesHelpTest. Tests answer dialogs by their
 * text, then read the Store or the activity's fields to see what changed and what did not. Two
 * tests make their clicks while holding the Store's monitor, so anything else synchronizing on
 * that object waits until the block ends.
 */
package com.bridavel.europiel;

import static com.bridavel.europiel.BranchesHelpTest.checkBoxWith;
import static com.bridavel.europiel.BranchesHelpTest.click;
import static com.bridavel.europiel.BranchesHelpTest.layout;
import static com.bridavel.europiel.BranchesHelpTest.press;
import static com.bridavel.europiel.BranchesHelpTest.rowWithText;
import static com.bridavel.europiel.BranchesHelpTest.shown;
import static com.bridavel.europiel.BranchesHelpTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.FeedbackFormActivity;
import com.bridavel.europiel.activities.LoginActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.BranchesFragment;
import com.bridavel.europiel.fragments.CallScreenFragment;
import com.bridavel.europiel.fragments.ProfileFragment;
import com.bridavel.europiel.fragments.SelectBranchFragment;
import com.bridavel.europiel.fragments.SubsidiaryFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountRoutes;
import stubserver.Store;
import stubserver.SurveyRoutes;

/** Rules the branch change, call centre and survey jobs rest on. */
public class BranchesHelpRulesTest extends AppTest {

    /** Logs in Carlos, picking his country's dial code in the phone dialog as a user does. */
    private MainActivity loginCarlos() {
        // Prefs are cleared so the login starts from an empty session. The login then goes through
        // the recovery button's dialog on a real LoginActivity rather than through
        // loginAndOpenMain.
        clearPrefs();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonRecoverId).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dial code is set on the picker before the number is typed. Both are therefore in the
        // dialog when its positive button is pressed.
        findFirst(ask.getWindow().getDecorView(), CountryCodePicker.class).setCountryForPhoneCode(57);
        findFirst(ask.getWindow().getDecorView(), EditText.class).setText(BranchesHelpTest.CARLOS);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // loginWithCode works on this same LoginActivity and returns the Intent that builds
        // MainActivity. settle lets the start-up work finish before the caller inspects the
        // activity.
        Intent next = loginWithCode(login, BranchesHelpTest.CARLOS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    /**
     * Confirms no branch change reached the Store. Client "1" must keep key "100001", and clients
     * "1" and "2" must both stay in branch "10"; these are the values j24 and
     * d1_profileChangesBranchByLocation see change.
     */
    private void assertNothingMoved() {
        Store store = server.store();
        assertEquals("100001", store.clientById("1").accessKey);
        assertEquals("10", store.clientById("1").branchId);
        assertEquals("10", store.clientById("2").branchId);
    }

    @Test
    public void aMinorLeftOutOfTheBranchChangeIsAskedForAndNothingIsSent() {
        // Checking only the first additional person leaves out the one the app requires. The app
        // must then name the missing person, call them a minor and send nothing.
        MainActivity main = loginAndOpenMain(BranchesHelpTest.MARIANA);
        click(shown(main), R.id.btn_fragment_welcome_branch);
        click(waitShown(main, SubsidiaryFragment.class), R.id.btn_change_branch);
        BranchesFragment branches = waitShown(main, BranchesFragment.class);
        RecyclerView rv = branches.getView().findViewById(R.id.rv_branches);
        waitUntil("the branch list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        layout(main);
        View row = rowWithText(rv, server.store().branch("11").name);
        row.performClick();

        Dialog pick = waitForDialog("Personas Adicionales");
        checkBoxWith(pick.getWindow().getDecorView(), "Sofía").setChecked(true);
        press(pick, DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Debes seleccionar a: Diego");
        assertTrue(containsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "menor de edad"));
        settle();
        assertNothingMoved();

        // She tries again with both: the confirmation still warns of the cancelled appointments.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The same row view is clicked for each attempt, so it must stay bound to branch "11"
        // across all the dialogs.
        row.performClick();
        pick = waitForDialog("Personas Adicionales");
        checkBoxWith(pick.getWindow().getDecorView(), "Sofía").setChecked(true);
        checkBoxWith(pick.getWindow().getDecorView(), "Diego").setChecked(true);
        press(pick, DialogInterface.BUTTON_POSITIVE);
        // Declining here must still let the next click on the row start again from a fresh
        // selection dialog.
        press(waitForDialog("se cancelarán todas sus citas actuales"), DialogInterface.BUTTON_NEGATIVE);
        // Says no, then picks Diego alone: the confirmation names him only.
        row.performClick();
        pick = waitForDialog("Personas Adicionales");
        checkBoxWith(pick.getWindow().getDecorView(), "Diego").setChecked(true);
        press(pick, DialogInterface.BUTTON_POSITIVE);
        // The confirmation lists the extra people moving. With only the second checkbox checked,
        // it must not contain "Sof", the start of the other name.
        Dialog confirm = waitForDialog("también a");
        assertFalse(containsText(confirm.getWindow().getDecorView(), "Sof"));
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertNothingMoved();
    }

    @Test
    public void theServerRefusesABranchChangeWithoutTheMinor() {
        // Follows the same path as d1_profileChangesBranchByLocation, except that no minor is
        // checked between the two continue clicks. The names warning is accepted, the request goes
        // out, and the refusal comes back as a dialog.
        MainActivity main = loginAndOpenMain(BranchesHelpTest.MARIANA);
        BranchesHelpTest.openDrawerItem(main, 6);
        click(waitShown(main, ProfileFragment.class), R.id.btnChangeBranch);
        SelectBranchFragment select = waitShown(main, SelectBranchFragment.class);
        waitUntil("the branches", () -> {
            layout(main);
            Spinner s = select.getView().findViewById(R.id.branchSpinner);
            return s.getAdapter() != null && s.getAdapter().getCount() > 0;
        });
        click(select, R.id.btn_continue);
        press(waitForDialog("revisa los nombres"), DialogInterface.BUTTON_POSITIVE);
        click(select, R.id.btn_continue);
        press(waitForDialog("Estas seguro"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Los menores de edad deben cambiarse junto con su titular");
        assertNothingMoved();
        // main.accessKey staying at "100001" shows the refusal left the in-memory session alone,
        // as well as the Store.
        assertEquals("100001", main.accessKey);
    }

    @Test
    public void myBranchScreensEndTheirOverlayOnAnExpiredSessionAndOutliveATurnWhileLoading() {
        MainActivity main = loginAndOpenMain(BranchesHelpTest.MARIANA);
        View overlay = main.findViewById(R.id.viewProgress);
        // Changing the Store's key leaves the app holding a stale key, which the test name calls
        // an expired session. After each screen's request and settle, the progress overlay must be
        // INVISIBLE again.
        server.store().clientById("1").accessKey = "100001-new";
        click(shown(main), R.id.btn_fragment_welcome_branch);
        SubsidiaryFragment sub = waitShown(main, SubsidiaryFragment.class);
        settle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        click(sub, R.id.btn_change_branch);
        BranchesFragment branches = waitShown(main, BranchesFragment.class);
        settle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // Back on my branch, which loads again, the phone is turned before the slow answer arrives.
        server.store().clientById("1").accessKey = "100001";
        // Back and recreate both happen while this thread holds the Store's monitor, so anything
        // synchronizing on it waits until both return. Nothing is asserted afterwards: the test
        // passes if settle completes without an exception.
        synchronized (server.store()) {
            click(branches, R.id.iv_back_image);
            main.recreate();
        }
        settle();
    }

    @Test
    public void theBranchChangeLeftWhileLoadingOrWithoutBranchesAsksForOne() {
        MainActivity main = loginAndOpenMain(BranchesHelpTest.MARIANA);
        BranchesHelpTest.openDrawerItem(main, 6);
        ProfileFragment profile = waitShown(main, ProfileFragment.class);
        // Another screen is chosen from the menu before the slow list of branches arrives.
        synchronized (server.store()) {
            click(profile, R.id.btnChangeBranch);
            BranchesHelpTest.openDrawerItem(main, 0);
        }
        settle();

        // In the second case a stale key makes the branch request end in the session dialog. The
        // spinner then has no branches, and continue must ask for one instead of sending.
        server.store().clientById("1").accessKey = "100001-new";
        BranchesHelpTest.openDrawerItem(main, 6);
        click(waitShown(main, ProfileFragment.class), R.id.btnChangeBranch);
        SelectBranchFragment select = waitShown(main, SelectBranchFragment.class);
        press(waitForDialog("Sesión no válida"), DialogInterface.BUTTON_POSITIVE);
        click(select, R.id.btn_continue);
        waitForDialog("Selecciona una sucursal");
    }

    @Test
    public void theCallCentreRefusesAClientWithoutIt() {
        // RECORD_AUDIO is granted just as in j27, so what differs from that test is the client.
        // CARLOS gets the refusal dialog, and the call screen never replaces the home fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = loginCarlos();
        click(shown(main), R.id.btn_fragment_welcome_call_center);
        waitForDialog("No tiene activada la línea de atención");
        assertFalse(shown(main) instanceof CallScreenFragment);
    }

    @Test
    public void aPendingSurveyIsOfferedFromHomeUntilAnsweredOrSkippedAndNeverWithoutAnAttendedAppointment() {
        // The survey state's answered set is emptied before login. After that the survey is
        // offered with no launch extras, unlike j30, which launches with notification extras.
        SurveyRoutes.state(server.store()).answered.clear();
        MainActivity main = loginAndOpenMain(BranchesHelpTest.MARIANA);
        waitUntil("the survey offered", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The Firebase token the app obtained must be registered on the stub server for client
        // "1".
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(AccountRoutes.state(server.store()).devices.stream()
                .anyMatch(d -> d.token.equals(token) && d.clientId.equals("1")));
        FeedbackFormActivity form = startedActivity(main, FeedbackFormActivity.class);
        settle();
        // Leaving by the back image counts as a skip. The response recorded for appointment 7002
        // has every answer equal to "-1".
        form.findViewById(R.id.iv_back_image_survey).performClick();
        waitUntil("the survey skipped", () -> shadowOf(form).peekNextStartedActivity() != null);
        SurveyRoutes.Response skipped = SurveyRoutes.state(server.store()).responses.get(0);
        assertEquals(7002, skipped.appointmentId);
        assertTrue(skipped.answers.values().stream().allMatch("-1"::equals));

        // MainActivity opened from the Intent the skipped form started must not offer the survey
        // again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        settle();
        assertNull(shadowOf(again).peekNextStartedActivity());

        // CARLOS gets a device registered as client "6" but no survey; per the test's name, he has
        // no attended appointment.
        MainActivity carlos = loginCarlos();
        settle();
        assertTrue(AccountRoutes.state(server.store()).devices.stream().anyMatch(d -> d.clientId.equals("6")));
        assertNull(shadowOf(carlos).peekNextStartedActivity());
    }
}
