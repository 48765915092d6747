/*
 * Tests the Settings screen reached from Home's settings tile. It covers the default view chosen
 * for each section and which choices the permissions allow, the remember-me toggle and what it
 * writes to shared preferences, logout, the help and subscription rows, and a missing session or
 * missing permissions. Assertions read the same preferences file the app writes, and they also
 * check what Home and Login do with the stored values. One test edits the stub server's permission
 * row and then starts Home again, so the new permissions are fetched.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.open;
import static com.lanvilio.homeapp.AppDriver.openHome;
import static com.lanvilio.homeapp.AppDriver.server;
import static com.lanvilio.homeapp.AppDriver.signInParent;
import static com.lanvilio.homeapp.AppDriver.startHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Its setters clear the session values that Settings checks when it opens, as the last test
     * shows.
     */
    private final MyApp app = new MyApp();

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the app's, or every read
        // returns its default.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LANVILIO_HOME", 0);
    }

    /** Home's settings tile, as the user reaches Settings. */
    private static Settings openSettings(Home home) {
        home.findViewById(R.id.tableRow4).performClick();
        // Settings is built with the intent Home started, so it gets the same extras as it would
        // in the app.
        return Robolectric.buildActivity(Settings.class, nextScreen(home)).setup().get();
    }

    private static String text(Settings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** The choices the given default-view row offers; the dialog is left open. */
    private static AlertDialog choices(Settings settings, int row) {
        settings.findViewById(row).performClick();
        AlertDialog dialog = nextDialog(null);
        // The title check makes sure the clicked row opened the default-view list and not another
        // dialog.
        assertEquals("Choose your default view", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void aDefaultViewChosenInSettingsIsWhatHomeThenOpens() {
        Home home = openHome("jsmith", "apple123");
        Settings settings = openSettings(home);
        assertEquals("Riverside Elementary School", text(settings, R.id.textView12));
        // With no default chosen yet, each of the three section rows shows None.
        assertEquals("None", text(settings, R.id.textView22));
        assertEquals("None", text(settings, R.id.textView32));
        assertEquals("None", text(settings, R.id.textView42));
        assertEquals("Version 2.5.7", text(settings, R.id.appVersionTextView));

        AlertDialog views = choices(settings, R.id.tableRow2);
        // Item 2 of the school list is Calendar, as the full list in the next test shows. The
        // choice is displayed and stored under defschoolview at once.
        shadowOf(views).clickOnItem(2);
        assertEquals("Calendar", text(settings, R.id.textView22));
        assertEquals("Calendar", prefs().getString("defschoolview", null));

        // With Calendar saved as the default, Home's school tile opens SchoolCalendar directly.
        home.findViewById(R.id.tableRow1).performClick();
        assertEquals(SchoolCalendar.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void theDefaultViewChoicesFollowThePermissions() throws JSONException {
        Settings settings = openSettings(openHome("jsmith", "apple123"));
        // With this user's full permissions, each list holds every feature of its section, with
        // None last.
        assertArrayEquals(new CharSequence[] {"Week at a Glance", "Announcements", "Calendar", "Directory", "Photo Gallery",
                "Resources", "Surveys", "Web Forms", "None"}, shadowOf(choices(settings, R.id.tableRow2)).getItems());
        assertArrayEquals(new CharSequence[] {"Week at a Glance", "Announcements", "Attendance", "Behavior", "Calendar",
                "Course Request", "Grade Book", "Homework", "Lesson Plans", "Lunch", "Medical", "Report Card", "Resources",
                "Schedule", "None"}, shadowOf(choices(settings, R.id.tableRow3)).getItems());
        assertArrayEquals(new CharSequence[] {"Family Profile", "Accounting", "Service Hours", "None"},
                shadowOf(choices(settings, R.id.tableRow4)).getItems());

        signInParent();
        // Changes to this row show up in the server's next replies, which is why Home is started
        // again below.
        JSONObject permissions = server().row("permissions", "UserID", "501");
        for (Iterator<String> keys = permissions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Only keys starting with pw_ are turned off; the row's other fields stay as they
            // were.
            if (key.startsWith("pw_")) {
                permissions.put(key, "0");
            }
        }
        // One feed of the week at a glance is enough for either list; directory takes either of its two.
        permissions.put("pw_st_lunch_ordering", "1").put("pw_sch_directory_family", "1").put("pw_st_medical", "1")
                .put("pw_rec_dash_parSrvHrs", "1");
        settings = openSettings(startHome());
        // Only the four permissions turned back on shape these lists, and Week at a Glance still
        // appears in both the school list and the student list.
        assertArrayEquals(new CharSequence[] {"Week at a Glance", "Directory", "None"},
                shadowOf(choices(settings, R.id.tableRow2)).getItems());
        assertArrayEquals(new CharSequence[] {"Week at a Glance", "Medical", "None"},
                shadowOf(choices(settings, R.id.tableRow3)).getItems());
        assertArrayEquals(new CharSequence[] {"Family Profile", "Service Hours", "None"},
                shadowOf(choices(settings, R.id.tableRow4)).getItems());
    }

    @Test
    public void rememberMeDecidesWhetherLoginSignsInByItself() {
        Settings settings = openSettings(openHome("jsmith", "apple123"));
        ToggleButton remember = settings.findViewById(R.id.tt);
        assertTrue(remember.isChecked());

        remember.setChecked(false);
        // Turning remember-me off stores 2 under switch and blanks the saved user name and family,
        // so Login opens with an empty user name.
        assertEquals(2, prefs().getInt("switch", 0));
        assertEquals("", prefs().getString("username", null));
        assertEquals("", prefs().getString("family", null));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());

        remember.setChecked(true);
        // Turning it back on stores 1 and writes the user name, district and family back.
        assertEquals(1, prefs().getInt("switch", 0));
        assertEquals("jsmith", prefs().getString("username", null));
        assertEquals("demo", prefs().getString("district", null));
        assertEquals("1001", prefs().getString("family", null));
        login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("jsmith", ((EditText) login.findViewById(R.id.username)).getText().toString());
        // With the saved user name, Login proceeds without input as far as the purchase message.
        assertTrue(message(nextDialog(null)).startsWith("Please purchase"));
    }

    @Test
    public void logoutAsksFirstThenClearsTheSavedSignInAndReturnsToLogin() {
        Settings settings = openSettings(openHome("jsmith", "apple123"));
        // A default view is stored first so the test can check that logout clears it too.
        prefs().edit().putString("defstudentview", "Homework").commit();

        settings.findViewById(R.id.logout).performClick();
        AlertDialog logout = nextDialog(null);
        assertEquals("Are you sure you want to logout?", message(logout));
        // Yes is the positive button; only after it is pressed does Settings start Login.
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent login = nextScreen(settings);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK on the Login intent drops the screens started earlier, so Back cannot return
        // into the signed-in app.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs().getString("username", null));
        assertEquals("", prefs().getString("defstudentview", null));
    }

    @Test
    public void theHelpAndSubscriptionRowsOpenTheirScreens() {
        Settings settings = openSettings(openHome("jsmith", "apple123"));

        // tableRow7 opens Help, and tableRow5 opens WebHelp with extras naming the subscription
        // page and the Settings title.
        settings.findViewById(R.id.tableRow7).performClick();
        assertEquals(Help.class.getName(), nextScreen(settings).getComponent().getClassName());
        settings.findViewById(R.id.tableRow5).performClick();
        Intent subscription = nextScreen(settings);
        assertEquals(WebHelp.class.getName(), subscription.getComponent().getClassName());
        assertEquals("Subscription", subscription.getStringExtra("selectedHelp"));
        assertEquals("Settings", subscription.getStringExtra("Title"));
    }

    @Test
    public void withoutSessionOrPermissionsSettingsSendsTheUserToLogin() {
        signInParent();
        // The user is signed in but has no permissions, so Settings shows Please try later and its
        // Ok leads to Login.
        app.setParentsWebPermissions(null);
        Settings settings = open(Settings.class, null);
        AlertDialog later = nextDialog(null);
        assertEquals("Please try later", message(later));
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(Login.class.getName(), nextScreen(settings).getComponent().getClassName());

        // With the district code cleared as well, the message becomes Session Timeout, so the
        // missing code is reported ahead of the missing permissions.
        app.setDcode(null);
        settings = open(Settings.class, null);
        // Passing the earlier dialog makes nextDialog return the new one.
        AlertDialog timeout = nextDialog(later);
        assertEquals("Session Timeout", message(timeout));
        timeout.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(Login.class.getName(), nextScreen(settings).getComponent().getClassName());
    }
}
