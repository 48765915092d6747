package com.lanvilio.homeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.stubserver.SchoolServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as its user would: against the stand-in server, through the app's own screens. */
public final class AppDriver {

    private AppDriver() {
    }

    /** The stand-in server, started once; signing in gives it fresh data. */
    public static SchoolServer server() {
        try {
            // Wraps the checked exception so callers need no throws clause.
            return SchoolServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs queued main-thread work, such as onPostExecute, that the condition may
            // be waiting on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that turns true
            // late still gets one last try.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets background threads make progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the screens' background tasks started so far have finished and shown their
     * results: AsyncTasks run one after another, so this one's result comes after theirs.
     */
    public static void settle() {
        // An array so the anonymous task can set a value the lambda reads.
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /**
     * The first dialog (not a progress dialog) shown after the given one, even if a later one has
     * followed it; with none given, the latest once it is showing.
     */
    public static AlertDialog nextDialog(AlertDialog previous) {
        AlertDialog[] next = {null};
        // Assigned inside the condition so the dialog found is kept without a second search.
        waitFor(() -> (next[0] = shownAfter(previous)) != null);
        return next[0];
    }

    private static AlertDialog shownAfter(AlertDialog previous) {
        if (previous == null) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // indexOf gives -1 if previous was never shown, so the search then starts from the first
        // dialog.
        for (int i = shown.indexOf(previous) + 1; i < shown.size(); i++) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    public static String message(AlertDialog dialog) {
        CharSequence m = shadowOf(dialog).getMessage();
        return m == null ? null : m.toString();
    }

    /** Opens Login, types the credentials and presses Sign in. */
    public static Activity typeSignIn(String user, String password, String district) {
        try {
            // Reset before Login exists, so this sign-in works on fresh server data.
            server().reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.districtcode)).setText(district);
        ((Button) login.findViewById(R.id.submit)).performClick();
        return login;
    }

    /**
     * Signs in through Login up to the subscription check, which the stand-in refuses, choosing the
     * first family when asked: MyApp then holds the session as Login set it, and the test goes on behind
     * that check by starting screens itself.
     */
    public static void signIn(String user, String password, String district) {
        Activity login = typeSignIn(user, password, district);
        AlertDialog dialog = loginDialog(null, login);
        // A dialog with a list is the family choice. Picking item 0 leads to Login's next dialog.
        if (dialog.getListView() != null) {
            shadowOf(dialog).clickOnItem(0);
            dialog = loginDialog(dialog, login);
        }
        // Any other message means Login stopped before the subscription check.
        if (!message(dialog).startsWith("Please purchase")) {
            throw new AssertionError("sign-in stopped at: " + message(dialog));
        }
        dialog.dismiss();
    }

    /** The next dialog of Login, passing over any that an earlier screen's late reply shows. */
    private static AlertDialog loginDialog(AlertDialog previous, Activity login) {
        AlertDialog dialog = nextDialog(previous);
        // A dialog whose base context is not this Login came from another screen's late reply and
        // is skipped.
        while (((ContextWrapper) dialog.getContext()).getBaseContext() != login) {
            dialog = nextDialog(dialog);
        }
        return dialog;
    }

    public static void signInParent() {
        signIn("jsmith", "apple123", "demo");
    }

    /**
     * Signs in (district "demo"), opens Home behind the refused subscription check and waits until it
     * has loaded the school's colours, the family's students (for a parent) and the permissions.
     */
    public static Home openHome(String user, String password) {
        signIn(user, password, "demo");
        return startHome();
    }

    /**
     * Opens Home with the session as it stands (after signIn, and after any change a test makes to
     * the server's records) and waits until it has loaded colours, students and permissions.
     */
    public static Home startHome() {
        MyApp app = new MyApp();
        // Both values are cleared first, so the wait below ends only once Home has set them again.
        app.setParentsWebPermissions(null);
        app.setSelectedStudentID(null);
        Home home = open(Home.class, null);
        waitFor(() -> app.getParentsWebPermissions() != null && app.getSelectedStudentID() != null);
        return home;
    }

    /** Starts a screen as the app would, with the given extras. */
    public static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // The application context is enough here, since Robolectric builds the activity from this
        // intent.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs create, start and resume, as a real launch would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the given one started (after the main looper has run), or fails. */
    public static Intent nextScreen(Activity from) {
        // A dialog button's click reaches its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes the intent off the queue, so a second call returns the screen started
        // after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        return next;
    }
}
