package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/** Moves through the Student section as its user does: Home's Student tile, StudentMain's rows, list rows. */
final class StudentScreens {

    /**
     * Only static helpers; never instantiated.
     */
    private StudentScreens() {
    }

    /** Signs in, opens Home and taps its Student tile (no default view chosen): StudentMain. */
    static StudentMain studentMain(String user, String password) {
        Home home = AppDriver.openHome(user, password);
        // With no default view chosen, the Student tile opens StudentMain.
        home.findViewById(R.id.tr2).performClick();
        return follow(home);
    }

    /** Taps StudentMain's row with that label and opens the screen it starts. */
    static <T extends Activity> T openRow(StudentMain main, String label) {
        // Rows are found by label, because which label sits in which of the 14 numbered rows
        // depends on the permissions.
        for (int i = 1; i <= 14; i++) {
            TextView button = main.findViewById(id(main, "button" + i));
            if (label.equals(button.getText().toString())) {
                main.findViewById(id(main, "tableRow" + i)).performClick();
                return follow(main);
            }
        }
        // No row carries that label, for instance when a permission hides it.
        throw new AssertionError("no row " + label);
    }

    /** Opens the screen the given one started last, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent next = nextScreen(from);
        try {
            // The class comes from the started intent; T must match it, or the caller gets a
            // ClassCastException.
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(screen, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list's adapter once the screen has filled it (a new one after a reload that replaced old). */
    static ListAdapter loaded(ListView list, ListAdapter old) {
        // Pass null to wait for the first fill, or the previous adapter to wait for its
        // replacement.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
        return list.getAdapter();
    }

    /** The row view of a list item, as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Presses the screen's "Select Student" button and picks that name. */
    static void chooseStudent(Activity screen, String name) {
        screen.findViewById(R.id.selectstu).performClick();
        choose("Select Student", name);
    }

    /** Picks an item of the latest choice dialog, which must carry that title. */
    static void choose(String title, String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (!title.equals(shadowOf(dialog).getTitle().toString())) {
            throw new AssertionError("dialog " + shadowOf(dialog).getTitle());
        }
        shadowOf(dialog).clickOnItem(Arrays.asList(items(dialog)).indexOf(item));
    }

    static String[] items(AlertDialog dialog) {
        CharSequence[] items = shadowOf(dialog).getItems();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].toString();
        }
        return names;
    }

    /** Presses the screen's date button, picks the date in CalendarDatePicker and hands its result back. */
    static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.date).performClick();
        Intent request = nextScreen(screen);
        CalendarDatePicker picker = Robolectric.buildActivity(CalendarDatePicker.class, request).setup().get();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.done).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The report hash the app signs report pages with: MD5 of the text in lower-case hex, 32 digits. */
    static String md5(String text) {
        try {
            // Signum 1 keeps the digest positive, but toString(16) drops leading zeros, so a
            // digest starting with 0x0a gives 31 digits and gets one zero back.
            String hash = new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int id(Activity screen, String name) {
        // Returns 0 when no view id has that name.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
