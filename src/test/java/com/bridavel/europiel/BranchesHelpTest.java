/*
 * Drives the branch, help, account, call centre, survey, poster and drawer screens end to end
 * under Robolectric. After each job it checks what was left in the stub server's Store, the
 * SharedPreferences file "shared" and MainActivity's fields. The static helpers at the top are
 * shared with BranchesHelpRulesTest. A test finds the fragment in the container with waitShown,
 * forces a layout so list rows exist, then clicks views or presses dialog buttons. The main looper
 * is idled after each step so posted work runs before the next check, while waits on server
 * answers go through waitUntil and waitForDialog.
 */
package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.FeedbackFormActivity;
import com.bridavel.europiel.activities.FeedbackInputView;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.BalanceFragment;
import com.bridavel.europiel.fragments.BranchesFragment;
import com.bridavel.europiel.fragments.CallScreenFragment;
import com.bridavel.europiel.fragments.FaqFragment;
import com.bridavel.europiel.fragments.GuideFragment;
import com.bridavel.europiel.fragments.HelpAndSupportFragment;
import com.bridavel.europiel.fragments.HelpFragment;
import com.bridavel.europiel.fragments.MapsFragment;
import com.bridavel.europiel.fragments.MyAccountFragment;
import com.bridavel.europiel.fragments.NoticePrivacyFragment;
import com.bridavel.europiel.fragments.PaymentMethodsFragment;
import com.bridavel.europiel.fragments.PaymentsHistoryFragment;
import com.bridavel.europiel.fragments.ProfileFragment;
import com.bridavel.europiel.fragments.PromotionsFragment;
import com.bridavel.europiel.fragments.AppointmentsFragment;
import com.bridavel.europiel.fragments.RelatedOptionsFragment;
import com.bridavel.europiel.fragments.SelectAreasFragment;
import com.bridavel.europiel.fragments.SelectBranchFragment;
import com.bridavel.europiel.fragments.SelectCustomerFragment;
import com.bridavel.europiel.fragments.SendEmailFragment;
import com.bridavel.europiel.fragments.SubsidiaryFragment;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.Store;
import stubserver.SurveyRoutes;

/** Branches, help, account, call centre, survey, poster and the drawer's screens (J23-J30, J33, D1). */
public class BranchesHelpTest extends AppTest {

    /**
     * Phone numbers for the login helpers; MARIANA logs in as Store client "1", and CARLOS's
     * device is registered as client "6".
     */
    static final String MARIANA = "8112345678";
    static final String CARLOS = "3001234567";

    // ---- helpers ------------------------------------------------------------------------------

    static Fragment shown(MainActivity main) {
        // Returns the fragment currently in fragment_container, or null when none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static <F extends Fragment> F waitShown(MainActivity main, Class<F> type) {
        // Polls until the container holds an instance of type whose view exists, labelling the
        // wait with the class's simple name. It then lays the window out, so RecyclerView and
        // Spinner children are attached before the caller searches them.
        waitUntil(type.getSimpleName(), () -> type.isInstance(shown(main)) && shown(main).getView() != null);
        layout(main);
        return type.cast(shown(main));
    }

    /**
     * Measures and lays out the whole decor view at exactly 1080 by 1920 pixels, then idles the
     * main looper for work the layout posted. rowWithText and getChildAt only see children a
     * layout pass has attached, so tests call this once a list is filled.
     */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Fragment f, int id) {
        // Clicks the view with this id inside the fragment's view, then idles the main looper.
        // Transactions or dialogs posted by the click have therefore run on return; an id that
        // isn't there gives a NullPointerException.
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of either kind of AlertDialog the app builds. */
    static void press(Dialog d, int which) {
        // The two AlertDialog classes share no getButton type, so the dialog is cast by its class.
        // Any other Dialog subclass throws ClassCastException, and a button the dialog lacks comes
        // back null.
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View rowWithText(RecyclerView rv, String text) {
        // Scans only the attached children, in layout order, and returns the first whose view tree
        // contains the text. Rows outside the laid-out area are not searched, and a miss ends in
        // the AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (containsText(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    static CheckBox checkBoxWith(View root, String text) {
        // Depth-first search that returns the first CheckBox, in child order, whose label contains
        // the text ignoring case through toUpperCase; "diego" and "DIEGO" find the same box. It
        // returns null when nothing matches, so callers that chain setChecked fail with a
        // NullPointerException.
        if (root instanceof CheckBox && ((CheckBox) root).getText().toString().toUpperCase().contains(text.toUpperCase())) {
            return (CheckBox) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CheckBox found = checkBoxWith(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static SharedPreferences prefs() {
        // The app's private preferences file "shared". Tests read the values written there:
        // "accessKey", "branchId", "Email" and the two spellings "branchName" and "BranchName".
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    static void openDrawerItem(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.drawerList);
        // Builds the row for position from the adapter, with no view to reuse, and passes position
        // as the id too. The tests tie positions to screens: 0 appointments, 1 balance, 2
        // promotions, 3 help, 4 guide, 5 send email, 6 profile.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and opens MainActivity with the launch extras a notification would carry. */
    MainActivity loginAndLaunch(String phone, String... extras) {
        // Clearing prefs first means the login starts from an empty session.
        clearPrefs();
        Intent next = loginWithCode(requestCode(phone), phone);
        // extras are key, value pairs: ("Category", "FEEDBACK_FORM", "filterType", "1") adds two
        // extras. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            next.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    Store.Client client(String id) {
        // Reads the live Store record, so a test sees changes the app's requests have made.
        return server.store().clientById(id);
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void j23_myBranchShowsTheServersDataAndAttachesTheMap() {
        MainActivity main = loginAndOpenMain(MARIANA);
        click(shown(main), R.id.btn_fragment_welcome_branch);
        SubsidiaryFragment sub = waitShown(main, SubsidiaryFragment.class);
        Store.Branch mine = server.store().branch(client("1").branchId);
        TextView name = sub.getView().findViewById(R.id.tv_fragment_subsidiary_subsidiary_name);
        // The expected values come from the Store branch the client belongs to. Only the name is
        // waited for; address, phone and schedule are checked straight after, so they must be set
        // no later than the name.
        waitUntil("the branch data", () -> name.getText().toString().equals(mine.name));
        assertEquals(mine.address, ((TextView) sub.getView().findViewById(R.id.tv_fragment_subsidiary_adress)).getText().toString());
        assertEquals(mine.phone, ((TextView) sub.getView().findViewById(R.id.tv_fragment_subsidiary_phone)).getText().toString());
        assertEquals(mine.scheduleText, ((TextView) sub.getView().findViewById(R.id.tv_fragment_subsidiary_schedule)).getText().toString());
        // The map is attached as a child fragment later, so it gets its own wait. Inside
        // MapsFragment, the SupportMapFragment sits in R.id.map.
        waitUntil("the map", () -> sub.getChildFragmentManager().findFragmentById(R.id.fl_fragment_subsidiary) instanceof MapsFragment);
        MapsFragment maps = (MapsFragment) sub.getChildFragmentManager().findFragmentById(R.id.fl_fragment_subsidiary);
        assertTrue(maps.getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void j24_changingBranchWithTheMinorStoresTheNewKey() {
        MainActivity main = loginAndOpenMain(MARIANA);
        click(shown(main), R.id.btn_fragment_welcome_branch);
        click(waitShown(main, SubsidiaryFragment.class), R.id.btn_change_branch);
        BranchesFragment branches = waitShown(main, BranchesFragment.class);
        RecyclerView rv = branches.getView().findViewById(R.id.rv_branches);
        // Branch "11" is the target, and only the checked minor follows the client. Client "2"
        // moves, while client "3" stays in "10".
        Store.Branch target = server.store().branch("11");
        waitUntil("the branch list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        layout(main);
        View row = rowWithText(rv, target.name);
        // The adapter position of the "Polanco" row is taken now, while that row is attached, for
        // the rebinding check at the end.
        int polanco = rv.getChildAdapterPosition(rowWithText(rv, "Polanco"));
        row.performClick();

        Dialog pick = waitForDialog("Personas Adicionales");
        checkBoxWith(pick.getWindow().getDecorView(), "Diego").setChecked(true);
        press(pick, DialogInterface.BUTTON_POSITIVE);
        // Confirming the no-cost dialog sends the change. The success dialog that follows ignores
        // back, and only its positive button closes it.
        press(waitForDialog("no tiene ningún costo"), DialogInterface.BUTTON_POSITIVE);
        Dialog done = waitForDialog("Tu usuario se ha cambiado correctamente");
        // Back doesn't close it: only OK, which stores the new session.
        done.onBackPressed();
        assertTrue(done.isShowing());
        press(done, DialogInterface.BUTTON_POSITIVE);

        Store.Client mariana = client("1");
        assertEquals("11", mariana.branchId);
        assertEquals("11", client("2").branchId);
        assertEquals("10", client("3").branchId);
        // The new key must differ from "100001" and match across the Store, main.accessKey and
        // prefs, so the new session is held in all three.
        assertNotEquals("100001", mariana.accessKey);
        assertEquals(mariana.accessKey, main.accessKey);
        assertEquals(mariana.accessKey, prefs().getString("accessKey", ""));
        assertEquals("11", prefs().getString("branchId", ""));
        assertEquals(target.name, prefs().getString("branchName", ""));
        // Both "branchName" and "BranchName" must hold the target branch's name.
        assertEquals(target.name, prefs().getString("BranchName", ""));
        // the next launch reads the stored branch as the screens do
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A MainActivity built with no Intent extras must take the branch id and name from prefs.
        assertEquals("11", again.branchId);
        assertEquals(target.name, again.branchName);

        // The row's holder, bound again to another branch as the list recycles it, offers the
        // people who could move anew.
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        // The clicked row's holder is bound to the Polanco position, as recycling would do, and
        // clicked again. That must open the people dialog with the other additional person
        // offered, so the click has to act on the holder's current binding.
        rv.getAdapter().onBindViewHolder(holder, polanco);
        holder.itemView.performClick();
        Dialog offer = waitForDialog("Personas Adicionales");
        assertNotNull(checkBoxWith(offer.getWindow().getDecorView(), "Sofía"));
    }

    @Test
    public void j25_helpHubSendsAnEmailWithTheClientsName() {
        MainActivity main = loginAndOpenMain(MARIANA);
        click(shown(main), R.id.ib_fragment_welcome_faq);
        click(waitShown(main, HelpAndSupportFragment.class), R.id.ll_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email button starts a chooser whose EXTRA_INTENT is an ACTION_SEND intent of type
        // "message/rfc822". The subject is firstName and lastName joined with no separator: "X"
        // and "Y" give "XY".
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        Store.Client c = client("1");
        assertEquals(c.firstName + c.lastName, email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void j26_faqExpandsAnAnswer() {
        MainActivity main = loginAndOpenMain(MARIANA);
        click(shown(main), R.id.ib_fragment_welcome_faq);
        click(waitShown(main, HelpAndSupportFragment.class), R.id.ll_faq);
        FaqFragment faq = waitShown(main, FaqFragment.class);
        RecyclerView rv = faq.getView().findViewById(R.id.rv_fragment_faq);
        // Only the first attached row is used. Its answers list starts GONE and the question click
        // shows it; no idle runs in between, so the toggle has to happen inside the click.
        View row = rv.getChildAt(0);
        View answers = row.findViewById(R.id.rv_faq_question_answers);
        assertEquals(View.GONE, answers.getVisibility());
        row.findViewById(R.id.tv_faq_question).performClick();
        assertEquals(View.VISIBLE, answers.getVisibility());
    }

    @Test
    public void j27_callCentreOpensTheCallScreenWithTheServersToken() {
        // RECORD_AUDIO is granted before the call screen opens. The test waits for the state text
        // "Conectado", then checks the Store holds the client's token with the "vt_" prefix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = loginAndOpenMain(MARIANA);
        click(shown(main), R.id.btn_fragment_welcome_call_center);
        CallScreenFragment call = waitShown(main, CallScreenFragment.class);
        TextView state = call.getView().findViewById(R.id.tv_call_screen_state);
        waitUntil("the call connected", () -> state.getText().toString().equals("Conectado"));
        assertTrue(client("1").twilioAccessToken.startsWith("vt_"));
    }

    @Test
    public void j28_myAccountShowsAndSavesTheProfile() {
        MainActivity main = loginAndOpenMain(MARIANA);
        shown(main).getView().findViewById(R.id.iv_user_info).performClick();
        MyAccountFragment account = waitShown(main, MyAccountFragment.class);
        View v = account.getView();
        Store.Client c = client("1");
        // Phone is shown as a TextView, while email and birth date are EditTexts. The branch name
        // only has to appear somewhere in the view tree.
        assertEquals(c.phone, ((TextView) v.findViewById(R.id.tv_my_account_phone)).getText().toString());
        assertEquals(c.email, ((EditText) v.findViewById(R.id.et_my_account_email)).getText().toString());
        assertTrue(containsText(v, server.store().branch(c.branchId).name));

        ((EditText) v.findViewById(R.id.et_my_account_email)).setText("mariana.nuevo@mail.example");
        ((EditText) v.findViewById(R.id.et_my_account_birth_date)).setText("1988-04-13");
        // Saving must reach the Store for both fields, but only the email is checked in prefs,
        // under "Email".
        click(account, R.id.btn_my_account_save);
        waitForDialog("Tus datos se han guardado");
        assertEquals("mariana.nuevo@mail.example", client("1").email);
        assertEquals("1988-04-13", client("1").birthDate);
        assertEquals("mariana.nuevo@mail.example", prefs().getString("Email", ""));
    }

    @Test
    public void j29_paymentMethodsAndPrivacyNoticeOpenFromHelp() {
        MainActivity main = loginAndOpenMain(MARIANA);
        click(shown(main), R.id.ib_fragment_welcome_faq);
        click(waitShown(main, HelpAndSupportFragment.class), R.id.ll_payment_methods);
        // Back from payment methods must return to HelpAndSupportFragment, since the next click is
        // made on that fragment.
        click(waitShown(main, PaymentMethodsFragment.class), R.id.iv_back_image);
        click(waitShown(main, HelpAndSupportFragment.class), R.id.ll_privacy_notice);
        waitShown(main, NoticePrivacyFragment.class);
    }

    @Test
    public void j30_surveyStarsAreSentAndTheFollowUpIsOpened() {
        // The launch extras take MainActivity straight to the survey form, as a notification
        // would.
        MainActivity main = loginAndLaunch(MARIANA, "Category", "FEEDBACK_FORM", "filterType", "1");
        FeedbackFormActivity form = startedActivity(main, FeedbackFormActivity.class);
        LinearLayout container = form.findViewById(R.id.container);
        waitUntil("the questions", () -> countInputs(container) > 0);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
        assertTrue(containsText(form.getWindow().getDecorView(), "Patricia"));
        // n counts questions. The first FeedbackInputView gets child 1 of its star row, and each
        // later one gets child 5. The Store then records "101-1" for question 101 and "104-5" for
        // 104. No send button is pressed: the survey goes out once the last answer is given.
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FeedbackInputView) {
                LinearLayout stars = (LinearLayout) ((FeedbackInputView) container.getChildAt(i)).getChildAt(1);
                stars.getChildAt(n++ == 0 ? 1 : 5).performClick();
            }
        }
        waitUntil("the survey sent", () -> shadowOf(form).peekNextStartedActivity() != null);
        // The form's next activity is MainActivity, which in turn opens the follow-up link with
        // ACTION_VIEW carrying the client id "1".
        MainActivity back = startedActivity(form, MainActivity.class);
        Intent followUp = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, followUp.getAction());
        assertTrue(followUp.getDataString().startsWith("https://support.example/seguimiento?cliente=1"));

        SurveyRoutes.Response saved = SurveyRoutes.state(server.store()).responses.get(0);
        assertEquals("101-1", saved.answers.get("101"));
        assertEquals("104-5", saved.answers.get("104"));
        assertEquals(7002, saved.appointmentId);
    }

    @Test
    public void aSurveyThatCannotBeLoadedSaysSo() {
        MainActivity main = loginAndLaunch(MARIANA, "Category", "FEEDBACK_FORM", "filterType", "1");
        // The form's Intent is captured once and reused to build two forms, one for each kind of
        // failure.
        Intent open = shadowOf(main).getNextStartedActivity();
        // The session ran out: an error status.
        client("1").accessKey = "expired";
        // Built with a stale key, the form's load fails and shows the server error dialog. The key
        // is restored before the second case.
        Robolectric.buildActivity(FeedbackFormActivity.class, open).setup();
        press(waitForDialog("Ocurrió un error al conectarse con el servidor"), DialogInterface.BUTTON_POSITIVE);
        client("1").accessKey = "100001";
        // No answer at all: the server can't be reached.
        server.stop();
        FeedbackFormActivity form = Robolectric.buildActivity(FeedbackFormActivity.class, open).setup().get();
        waitForDialog("Ocurrió un error al conectarse con el servidor");
        // After the unreachable-server error, the progress overlay must also be INVISIBLE, not
        // just the dialog shown.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
    }

    @Test
    public void aQuestionWithThreeAnswersLightsItsStarsAndARefusedSurveyCanBeSentAgain() {
        MainActivity main = loginAndLaunch(MARIANA, "Category", "FEEDBACK_FORM", "filterType", "1");
        PaymentsShopTest.server("GET", "api/surveys?filterType=1", null);
        // The seed JSON is edited in place before startedActivity builds the form that requests
        // the questions.
        JsonObject extra = server.store().state("extra.seed", () -> null);
        JsonArray answers = extra.getAsJsonArray("Surveys").get(0).getAsJsonObject().getAsJsonArray("Questions")
                .get(0).getAsJsonObject().getAsJsonArray("answers");
        // Index 4 is removed before index 3, so the second removal still hits the original fourth
        // answer. The first question keeps indices 0 to 2, the three answers of the test's name.
        answers.remove(4);
        answers.remove(3);
        FeedbackFormActivity form = startedActivity(main, FeedbackFormActivity.class);
        LinearLayout container = form.findViewById(R.id.container);
        // Exactly four questions must appear. Questions and their rows are collected in screen
        // order, each row being the question's second child.
        waitUntil("the questions", () -> countInputs(container) == 4);
        List<FeedbackInputView> questions = new ArrayList<>();
        List<LinearLayout> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FeedbackInputView) {
                questions.add((FeedbackInputView) container.getChildAt(i));
                rows.add((LinearLayout) questions.get(questions.size() - 1).getChildAt(1));
            }
        }
        // The bad face, three stars and the good face.
        assertEquals(5, rows.get(0).getChildCount());
        // Child 3 is the last of the three stars, so the first question's selectedValue becomes
        // "101-3".
        rows.get(0).getChildAt(3).performClick();
        assertEquals("101-3", questions.get(0).selectedValue);

        // The session runs out before the last answer is sent.
        client("1").accessKey = "expired";
        // Rows 1 to 3 are answered with child 4 under the stale key, so sending fails. The error
        // dialog appears, the overlay hides and no activity starts.
        for (int i = 1; i < rows.size(); i++) rows.get(i).getChildAt(4).performClick();
        press(waitForDialog("Ocurrió un error al conectarse con el servidor"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
        assertNull(shadowOf(form).peekNextStartedActivity());
        client("1").accessKey = "100001";
        // With the key restored, answering the last question again with child 5 must send the
        // whole survey. The first answer "101-3", given before the failure, must be kept.
        rows.get(3).getChildAt(5).performClick();
        waitUntil("the survey sent", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("101-3", SurveyRoutes.state(server.store()).responses.get(0).answers.get("101"));
    }

    static int countInputs(LinearLayout container) {
        // Counts only the FeedbackInputView children, skipping any other views in the container.
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FeedbackInputView) n++;
        }
        return n;
    }

    @Test
    public void j33_aPosterShowsAndItsStatusReachesTheServer() throws Exception {
        // The first poster is a drawable reached through an android.resource URI built from the
        // package name and resource id.
        String poster = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.ic_article;
        MainActivity main = loginAndLaunch(MARIANA, "Category", "POSTER", "PosterUrl", poster,
                "LinkUrl", "https://promo.example/verano", "Extra", "", "MessageId", "M-77");
        waitUntil("the poster", () -> {
            // Picasso batches its answers on its own thread with a delay: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Each poll idles 50 ms and then needs the latest popup the application saw to be
            // showing.
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        // posters is keyed by client id and then by MessageId. Just showing the poster must record
        // an entry for "1" before any click.
        waitUntil("the read status", () -> AccountRoutes.state(server.store()).posters.containsKey("1"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicking the image must set linked for "M-77", and by then read must be set too.
        popup.getContentView().findViewById(R.id.notificationImage).performClick();
        waitUntil("the linked status", () -> AccountRoutes.state(server.store()).posters.get("1").get("M-77").linked != null);
        assertNotNull(AccountRoutes.state(server.store()).posters.get("1").get("M-77").read);

        // A second poster, from a file, reports its own status when closed.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        // The drawable's raw bytes are copied into the cache directory so the second poster loads
        // from a file URI.
        Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_article), file.toPath());
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Category", "POSTER")
                .putExtra("PosterUrl", Uri.fromFile(file).toString()).putExtra("LinkUrl", "https://promo.example/otono")
                .putExtra("Extra", "").putExtra("MessageId", "M-78");
        // A fresh MainActivity built from this Intent stands for the second notification arriving.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        waitUntil("the second poster", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return AccountRoutes.state(server.store()).posters.get("1").containsKey("M-78");
        });
        // The new screen shows it in a popup of its own, which the user closes.
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second popup must be a new PopupWindow whose content belongs to the new activity.
        assertNotSame(popup, second);
        assertSame(next, second.getContentView().getContext());
        // Closing must set dismissed on "M-78" only; "M-77" was never closed, so its dismissed
        // stays null.
        second.getContentView().findViewById(R.id.closeNotificationButton).performClick();
        waitUntil("the dismissed status", () -> AccountRoutes.state(server.store()).posters.get("1").get("M-78").dismissed != null);
        assertNull(AccountRoutes.state(server.store()).posters.get("1").get("M-77").dismissed);
    }

    // ---- D1: the drawer -----------------------------------------------------------------------

    @Test
    public void d1_appointmentsChainReachesTheChosenCustomersAreas() {
        MainActivity main = loginAndOpenMain(MARIANA);
        openDrawerItem(main, 0);
        AppointmentsFragment appointments = waitShown(main, AppointmentsFragment.class);
        // The related customers load after the appointments screen opens. Position 1 of that list
        // is the one chosen below.
        waitUntil("the related customers", () -> main.currentRelatedCustomers.size() > 0);
        click(appointments, R.id.buttonSchedule);
        click(waitShown(main, RelatedOptionsFragment.class), R.id.btnAnother);
        SelectCustomerFragment select = waitShown(main, SelectCustomerFragment.class);
        ListView customers = select.getView().findViewById(R.id.lvCustomers);
        // The view for position 1 comes straight from the adapter, not from the ListView's
        // children. Checking its box must still select that customer, as the key comparison below
        // confirms.
        View second = customers.getAdapter().getView(1, null, customers);
        ((CheckBox) second.findViewById(R.id.checkBox)).setChecked(true);
        click(select, R.id.btContinue);
        SelectAreasFragment areas = waitShown(main, SelectAreasFragment.class);
        // The selected customer's key must equal that of related customer 1 and differ from the
        // logged-in "100001".
        String key = areas.selectedCustomers.get(0).accessKey;
        assertEquals(main.currentRelatedCustomers.get(1).accessKey, key);
        assertNotEquals("100001", key);
        // The areas listed are the chosen person's, not the logged-in client's.
        List<String> theirs = new ArrayList<>();
        // The expected descriptions are the areas of every package the chosen customer holds,
        // looked up by areaId.
        for (Store.ClientPackage p : server.store().packagesOf(server.store().clientByKey(key))) {
            for (Store.ContractArea a : p.areas) theirs.add(server.store().area(a.areaId).description);
        }
        RecyclerView list = areas.getView().findViewById(R.id.rv_select_areas);
        waitUntil("the areas", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(main);
        // Each attached row must contain one of those descriptions; the rows need not cover all of
        // them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(theirs.stream().anyMatch(name -> containsText(row, name)));
        }
    }

    @Test
    public void d1_oldBalanceShowsTheServersBalanceAndHistory() {
        MainActivity main = loginAndOpenMain(MARIANA);
        openDrawerItem(main, 1);
        BalanceFragment balance = waitShown(main, BalanceFragment.class);
        TextView current = balance.getView().findViewById(R.id.textCurrentBalance2);
        // Commas are stripped before the check, so a grouped "7,000" matches as well as "7000".
        waitUntil("the balance", () -> current.getText().toString().replace(",", "").contains("7000"));
        click(balance, R.id.buttonPaymentDetails);
        PaymentsHistoryFragment history = waitShown(main, PaymentsHistoryFragment.class);
        ListView payments = history.getView().findViewById(R.id.listPayments);
        waitUntil("the payments", () -> payments.getAdapter() != null && payments.getAdapter().getCount() > 0);
    }

    @Test
    public void d1_promotionsGuideAndHelpCallButton() {
        MainActivity main = loginAndOpenMain(MARIANA);
        // Drawer positions 2, 4 and 3 open promotions, the guide and help. The guide's play button
        // must make videoView VISIBLE.
        openDrawerItem(main, 2);
        waitShown(main, PromotionsFragment.class);

        openDrawerItem(main, 4);
        GuideFragment guide = waitShown(main, GuideFragment.class);
        click(guide, R.id.btnPlay);
        assertEquals(View.VISIBLE, guide.getView().findViewById(R.id.videoView).getVisibility());

        openDrawerItem(main, 3);
        HelpFragment help = waitShown(main, HelpFragment.class);
        // The help screen's call button opens the same call screen as the home button in j27, and
        // the test waits for it to connect.
        click(help, R.id.fragment_help_call_button);
        CallScreenFragment call = waitShown(main, CallScreenFragment.class);
        TextView state = call.getView().findViewById(R.id.tv_call_screen_state);
        waitUntil("the call connected", () -> state.getText().toString().equals("Conectado"));
    }

    @Test
    public void d1_sendEmailAsksForAMessageThenSendsIt() {
        MainActivity main = loginAndOpenMain(MARIANA);
        openDrawerItem(main, 5);
        SendEmailFragment send = waitShown(main, SendEmailFragment.class);
        // An empty message gets a warning dialog and starts no activity. Once text is set, the
        // started chooser's EXTRA_INTENT carries it as EXTRA_TEXT.
        click(send, R.id.iv_enviar_email);
        press(waitForDialog("Favor de llena tu mensaje"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        ((EditText) send.getView().findViewById(R.id.it_user)).setText("No puedo ver mi cita");
        click(send, R.id.iv_enviar_email);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("No puedo ver mi cita", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void d1_profileChangesBranchByLocation() {
        // Unlike theServerRefusesABranchChangeWithoutTheMinor, the minor's checkbox is checked
        // between the two continue clicks, so the change goes through.
        MainActivity main = loginAndOpenMain(MARIANA);
        openDrawerItem(main, 6);
        ProfileFragment profile = waitShown(main, ProfileFragment.class);
        click(profile, R.id.btnChangeBranch);
        SelectBranchFragment select = waitShown(main, SelectBranchFragment.class);
        waitUntil("the branches", () -> {
            layout(main);
            android.widget.Spinner s = select.getView().findViewById(R.id.branchSpinner);
            return s.getAdapter() != null && s.getAdapter().getCount() > 0;
        });
        android.widget.Spinner branch = select.getView().findViewById(R.id.branchSpinner);
        String chosen = branch.getSelectedItem().toString();
        click(select, R.id.btn_continue);
        press(waitForDialog("revisa los nombres"), DialogInterface.BUTTON_POSITIVE);
        checkBoxWith(select.getView(), "Diego").setChecked(true);
        click(select, R.id.btn_continue);
        press(waitForDialog("Estas seguro"), DialogInterface.BUTTON_POSITIVE);
        // Back leaves the new number up: only OK closes it, storing the key.
        Dialog done = waitForDialog("Tu nuevo número de cliente es");
        done.onBackPressed();
        // Idling after back lets any dismissal it posted run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isShowing());
        press(done, DialogInterface.BUTTON_POSITIVE);

        Store.Client mariana = client("1");
        // The branch first shown in the spinner must differ from "10", and client "2" must follow.
        // The new branch must also be stored in prefs under "branchId" and "BranchName" and in
        // MainActivity's fields.
        assertNotEquals("10", mariana.branchId);
        assertEquals(mariana.branchId, client("2").branchId);
        assertEquals(mariana.accessKey, main.accessKey);
        assertEquals(mariana.accessKey, prefs().getString("accessKey", ""));
        assertEquals(mariana.branchId, prefs().getString("branchId", ""));
        assertEquals(mariana.branchId, main.branchId);
        String name = server.store().branch(mariana.branchId).name;
        assertEquals(name, prefs().getString("BranchName", ""));
        assertEquals(name, main.branchName);
        // The profile screen comes back and must show the new branch name upper-cased.
        ProfileFragment after = waitShown(main, ProfileFragment.class);
        assertEquals(name.toUpperCase(), ((TextView) after.getView().findViewById(R.id.tvCurrentBranch)).getText().toString());
    }
}
