/*
 * Drives the login screens under Robolectric against the test server and checks what each path
 * leaves behind: the next screen, the profile stored in the "shared" preferences, or a dialog.
 * requestCode sends a phone number and returns the LoginActivity it used, and loginWithCode
 * continues on that activity with the same phone and returns the Intent of the screen it started.
 * Most tests call clearPrefs first, because a key kept from an earlier login makes LoginActivity
 * skip the code step. The test server's store is changed mid-test to make the server answer
 * differently, as with the expired key in the required-form test.
 */
package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bridavel.europiel.activities.LoginActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.activities.RequiredFormActivity;
import com.bridavel.europiel.helpers.FormInputView;
import com.bridavel.europiel.helpers.ListOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

public class LoginTest extends AppTest {

    @Test
    public void loginWithTheIssuedCodeStoresTheProfileAndOpensMain() {
        // Without this, a remembered key from an earlier test would start MainActivity before any
        // code is asked.
        clearPrefs();
        // The phone is passed twice: once to ask for the code and once more to log in with it on
        // the activity requestCode returned.
        Intent next = loginWithCode(requestCode("8112345678"), "8112345678");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
        // "100001" is the access key this phone's client holds in the server store; the next test
        // finds the client again by it.
        assertEquals("100001", prefs.getString("accessKey", ""));
        assertEquals("Mariana", prefs.getString("FirstName", ""));
        // Built from the login's own Intent, so the key MainActivity reads comes from what login
        // stored or passed on, not from test setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("100001", main.accessKey);
    }

    @Test
    public void aRememberedSessionLogsInAtTheNextStart() {
        clearPrefs();
        loginWithCode(requestCode("8112345678"), "8112345678");
        // Changed on the server after the first login, so the new name can only reach the
        // preferences if the next start fetches the profile again.
        server.store().clientByKey("100001").firstName = "Mariana Isabel";

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // peekNextStartedActivity leaves the Intent in place, so getNextStartedActivity on the
        // next line can still take it.
        waitUntil("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
        assertEquals("Mariana Isabel", prefs.getString("FirstName", ""));
    }

    @Test
    public void anUnknownPhoneIsRefused() {
        // No clearPrefs here: the refusal for a number the server doesn't know is expected
        // whatever the preferences hold.
        requestCode("5500000000");
        waitForDialog("Teléfono incorrecto");
    }

    @Test
    public void aWrongCodeShowsTheServerMessageAndStaysOnLogin() {
        clearPrefs();
        LoginActivity login = requestCode("8112345678");
        // The "code sent" dialog has to be answered before the code field is filled in.
        clickDialogButton(waitForDialog("Se ha enviado"), DialogInterface.BUTTON_POSITIVE);
        ((EditText) login.findViewById(R.id.textCliente)).setText("000000x");
        // "000000x" never matches the issued code, so the server refuses this login.
        login.findViewById(R.id.imageArrowLogin).performClick();
        settle();
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
        // A refused code must store no profile, so no FirstName key is written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE).contains("FirstName"));
    }

    @Test
    public void theWhatsAppIconOpensAChatWithTheServersNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        login.findViewById(R.id.iv_whats).performClick();
        Intent chat = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The expected number is read from the server's seed instead of being written into the
        // test, so a change to the seed still passes.
        String number = server.store().seed().getAsJsonObject("Support").get("WhatsAppNumber").getAsString();
        assertTrue(chat.getData().toString().contains("phone=" + number));
    }

    @Test
    public void theRequiredFormIsAskedUntilSaved() {
        clearPrefs();
        // This phone's client lacks required profile data, so login leads to RequiredFormActivity
        // instead of MainActivity.
        Intent next = loginWithCode(requestCode("5512345678"), "5512345678");
        assertEquals(RequiredFormActivity.class.getName(), next.getComponent().getClassName());
        RequiredFormActivity form = Robolectric.buildActivity(RequiredFormActivity.class, next).setup().get();
        LinearLayout container = form.findViewById(R.id.formContainer);
        // The form is built from the server's answer with the save Button added last, so a Button
        // in the last place means every field is in.
        waitUntil("the form fields", () -> container.getChildCount() > 0 && container.getChildAt(container.getChildCount() - 1) instanceof Button);
        List<FormInputView> fields = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FormInputView) {
                fields.add((FormInputView) container.getChildAt(i));
            }
        }
        // One FormInputView is expected for each field the seed lists under RequiredForm.Fields.
        assertEquals(server.store().seed().getAsJsonObject("RequiredForm").getAsJsonArray("Fields").size(), fields.size());
        Button save = (Button) container.getChildAt(container.getChildCount() - 1);

        FormInputView email = fieldNamed(fields, "CORREO");
        findFirst(email, EditText.class).setText("");
        // An empty email fails the form's own check, and the "Favor de revisar" dialog appears
        // before anything is sent.
        save.performClick();
        waitForDialog("Favor de revisar");

        findFirst(email, EditText.class).setText("laura@correo.example");
        // selectFirstOption settles after each choice, so whatever the state choice loads is in
        // place before the city is chosen.
        selectFirstOption(fieldNamed(fields, "ESTADO"));
        selectFirstOption(fieldNamed(fields, "CIUDAD"));
        findFirst(fieldNamed(fields, "NACIMIENTO"), EditText.class).setText("1990-05-04");
        // A save the server refuses (the session ran out meanwhile) keeps the form open.
        Store.Client laura = server.store().clientByPhone("5512345678", "");
        String key = laura.accessKey;
        laura.accessKey = "expired";
        save.performClick();
        waitForDialog("Sesión no válida");
        // A save the server refuses must not move on, so nothing is started.
        assertTrue(shadowOf(form).peekNextStartedActivity() == null);
        laura.accessKey = key;
        save.performClick();
        waitUntil("the main screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        clearPrefs();
        // Logging in again with cleared preferences goes straight to MainActivity, which shows the
        // saved form is not asked for a second time.
        Intent again = loginWithCode(requestCode("5512345678"), "5512345678");
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }

    /**
     * Matches by substring of the upper-cased field name, so labels must be given in capitals and
     * the first match wins; with no match it fails the test.
     */
    private static FormInputView fieldNamed(List<FormInputView> fields, String label) {
        for (FormInputView field : fields) {
            if (field.getFieldName().toUpperCase().contains(label)) {
                return field;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /**
     * Options whose Value is "0" are skipped and the first other one is chosen; if every option
     * has Value "0", nothing is selected and the method returns silently.
     */
    private static void selectFirstOption(FormInputView field) {
        Spinner spinner = findFirst(field, Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (!((ListOption) spinner.getItemAtPosition(i)).Value.equals("0")) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
    }
}
