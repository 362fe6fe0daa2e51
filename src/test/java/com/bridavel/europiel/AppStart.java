/*
 * Runs a manual walk through login that has no assertions of its own: it builds LoginActivity, may
 * request a code through the recover dialog, and draws the login window to a PNG. It may then
 * submit a code and render whatever activity login starts. It reuses AppTest's static helpers for
 * dialogs and waiting, which drain the main looper between steps.
 */
package com.bridavel.europiel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridavel.europiel.activities.LoginActivity;
import com.bridavel.europiel.network.Retrofit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does: LoginActivity under Robolectric, pointed at the server in
 * -Deuropiel.baseUrl, and writes what it shows to target/login-screen.png. With -Dstart.phone it
 * asks that server for a code; with -Dstart.code it logs in with it and pictures the next screen
 * in target/next-screen.png. Run through the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + Retrofit.baseUrl);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = System.getProperty("start.phone", "");
        String code = System.getProperty("start.code", "");
        // An empty property, the default, skips the code request entirely.
        if (!phone.isEmpty()) {
            login.findViewById(R.id.buttonRecoverId).performClick();
            // The recover button opens a dialog whose first EditText takes the phone number.
            EditText input = AppTest.findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
            input.setText(phone);
            AppTest.clickDialogButton(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
            AppTest.settle();
            System.out.println("Code requested for " + phone + ": the server prints it.");
        }
        picture(login, "login-screen.png");
        if (!code.isEmpty()) {
            ((EditText) login.findViewById(R.id.textCliente)).setText(code);
            login.findViewById(R.id.imageArrowLogin).performClick();
            // Login starts its next activity only after the server answers on another thread, so
            // this polls until the helper's timeout.
            AppTest.waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
            Intent next = shadowOf(login).getNextStartedActivity();
            // Robolectric records the started intent but does not launch it, so the class it names
            // is loaded and built with that intent to reach the real next screen.
            Activity shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppTest.settle();
            System.out.println("Opened " + next.getComponent().getShortClassName());
            picture(shown, "next-screen.png");
        }
    }

    static void picture(Activity activity, String name) throws Exception {
        // Drains pending main-thread work so layout has run and the decor view has a size; a zero
        // width or height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
