/*
 * Tests the school section. Each test signs in, opens Home's School row and follows a SchoolMain
 * row into announcements, photo gallery, web forms or surveys, or opens those screens directly.
 * Screens are started with Robolectric from the intents the app fires, lists are read by asking
 * their adapters for row views, and text and WebView loads are read through shadows. Tests edit
 * the stub server's rows or swap in raw bodies, then check that other schools, error replies,
 * timed-out sessions and unreadable bodies give the expected list sizes or dialogs.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.open;
import static com.lanvilio.homeapp.AppDriver.openHome;
import static com.lanvilio.homeapp.AppDriver.server;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    /**
     * Base of the picture URLs for the demo district; the announcement and photo checks append
     * their own paths to it.
     */
    private static final String FTP = "https://demo.client.lanvilio.com/FTP/demo/";

    /** Starts the screen an intent names, as the app would. */
    static Activity start(Intent intent) {
        try {
            // The class is loaded by the name in the intent's component and narrowed to Activity,
            // so any screen an intent names can be built.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that can't be found fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Signs in as jsmith, opens Home, its School row, then the SchoolMain row with this label. */
    static Activity fromSchoolMain(String label) {
        // tableRow1 is Home's School row.
        return fromHome(openHome("jsmith", "apple123"), R.id.tableRow1, label);
    }

    /** Clicks a section row of Home (School, Student, ...), then the row with this label of that section's menu. */
    static Activity fromHome(Home home, int sectionRow, String label) {
        home.findViewById(sectionRow).performClick();
        Activity menu = start(nextScreen(home));
        // Tries button1, button2 and so on in turn; the index of the button whose text equals the
        // label also names the tableRow that is clicked.
        for (int i = 1; ; i++) {
            TextView button = menu.findViewById(menu.getResources().getIdentifier("button" + i, "id", menu.getPackageName()));
            if (label.equals(button.getText().toString())) {
                menu.findViewById(menu.getResources().getIdentifier("tableRow" + i, "id", menu.getPackageName())).performClick();
                return start(nextScreen(menu));
            }
        }
    }

    /** The list's row at a position, as its adapter makes it. */
    static View row(AdapterView<?> list, int position) {
        // No view is passed for recycling, so each call builds the row view afresh.
        return list.getAdapter().getView(position, null, list);
    }

    static AdapterView<?> loadedList(Activity screen, int id) {
        AdapterView<?> list = screen.findViewById(id);
        // A list counts as loaded once an adapter has been set on it, which happens after the
        // screen's request has answered.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void announcementsListTheCurrentOnesAndATapShowsOne() {
        Activity screen = fromSchoolMain("Announcements");
        AdapterView<?> list = loadedList(screen, R.id.listView1);
        // Two current announcements; row 1 is checked first and row 0 is kept for the click.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Picture Day Retakes", text(row(list, 1), R.id.label));
        View first = row(list, 0);
        assertEquals("Parent-Teacher Conferences", text(first, R.id.label));
        assertEquals(FTP + "Announcements/conferences_small.png",
                shadowOf((WebView) first.findViewById(R.id.webview)).getLastLoadedUrl());

        first.performClick();
        Activity item = start(nextScreen(screen));
        // The item screen's label keeps four leading spaces.
        assertEquals("    Parent-Teacher Conferences", text(item, R.id.label));
        // The text colour's '#' stays part of the page rather than ending it.
        String details = shadowOf((WebView) item.findViewById(R.id.details)).getLastLoadDataWithBaseURL().data;
        assertTrue(details, details.startsWith("<font color='#") && details.contains("Conferences are held in each classroom."));
    }

    @Test
    public void photoGalleryShowsAlbumsTheirPhotosAndOnePhoto() {
        Activity gallery = fromSchoolMain("Photo Gallery");
        AdapterView<?> albums = loadedList(gallery, R.id.listView1);
        assertEquals(2, albums.getAdapter().getCount());
        View fall = row(albums, 0);
        assertEquals("Fall Festival", text(fall, R.id.label));
        // Album rows load their cover as HTML through loadDataWithBaseURL, so the picture URL is
        // found inside that data, not as a loaded URL.
        assertTrue(shadowOf((WebView) fall.findViewById(R.id.img)).getLastLoadDataWithBaseURL().data
                .contains(FTP + "Photos/fall1.png"));

        fall.performClick();
        Activity album = start(nextScreen(gallery));
        assertEquals("Fall Festival", text(album, R.id.widget35));
        AdapterView<?> photos = loadedList(album, R.id.gridView);
        assertEquals(3, photos.getAdapter().getCount());
        WebView relay = row(photos, 1).findViewById(R.id.img);
        // Grid photos use plain loadData instead.
        assertTrue(shadowOf(relay).getLastLoadData().data.contains(FTP + "Photos/fall2.png"));

        // A down and an up event 100 ms apart at one point make a single tap on the photo's
        // WebView, which starts the photo screen.
        long now = SystemClock.uptimeMillis();
        relay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        relay.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity photo = start(nextScreen(album));
        assertNull(shadowOf(album).getNextStartedActivity()); // one tap opens the photo once
        assertEquals("The grade 4 relay race", text(photo, R.id.widget35));
        assertTrue(shadowOf((WebView) photo.findViewById(R.id.webview2)).getLastLoadData().data
                .contains(FTP + "Photos/fall2.png"));
    }

    @Test
    public void webFormsListTheFormsAndATapOpensTheFormsPage() {
        Activity forms = fromSchoolMain("Web Forms");
        AdapterView<?> list = loadedList(forms, R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Field Trip Permission", text(first, R.id.label));

        first.performClick();
        Activity form = start(nextScreen(forms));
        assertEquals("Field Trip Permission", text(form, R.id.widget35));
        String page = shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl();
        // The form URL is checked in three pieces, start, middle and end, so any parameters
        // between them are not compared.
        assertTrue(page, page.startsWith("https://demo.client.lanvilio.com/LanviLio/ParentsWeb/WebFormBody.cfm?District=demo&"));
        // A parent's form goes by the family, with the parent as ParentID.
        assertTrue(page, page.contains("&UserID=1001&UserType=Parent&ParentID=501&WebFormID=31&hashval=7c1e5a9b0d3f4e21&"));
        assertTrue(page, page.endsWith("&schoolcodeList=RES&useMobileForm=1"));
    }

    @Test
    public void surveysListTheSurveysAndATapOpensTheSurveysPage() {
        Activity surveys = fromSchoolMain("Surveys");
        AdapterView<?> list = loadedList(surveys, R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(list, 1);
        assertEquals("Family Engagement Survey", text(second, R.id.title));
        assertEquals("2026-10-05", text(second, R.id.date));

        second.performClick();
        Activity survey = start(nextScreen(surveys));
        String page = shadowOf((WebView) survey.findViewById(R.id.webview)).getLastLoadedUrl();
        // The survey page takes the parent's id 501 as UserID, while a web form passes the
        // family's id there.
        assertTrue(page, page.startsWith("https://demo.client.lanvilio.com/LanviLio/ParentsWeb/takesurveymain1.cfm?District=demo&UserID=501&"));
        assertTrue(page, page.contains("&testID=72&classid=0&hashval=5f0b3e9d1a7c2468&"));
        assertTrue(page, page.endsWith("&schoolcodeList=RES"));
    }

    @Test
    public void aSchoolWithNothingPostedShowsEmptyListsAndNoSurvey() {
        openHome("jsmith", "apple123");
        // The lists of school LMS are expected to come back empty.
        new MyApp().setSelectedSchoolCode("LMS");

        for (Class<? extends Activity> screen : new Class[] {SchoolWebForms.class, SchoolPhotoGallery.class}) {
            AdapterView<?> list = loadedList(open(screen, null), R.id.listView1);
            assertEquals(screen.getSimpleName(), 0, list.getAdapter().getCount());
        }
        Activity surveys = open(SchoolSurveys.class, null);
        // Surveys differ from the other lists: no surveys gives a dialog, and its neutral button
        // closes the screen.
        AlertDialog none = nextDialog(null);
        assertEquals("No survey available", message(none));
        none.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(surveys::isFinishing);
    }

    @Test
    public void anErrorReplyShowsTheServersMessage() {
        openHome("jsmith", "apple123");
        new MyApp().setSelectedSchoolCode("XYZ");

        // Each dialog is looked up after the previous one, so every screen's own dialog is checked
        // rather than an earlier one.
        AlertDialog previous = null;
        for (Class<? extends Activity> screen : new Class[] {SchoolAnnouncement.class, SchoolCalendar.class,
                Directory.class, SchoolPhotoGallery.class, SchoolWebForms.class, SchoolSurveys.class}) {
            open(screen, null);
            AlertDialog dialog = nextDialog(previous);
            // All six screens show the server's message for school XYZ unchanged.
            assertEquals(screen.getSimpleName(), "School XYZ was not found", message(dialog));
            previous = dialog;
        }
    }

    @Test
    public void aTimedOutSessionShowsItsMessageWithoutTheLoadingSpinner() {
        openHome("jsmith", "apple123");
        // A null session code leaves these screens with a timed-out session.
        new MyApp().setDcode(null);
        // Each timedOut call gets the dialog returned before it, much as nextDialog does, so each
        // call looks past the last one.
        AlertDialog timeout = StudentTest.timedOut(open(SchoolAnnouncement.class, null).pgdialog, null);
        timeout = StudentTest.timedOut(open(SchoolWebForms.class, null).pgdialog, timeout);
        SchoolSurveys surveys = open(SchoolSurveys.class, null);
        // Surveys show "Please try later" instead, and their spinner must be closed.
        assertEquals("Please try later", message(nextDialog(timeout)));
        assertFalse(surveys.pgdialog.isShowing());
    }

    /** Signs in, opens the photo gallery and taps its first album: the intent that opens that album. */
    private static Intent firstAlbum() {
        Activity gallery = fromSchoolMain("Photo Gallery");
        row(loadedList(gallery, R.id.listView1), 0).performClick();
        return nextScreen(gallery);
    }

    @Test
    public void listsWhoseTextSaysErrorAreStillShown() throws JSONException {
        Intent album = firstAlbum();
        // Every edited field starts with or contains "Error", which checks that such text is not
        // taken for an error reply.
        server().row("announcements", "AnnouncementID", "302").put("Announcement_Details", "<p>Error in the date: retakes are on Friday.</p>");
        server().row("photoAlbums", "ID", "82").put("Description", "Error bars and all: projects of every grade.");
        server().row("webForms", "WebFormID", "32").put("Title", "Error Report Form");
        server().row("surveys", "surveyID", "71").put("Title", "Reporting an Error");
        server().row("photos", "ID", "812").put("Caption", "Error-free baton passing");

        for (Class<? extends Activity> screen : new Class[] {SchoolAnnouncement.class, SchoolPhotoGallery.class,
                SchoolWebForms.class, SchoolSurveys.class}) {
            // Each list must still show both of its rows.
            assertEquals(screen.getSimpleName(), 2, loadedList(open(screen, null), R.id.listView1).getAdapter().getCount());
        }
        // The album intent, saved before the edits, is started only now, so the photo grid reads
        // the edited caption.
        assertEquals(3, loadedList(start(album), R.id.gridView).getAdapter().getCount());
    }

    @Test
    public void unreadableRepliesShowADialogOrAnEmptyList() {
        Intent album = firstAlbum();
        // The three arrays line up by index: the request to replace, the screen that sends it, and
        // the message expected for the HTML body.
        String[] requests = {"GetAnnouncements", "getphotogallery", "GetWebForms", "GetSurveys", "getphotolistforgallery"};
        Class<?>[] screens = {SchoolAnnouncement.class, SchoolPhotoGallery.class, SchoolWebForms.class, SchoolSurveys.class,
                PicSelectActivity.class};
        // Web forms alone show "Network Error" for the HTML reply; the other screens show "Server
        // Error".
        String[] messages = {"Server Error", "Server Error", "Network Error", "Server Error", "Server Error"};
        AlertDialog previous = null;
        for (int i = 0; i < screens.length; i++) {
            String name = screens[i].getSimpleName();
            boolean photos = screens[i] == PicSelectActivity.class;
            server().replyRaw("SchoolData", requests[i], "<html><body>Error Message: the service is unavailable</body></html>");
            // The photo grid is reached by restarting the saved album intent rather than by
            // opening the screen directly.
            Activity screen = photos ? start(album) : open(screens[i].asSubclass(Activity.class), null);
            previous = nextDialog(previous);
            assertEquals(name, messages[i], message(previous));
            // A cut-off list, then one without Data1.
            for (String reply : new String[] {"{\"Success\":\"true\",\"Data1\":[{\"Title\"", "{\"Success\":\"true\"}"}) {
                server().replyRaw("SchoolData", requests[i], reply);
                screen = photos ? start(album) : open(screens[i].asSubclass(Activity.class), null);
                // Both readable but empty replies must give no rows, and surveys also show "No
                // survey available" for each.
                assertEquals(name + " " + reply, 0, loadedList(screen, photos ? R.id.gridView : R.id.listView1).getAdapter().getCount());
                if (screens[i] == SchoolSurveys.class) {
                    previous = nextDialog(previous);
                    assertEquals("No survey available", message(previous));
                }
            }
        }
    }
}
