/*
 * Exercises the Home screen end to end under Robolectric. A sign-in helper starts Home, and a test
 * may first change a row or raw reply through server(). Assertions then read the MyApp state,
 * Home's views, and the dialogs and screens Home starts. Tests that change a server row call
 * signInParent, edit the row, then startHome, so the edit is in place before Home starts.
 * Preferences under the LANVILIO_HOME name hold the saved sign-in and each tile's default view,
 * and tests write them directly to steer what a tile opens.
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
import static com.lanvilio.homeapp.AppDriver.typeSignIn;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String RIVERSIDE_LINK = "https://demo.client.schoolhost.example/RES/Home.cfm";

    /**
     * Used only through its getters and setters: read after Home has loaded, or set before a
     * screen starts to force a case.
     */
    private final MyApp app = new MyApp();

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The default-view tests write here and expect Home's tiles to
        // follow, so this must be the store Home reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LANVILIO_HOME", 0);
    }

    /**
     * Turns a started Intent into its activity class so tests can compare Class objects. An
     * unknown class name becomes an AssertionError, so it fails the test.
     */
    private static Class<?> screenOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Dialogs dismissed earlier stay in getShownDialogs, so isShowing is what separates a live
     * spinner from an old one.
     */
    private static boolean spinnerShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a dialog with this message (a second sign-in's own dialogs may come later). */
    private static AlertDialog dialogSaying(String text) {
        // A one-element array lets the lambda store the match, because locals a lambda captures
        // must be effectively final. If several dialogs match, the last one found is kept.
        AlertDialog[] found = {null};
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing() && text.equals(message((AlertDialog) dialog))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent click(Home home, int id) {
        home.findViewById(id).performClick();
        // Returns the Intent the tap started, so one tile can be tapped again and again in a loop.
        return nextScreen(home);
    }

    @Test
    public void homeLoadsTheSchoolsColoursTheFamilysStudentsAndThePermissions() {
        Home home = openHome("jsmith", "apple123");

        assertEquals("1F4E79", app.getTopColor());
        assertEquals("EAF1F8", app.getMidColor());
        assertEquals("601", app.getSelectedStudentID());
        assertEquals("Emma", app.getSelectedStudentname());
        assertArrayEquals(new String[] {"601", "602"}, app.getStudentID());
        assertEquals("RES", app.getSelectedSchoolCode());
        assertEquals("1", app.getParentsWebPermissions().get("pw_st_grades"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tableRowfcts).getVisibility());
        // Riverside's header is its banner from /FTP/demo/Banner/.
        ImageView banner = home.findViewById(R.id.schoolimg);
        // The banner is set asynchronously, so the test polls until a drawable exists before
        // checking its width of 64.
        waitFor(() -> banner.getDrawable() != null);
        assertEquals(64, banner.getDrawable().getIntrinsicWidth());
        // While a banner is shown, the text header widget35 stays hidden; the two-school test
        // shows the reverse.
        assertEquals(View.GONE, home.findViewById(R.id.widget35).getVisibility());
    }

    @Test
    public void aFamilyAtTwoSchoolsChoosesTheSchoolFirst() {
        typeSignIn("mgarcia", "pear456", "demo");
        AlertDialog families = nextDialog(null);
        // The family is picked by its label, not by position, so the order of the family list does
        // not matter.
        shadowOf(families).clickOnItem(Arrays.asList(shadowOf(families).getItems()).indexOf("Nguyen Family"));
        nextDialog(families).dismiss();
        // Clearing the permissions makes the waitFor below end only once Home has loaded them
        // again for the chosen school.
        app.setParentsWebPermissions(null);

        Home home = open(Home.class, null);
        AlertDialog schools = nextDialog(null);
        assertEquals("Select School", shadowOf(schools).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Riverside Elementary School", "Lakeview Middle School"},
                shadowOf(schools).getItems());
        // Index 1 is the second school listed, whose student, code and top colour are checked
        // next.
        shadowOf(schools).clickOnItem(1);
        waitFor(() -> app.getParentsWebPermissions() != null);

        assertEquals("605", app.getSelectedStudentID());
        assertEquals("Bao", app.getSelectedStudentname());
        assertEquals("LMS", app.getSelectedSchoolCode());
        assertEquals("7A1F1F", app.getTopColor());
        // Lakeview has no banner and no link: the header shows the school's name and leads nowhere.
        TextView header = home.findViewById(R.id.widget35);
        assertEquals("Lakeview Middle School", header.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        header.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aStudentLoginIsItsOwnSelectedStudentWithoutTheStudentList() {
        // Cleared first, so the null check below shows that a student sign-in leaves the list
        // empty rather than keeping an earlier value.
        app.setStudentID(null);
        openHome("esmith", "plum789");

        assertEquals("601", app.getSelectedStudentID());
        assertEquals("Emma", app.getSelectedStudentname());
        assertNull(app.getStudentID());
        assertEquals("1", app.getParentsWebPermissions().get("pw_facts_accounting"));
    }

    @Test
    public void payCenterShowsOnlyWhenTheFactsPermissionIsOne() throws JSONException {
        signInParent();
        // The row is edited after sign-in but before Home starts, so Home reads a pay-center flag
        // of "0" for user 501.
        server().row("permissions", "UserID", "501").put("pw_facts_accounting", "0");
        Home home = startHome();

        assertEquals(View.GONE, home.findViewById(R.id.tableRowfcts).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.trfct).getVisibility());
        // Even with the family default view set to the pay center, the family tile only shows a
        // toast and starts nothing while the flag is "0".
        prefs().edit().putString("deffamilyview", "FACTS Accounting").commit();
        home.findViewById(R.id.tableRow3).performClick();
        assertEquals("FACTS Accounting not accessible", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aDefaultImageHeaderIsAColourBar() throws JSONException {
        signInParent();
        // With "defaultimage" as the school's graphic, Home hides the image holder and body and
        // shows tableLayout1 instead.
        server().row("appColors", "SchoolCode", "RES").put("HomePageGraphicURL", "defaultimage");
        Home home = startHome();

        assertEquals(View.GONE, home.findViewById(R.id.imgholder).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.body).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tableLayout1).getVisibility());
    }

    @Test
    public void withoutADistrictCodeHomeShowsSessionTimeoutAndReturnsToLogin() {
        signInParent();
        app.setDcode(null);
        Home home = open(Home.class, null);

        AlertDialog timeout = nextDialog(null);
        assertEquals("Session Timeout", message(timeout));
        // The neutral button is the dialog's only exit the test uses, and it leads to Login.
        timeout.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(Login.class, screenOf(nextScreen(home)));
    }

    @Test
    public void theTilesOpenTheHubsSettingsPayCenterAndTheSchoolWebsite() {
        Home home = openHome("jsmith", "apple123");

        assertEquals(SchoolMain.class, screenOf(click(home, R.id.tableRow1)));
        assertEquals(StudentMain.class, screenOf(click(home, R.id.tableRow2)));
        assertEquals(FamilyMain.class, screenOf(click(home, R.id.tableRow3)));
        assertEquals(Settings.class, screenOf(click(home, R.id.tableRow4)));
        assertEquals(FactsAccounting.class, screenOf(click(home, R.id.tableRowfcts)));

        // The same Intent the banner starts is used to build SchoolWebsite, showing that the
        // school's link reaches its web view.
        Intent website = click(home, R.id.schoolimg);
        assertEquals(SchoolWebsite.class, screenOf(website));
        SchoolWebsite page = Robolectric.buildActivity(SchoolWebsite.class, website).setup().get();
        assertEquals(RIVERSIDE_LINK, shadowOf((WebView) page.findViewById(R.id.webview2)).getLastLoadedUrl());
    }

    @Test
    public void eachDefaultViewDecidesWhatItsTileOpens() {
        Home home = openHome("jsmith", "apple123");
        Map<String, Class<?>> school = new LinkedHashMap<>();
        school.put("Week at a Glance", WhatsNew.class);
        school.put("Calendar", SchoolCalendar.class);
        school.put("Announcements", SchoolAnnouncement.class);
        school.put("Directory", Directory.class);
        school.put("Photo Gallery", SchoolPhotoGallery.class);
        school.put("Resources", Resources.class);
        school.put("Web Forms", SchoolWebForms.class);
        school.put("Surveys", SchoolSurveys.class);
        // An empty key is the no-default case, where each tile opens its own hub.
        school.put("", SchoolMain.class);
        Map<String, Class<?>> student = new LinkedHashMap<>();
        student.put("Week at a Glance", WhatsNew.class);
        student.put("Grade Book", StudentGradebook.class);
        student.put("Homework", StudentHomework.class);
        student.put("Lesson Plans", StudentLessonPlan.class);
        // Grade Book and Report Card start the same screen and differ only by the int Type extra,
        // 1 or 2. Course Request and Syllabus both start StudentSyllabus.
        student.put("Report Card", StudentGradebook.class);
        student.put("Resources", Resources.class);
        student.put("Attendance", StudentAttendance.class);
        student.put("Lunch", StudentLunch.class);
        student.put("Behavior", StudentBehavior.class);
        student.put("Schedule", StudentSchedule.class);
        student.put("Calendar", StudentCalendar.class);
        student.put("Announcements", StudentAnnouncement.class);
        student.put("Medical", StudentMedical.class);
        student.put("Course Request", StudentSyllabus.class);
        student.put("Syllabus", StudentSyllabus.class);
        student.put("", StudentMain.class);
        Map<String, Class<?>> family = new LinkedHashMap<>();
        family.put("Family Profile", FamilyProfile.class);
        family.put("Accounting", FamilyAccounting.class);
        family.put("FACTS Accounting", FactsAccounting.class);
        family.put("Service Hours", FamilyServiceHours.class);
        family.put("", FamilyMain.class);

        for (Map.Entry<String, Class<?>> view : school.entrySet()) {
            // commit writes synchronously, so the tap on the next line already sees the new
            // default view.
            prefs().edit().putString("defschoolview", view.getKey()).commit();
            Intent next = click(home, R.id.tableRow1);
            assertEquals(view.getKey(), view.getValue(), screenOf(next));
            // Screens shared by hubs get a String Type extra naming the hub: "School" here,
            // "Student" in the student loop.
            if (view.getValue() == WhatsNew.class || view.getValue() == Resources.class) {
                assertEquals("School", next.getStringExtra("Type"));
            }
        }
        for (Map.Entry<String, Class<?>> view : student.entrySet()) {
            prefs().edit().putString("defstudentview", view.getKey()).commit();
            Intent next = click(home, R.id.tableRow2);
            assertEquals(view.getKey(), view.getValue(), screenOf(next));
            if (view.getKey().equals("Grade Book") || view.getKey().equals("Report Card")) {
                assertEquals(view.getKey().equals("Grade Book") ? 1 : 2, next.getIntExtra("Type", 0));
            } else if (view.getValue() == WhatsNew.class || view.getValue() == Resources.class) {
                assertEquals("Student", next.getStringExtra("Type"));
            }
        }
        for (Map.Entry<String, Class<?>> view : family.entrySet()) {
            prefs().edit().putString("deffamilyview", view.getKey()).commit();
            assertEquals(view.getKey(), view.getValue(), screenOf(click(home, R.id.tableRow3)));
        }
    }

    @Test
    public void backOnHomeAsksToLogoutAndYesClearsTheSavedSignInAndDefaultViews() {
        Home home = openHome("jsmith", "apple123");
        assertEquals("jsmith", prefs().getString("username", ""));
        prefs().edit().putString("defschoolview", "Calendar").commit();

        home.onBackPressed();
        AlertDialog logout = nextDialog(null);
        assertEquals("Are you sure you want to logout?", message(logout));
        assertEquals("Logout", shadowOf(logout).getTitle().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent login = nextScreen(home);
        assertEquals(Login.class, screenOf(login));
        // CLEAR_TASK on the Login Intent, together with Home finishing, leaves Login as the only
        // screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        // A null default is passed, so the check also shows that each key was written as an empty
        // string rather than removed.
        for (String key : new String[] {"username", "password", "district", "family", "defschoolview", "defstudentview", "deffamilyview"}) {
            assertEquals(key, "", prefs().getString(key, null));
        }
    }

    @Test
    public void unreadableRepliesEndTheSpinnerAndKeepTheColours() {
        String errorPage = "<html><body>Server Error in application</body></html>";
        String cutOff = "{\"Success\":\"true\",\"Data1\":[{\"Name\"";
        // Each row gives the service, the method, the raw body and the expected dialog text, or
        // null when none is expected. An HTML error page shows a dialog, while a body cut off
        // mid-JSON shows none.
        String[][] replies = {{"Login", "GetPWPermissions", errorPage, "Server Error"}, {"Login", "GetPWPermissions", cutOff, null},
                {"StudentData", "GetStudents", errorPage, "Network Error"}, {"StudentData", "GetStudents", cutOff, null}};
        for (String[] reply : replies) {
            signInParent();
            // signInParent runs on each pass, so every reply starts from a fresh sign-in, and
            // replyRaw sets the exact body of that one call.
            server().replyRaw(reply[0], reply[1], reply[2]);
            open(Home.class, null);
            if (reply[3] != null) {
                dialogSaying(reply[3]).dismiss();
            } else {
                // The spinner goes once the last reply is read (the permissions follow the students).
                waitFor(() -> !spinnerShows());
            }
            assertFalse(reply[1] + " " + reply[2], spinnerShows());
        }

        // A colour reply without Data1 leaves the colours as they were.
        signInParent();
        // The colours left by the sign-in are kept, so the test can show that a reply without
        // Data1 does not change them.
        String top = app.getTopColor();
        server().replyRaw("Login", "GetAPPColors", "{\"Success\":\"true\"}");
        startHome();
        assertEquals(top, app.getTopColor());
        assertFalse(spinnerShows());
    }

    @Test
    public void withoutADistrictCodeTheSchoolWebsiteShowsSessionTimeout() {
        signInParent();
        app.setDcode(null);
        open(SchoolWebsite.class, new Intent().putExtra("web", RIVERSIDE_LINK));
        assertEquals("Session Timeout", message(nextDialog(null)));
    }
}
