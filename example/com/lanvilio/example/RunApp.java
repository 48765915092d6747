/*
 * Drives the app end to end inside a Robolectric test. It fills the login form from system
 * properties and clicks Sign in. One polling loop then idles the main looper, turns each intent
 * the app started into a real activity, and answers each new alert dialog. Polling stops five
 * seconds after the last answered dialog, or after twenty seconds if none appears. The variable
 * screen always holds the newest activity, and that is what save draws. A dialog is saved before
 * it is answered, so the file ends up showing the last dialog, or the last screen when there was
 * none.
 */
package com.lanvilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.homeapp.Login;
import com.lanvilio.homeapp.R;
import com.lanvilio.stubserver.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app as its host would (see the README): starts the stand-in server, opens Login, types
 * -Duser, -Dpassword and -Ddistrict, presses Sign in, answers each dialog (the first item of a list,
 * else its button), prints each dialog and screen, and saves the last screen as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Started before Login is built, so it is already up when the sign-in click below is made.
        SchoolServer.start();
        // setup() takes the activity through create, start and resume and lays it out, so its
        // views can be found and drawn.
        Activity screen = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        ((EditText) screen.findViewById(R.id.username)).setText(System.getProperty("user", ""));
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        ((EditText) screen.findViewById(R.id.districtcode)).setText(System.getProperty("district", ""));
        ((Button) screen.findViewById(R.id.submit)).performClick();

        // The last dialog handled. The latest dialog stays the same object until another is shown,
        // so without this check it would be answered again on every pass.
        AlertDialog seen = null;
        Application app = RuntimeEnvironment.getApplication();
        // Polls every 50 ms. The sleep sits in the update clause, so it also runs after each
        // continue. The deadline starts twenty seconds out.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Runs the tasks queued on the main thread, such as results posted back from
            // background work, so new screens and dialogs get a chance to appear.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next intent the app started from Robolectric's queue. An intent without a
            // component, such as an implicit one, is passed over.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The screen is built from its class name and given the started intent, so it
                // reads the same extras it would on a device.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are alert dialogs too but have nothing to answer, so they are
            // skipped while the loop waits for what follows.
            if (dialog == null || dialog == seen || !dialog.isShowing() || dialog instanceof ProgressDialog) {
                continue;
            }
            seen = dialog;
            // A dialog with a list view is taken as a choice list: its items are printed,
            // otherwise its message is.
            CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | "
                    + (items != null ? String.join(", ", items) : shadowOf(dialog).getMessage()));
            // Drawn before answering, while the dialog is still showing.
            save(screen, dialog);
            if (items != null) {
                shadowOf(dialog).clickOnItem(0);
            } else {
                // The positive button is tried first, then the neutral one. A negative button is
                // never pressed.
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button button = dialog.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        button.performClick();
                        break;
                    }
                }
            }
            // Each answered dialog resets the deadline to five seconds from now, which can be
            // sooner than the first twenty. Example: a dialog answered at 2 s ends the run at 7 s
            // unless another dialog appears. New screens alone do not move the deadline.
            end = System.currentTimeMillis() + 5000;
        }
        // With no dialog at all the file would not exist yet, so the final screen is saved on its
        // own.
        if (seen == null) {
            save(screen, null);
        }
    }

    /** The screen, with the dialog drawn over its middle, as target/last-screen.png. */
    private static void save(Activity screen, AlertDialog dialog) throws Exception {
        View view = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out still gets a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen. Example: a 480 by 800 screen and a 400 by 200
            // dialog move the origin to 40, 300.
            canvas.translate((view.getWidth() - box.getWidth()) / 2f, (view.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
