package com.bridavel.europiel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridavel.europiel.activities.LoginActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.network.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.SurveyRoutes;

/**
 * Starts a fresh stand-in server for each test, points the app at it, and drives the app the way a
 * person does: from LoginActivity, through dialogs and clicks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        Retrofit.baseUrl = server.baseUrl();
        // Home offers Mariana the survey of her last appointment (7002) at each login; the jobs
        // other than the survey's start with it answered.
        SurveyRoutes.state(server.store()).answered.put("1", new ArrayList<>(List.of(7002)));
        // The user has let the app post notifications before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Android starts the app's content providers (Picasso's among them) with the process.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.bridavel.europiel.com.squareup.picasso").close();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets pending network answers arrive for a moment. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog whose text contains the given words. */
    protected static Dialog waitForDialog(final String text) {
        waitUntil("a dialog with '" + text + "'", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && containsText(d.getWindow().getDecorView(), text);
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickDialogButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean containsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void clearPrefs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Asks for a code by phone, as the "Solicitar" button does, and answers the sent dialog. */
    protected LoginActivity requestCode(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonRecoverId).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        findFirst(ask.getWindow().getDecorView(), EditText.class).setText(phone);
        clickDialogButton(ask, DialogInterface.BUTTON_POSITIVE);
        return login;
    }

    /** Logs in with the code the server issued and returns the intent of the next screen. */
    protected Intent loginWithCode(LoginActivity login, String phone) {
        clickDialogButton(waitForDialog("Se ha enviado"), DialogInterface.BUTTON_POSITIVE);
        String code = server.store().lastCode(phone);
        assertNotNull("the server issued a code", code);
        ((EditText) login.findViewById(R.id.textCliente)).setText(code);
        login.findViewById(R.id.imageArrowLogin).performClick();
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in from the start as a user would and opens the main screen. */
    protected MainActivity loginAndOpenMain(String phone) {
        clearPrefs();
        Intent next = loginWithCode(requestCode(phone), phone);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return controller.get();
    }

    protected static <A extends Activity> A startedActivity(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
