/*
 * Exercises the School and Student hubs and the screens around them under Robolectric. A hub shows
 * one table row per permitted screen: visibleRows reads that table, rows takes each row's label,
 * and openEach taps every row and keeps the Intents started. follow later builds target screens
 * from those Intents to check their URLs and titles. permitOnly edits the permission record before
 * startHome, and clearing MyApp fields forces the hubs' fallback dialogs. Menu, footer and
 * Up-arrow tests compare the simple class name of the started screen.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvilio.project.FamilyMember;
import com.lanvilio.project.SchSurveys;
import com.lanvilio.project.schoolDirectory;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private final MyApp app = new MyApp();

    /**
     * Takes an Intent captured earlier, so a test can build any screen openEach collected. The
     * class check runs first, so a wrong target fails before setup.
     */
    private static <T extends Activity> T follow(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String screenName(Intent intent) {
        // No Intent maps to "nothing", so a failed assertion reports that nothing started instead
        // of throwing.
        if (intent == null) {
            return "nothing";
        }
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The hub's visible rows, in order. */
    private static List<TableRow> visibleRows(Activity hub) {
        // The table is found as the parent of tableRow1, so only rows that share that parent are
        // seen. Rows that are GONE or INVISIBLE are skipped.
        ViewGroup table = (ViewGroup) hub.findViewById(R.id.tableRow1).getParent();
        List<TableRow> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add((TableRow) table.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> rows(Activity hub) {
        List<String> labels = new ArrayList<>();
        for (TableRow row : visibleRows(hub)) {
            // A row's label is its first child, which must be a TextView or the cast fails.
            labels.add(((TextView) row.getChildAt(0)).getText().toString());
        }
        return labels;
    }

    /** Taps each visible row of the hub in turn and names the screen each one starts. */
    private static List<String> openEach(Activity hub, List<Intent> started) {
        List<String> screens = new ArrayList<>();
        for (TableRow row : visibleRows(hub)) {
            row.performClick();
            // One Intent is taken per tap, so started lines up with the visible rows: index 0 is
            // the first row, and so on.
            Intent next = nextScreen(hub);
            started.add(next);
            screens.add(screenName(next));
        }
        return screens;
    }

    private static String loaded(Activity screen, int webView) {
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    private static String title(AppCompatActivity screen) {
        return screen.getSupportActionBar().getTitle().toString();
    }

    /** The page the stand-in serves at the address. */
    private static String page(String address) throws IOException {
        // Reads the whole reply through java.net.URL and decodes it as UTF-8.
        // InputStream.transferTo needs Java 9 or later.
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String reportHash(String studentID, String userID, String userType) throws Exception {
        // The signed string is the report path, then the query without "?", a fixed suffix and
        // BaseActivity.getUTCDate(). The screen builds its URL earlier, so the two hashes match
        // only while getUTCDate returns the same value.
        String parameters = "/lanvilio/reports/parentsweb_WhatsNew.cfmDistrict=demo&studentID=" + studentID + "&userid=" + userID
                + "&usertype=" + userType + "RePoRtSeCuRiTy" + BaseActivity.getUTCDate();
        // BigInteger drops leading zeros, so "%032x" pads the MD5 back to 32 hex digits. A digest
        // starting with byte 0x0f would otherwise print as 31 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parameters.getBytes())));
    }

    /** Sets every pw_* key of the user's permission record to "0", then the given keys to "1". */
    private static void permitOnly(String userID, String... keys) throws JSONException {
        // The record is edited in place and the change stays until startHome reads it. Keys
        // without the pw_ prefix keep their values.
        JSONObject permissions = server().row("permissions", "UserID", userID);
        for (Iterator<String> all = permissions.keys(); all.hasNext(); ) {
            String key = all.next();
            if (key.startsWith("pw_")) {
                permissions.put(key, "0");
            }
        }
        for (String key : keys) {
            permissions.put(key, "1");
        }
    }

    @Test
    public void schoolMainListsThePermittedScreensAndOpensEach() throws Exception {
        Home home = openHome("jsmith", "apple123");
        home.findViewById(R.id.tableRow1).performClick();
        SchoolMain hub = follow(SchoolMain.class, nextScreen(home));

        // The labels are in display order, which is not the order the Home test lists default
        // views in.
        assertEquals(Arrays.asList("Week at a Glance", "Announcements", "Calendar", "Directory", "Photo Gallery",
                "Resources", "Surveys", "Web Forms"), rows(hub));
        List<Intent> started = new ArrayList<>();
        assertEquals(Arrays.asList("WhatsNew", "SchoolAnnouncement", "SchoolCalendar", "Directory", "SchoolPhotoGallery",
                "Resources", "SchoolSurveys", "SchoolWebForms"), openEach(hub, started));

        WhatsNew week = follow(WhatsNew.class, started.get(0));
        // On the school hub studentID is 0. The user id 501 and type Parent come from the
        // signed-in parent.
        String url = "https://demo.client.schoolapp.example/lanvilio/reports/parentsweb_WhatsNew.cfm?District=demo&studentID=0"
                + "&userid=501&usertype=Parent&reportHash=" + reportHash("0", "501", "Parent");
        assertEquals(url, loaded(week, R.id.webview));
        assertEquals("School", title(week));
        // Fetches the same address and checks only that the report path appears in the reply.
        assertTrue(page(url).contains("/lanvilio/reports/parentsweb_WhatsNew.cfm"));

        Resources resources = follow(Resources.class, started.get(5));
        assertEquals("https://demo.client.lanvilio.com/LanviLio/Parentsweb/schoolresources-Home.cfm?districtcode=demo"
                + "&schoolcode=RES&districtwide=0&userid=501&usertype=Parent", loaded(resources, R.id.webview));
    }

    @Test
    public void studentMainListsThePermittedScreensAndOpensEach() throws Exception {
        Home home = openHome("jsmith", "apple123");
        home.findViewById(R.id.tableRow2).performClick();
        StudentMain hub = follow(StudentMain.class, nextScreen(home));

        assertEquals(Arrays.asList("Week at a Glance", "Announcements", "Attendance", "Behavior", "Calendar", "Course Request",
                "Grade Book", "Homework", "Lesson Plans", "Lunch", "Medical", "Report Card", "Resources", "Schedule"), rows(hub));
        List<Intent> started = new ArrayList<>();
        assertEquals(Arrays.asList("WhatsNew", "StudentAnnouncement", "StudentAttendance", "StudentBehavior", "StudentCalendar",
                "StudentSyllabus", "StudentGradebook", "StudentHomework", "StudentLessonPlan", "StudentLunch", "StudentMedical",
                "StudentGradebook", "Resources", "StudentSchedule"), openEach(hub, started));
        // Indices 6 and 11 are the Grade Book and Report Card rows: both start StudentGradebook,
        // and only Type, 1 or 2, tells them apart.
        assertEquals(1, started.get(6).getIntExtra("Type", 0));
        assertEquals(2, started.get(11).getIntExtra("Type", 0));

        WhatsNew week = follow(WhatsNew.class, started.get(0));
        assertEquals("https://demo.client.schoolapp.example/lanvilio/reports/parentsweb_WhatsNew.cfm?District=demo&studentID=601"
                + "&userid=501&usertype=Parent&reportHash=" + reportHash("601", "501", "Parent"), loaded(week, R.id.webview));
        // On the student hub the title is the selected student's name, not "Student".
        assertEquals("Emma", title(week));

        Resources resources = follow(Resources.class, started.get(12));
        String url = "https://demo.client.lanvilio.com/LanviLio/Parentsweb/classresources-Home.cfm?districtcode=demo"
                + "&schoolcode=RES&districtwide=0&userid=501&usertype=Parent&StudentID=601&TermID=0&YearID=0";
        assertEquals(url, loaded(resources, R.id.webview));
        assertEquals("Emma", title(resources));
        assertTrue(page(url).contains("/LanviLio/Parentsweb/classresources-Home.cfm"));
    }

    @Test
    public void theHubsListOnlyWhatThePermissionsAllow() throws JSONException {
        signInParent();
        // Only these four flags stay "1". Week at a Glance and Resources still show on both hubs,
        // and pw_st_lunch_ordering alone brings no Lunch row.
        permitOnly("501", "pw_st_lunch_ordering", "pw_sch_directory_school", "pw_st_behavior", "pw_sch_resource");
        startHome();
        assertEquals(Arrays.asList("Week at a Glance", "Directory", "Resources"), rows(open(SchoolMain.class, null)));
        assertEquals(Arrays.asList("Week at a Glance", "Behavior", "Resources"), rows(open(StudentMain.class, null)));

        // With the permissions cleared, a hub shows the try-later dialog, and its neutral button
        // returns to Home.
        app.setParentsWebPermissions(null);
        SchoolMain hub = open(SchoolMain.class, null);
        AlertDialog later = nextDialog(null);
        assertEquals("Please try Later.", message(later));
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Home", screenName(nextScreen(hub)));
    }

    @Test
    public void theMenuOfEachScreenOpensItsTarget() {
        openHome("jsmith", "apple123");
        Intent report = new Intent().putExtra("URL", "https://demo.client.schoolapp.example/report.cfm").putExtra("Title", "Report");
        Intent week = new Intent().putExtra("Type", "School");
        List<Activity> screens = Arrays.asList(open(SchoolMain.class, null), open(StudentMain.class, null),
                open(Settings.class, null), open(WhatsNew.class, week), open(ReportView.class, report));
        // items and targets are parallel: item i must start the screen named at index i.
        int[] items = {R.id.school, R.id.student, R.id.main, R.id.family, R.id.settings, R.id.facts};
        List<String> targets = Arrays.asList("SchoolMain", "StudentMain", "Home", "FamilyMain", "Settings", "FactsAccounting");
        for (Activity screen : screens) {
            for (int i = 0; i < items.length; i++) {
                shadowOf(screen).clickMenuItem(items[i]);
                Intent next = shadowOf(screen).getNextStartedActivity();
                // The settings item on Settings itself starts nothing, so that pair is checked for
                // null and skipped.
                if (screen instanceof Settings && items[i] == R.id.settings) {
                    assertNull(next);
                    continue;
                }
                assertEquals(screen.getLocalClassName() + " " + targets.get(i), targets.get(i), screenName(next));
            }
        }
    }

    @Test
    public void theFooterOpensTheSchoolAndSettingsScreens() {
        openHome("jsmith", "apple123");
        Footer footer = open(Footer.class, null);
        footer.findViewById(R.id.school).performClick();
        assertEquals("SchoolMain", screenName(nextScreen(footer)));
        footer.findViewById(R.id.settings).performClick();
        assertEquals("Settings", screenName(nextScreen(footer)));
    }

    /** Presses the action bar's Up arrow and names the screen it starts. */
    private static String up(Activity screen) {
        // android.R.id.home is the id Android gives the action bar's Up item.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        return screenName(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theUpArrowOfEachScreenReturnsToTheScreenAboveIt() {
        openHome("jsmith", "apple123");
        for (Class<? extends Activity> screen : Arrays.asList(SchoolAnnouncement.class, Directory.class,
                SchoolPhotoGallery.class, SchoolSurveys.class, SchoolWebForms.class)) {
            assertEquals(screen.getSimpleName(), "SchoolMain", up(open(screen, null)));
        }
        for (Class<? extends Activity> screen : Arrays.asList(StudentAnnouncement.class, StudentAttendance.class,
                StudentBehavior.class, StudentHomework.class, StudentLessonPlan.class,
                StudentMedical.class, StudentSchedule.class, StudentSyllabus.class)) {
            assertEquals(screen.getSimpleName(), "StudentMain", up(open(screen, null)));
        }
        // These screens need extras to build. Type picks which hub Resources returns to, and
        // selectedObj supplies the record a detail screen shows.
        assertEquals("StudentMain", up(open(StudentGradebook.class, new Intent().putExtra("Type", 1))));
        assertEquals("SchoolMain", up(open(Resources.class, new Intent().putExtra("Type", "School"))));
        assertEquals("StudentMain", up(open(Resources.class, new Intent().putExtra("Type", "Student"))));
        assertEquals("StudentMedical", up(open(StudentMedicalProfile.class, null)));
        assertEquals("StudentMedical", up(open(StudentMedicalEvents.class, new Intent().putExtra("selectedObj", 1))));
        assertEquals("FamilyMain", up(open(FamilyProfile.class, null)));
        assertEquals("FamilyMain", up(open(FamilyServiceHours.class, null)));
        assertEquals("FamilyMain", up(open(FamilyDetails.class, new Intent().putExtra("selectedObj",
                new FamilyMember("Anna Smith", "Parent", "", "", "", "", "", "")))));
        assertEquals("Directory", up(open(SchoolDirectory.class, new Intent().putExtra("selectedObj",
                new schoolDirectory("Ann Lee", "Principal", "", "", "", "", new String[] {"RES"})))));
        assertEquals("SchoolSurveys", up(open(SchoolSurveysView.class, new Intent().putExtra("selectedObj",
                new SchSurveys("2026-12-01", "Lunch", "1", "0", "0")))));
    }

    @Test
    public void payCenterIsInTheMenuOnlyWhenPermitted() throws JSONException {
        openHome("jsmith", "apple123");
        SchoolMain hub = open(SchoolMain.class, null);
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill. The facts
        // item's visibility then shows the permission.
        Menu menu = new PopupMenu(hub, new View(hub)).getMenu();
        hub.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.facts).isVisible());

        // Signs in again and sets the pay-center flag to "0" before Home restarts, so the second
        // hub is built with the new permission.
        signInParent();
        server().row("permissions", "UserID", "501").put("pw_facts_accounting", "0");
        startHome();
        hub = open(SchoolMain.class, null);
        menu = new PopupMenu(hub, new View(hub)).getMenu();
        hub.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.facts).isVisible());
        // The hidden item is clicked directly and still reaches the handler, which shows the toast
        // and starts nothing.
        shadowOf(hub).clickMenuItem(R.id.facts);
        assertEquals("FACTS Accounting not accessible", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void reportViewShowsThePageItsCallerPasses() {
        openHome("jsmith", "apple123");
        String url = "https://demo.client.schoolapp.example/lanvilio/reports/reportcard.cfm?StudentID=601";
        // The page and the action bar title both come from the URL and Title extras.
        ReportView report = open(ReportView.class, new Intent().putExtra("URL", url).putExtra("Title", "Report Card"));
        assertEquals(url, loaded(report, R.id.webview));
        assertEquals("Report Card", title(report));

        // Opened from Login, every item of its menu returns to Login.
        report = open(ReportView.class, new Intent().putExtra("URL", url).putExtra("Title", "Login"));
        for (int item : new int[] {android.R.id.home, R.id.school, R.id.main, R.id.family, R.id.settings}) {
            shadowOf(report).clickMenuItem(item);
            assertEquals("item " + item, "Login", screenName(shadowOf(report).getNextStartedActivity()));
        }
    }

    @Test
    public void withoutADistrictCodeTheWeekAtAGlanceUpArrowStillLeaves() {
        signInParent();
        app.setDcode(null);
        // Type "Student" decides where Up leads, so it still reaches StudentMain after the timeout
        // dialog.
        WhatsNew week = open(WhatsNew.class, new Intent().putExtra("Type", "Student"));
        assertEquals("Session Timeout", message(nextDialog(null)));
        shadowOf(week).clickMenuItem(android.R.id.home);
        assertEquals("StudentMain", screenName(shadowOf(week).getNextStartedActivity()));
    }
}
