/*
 * Robolectric tests for the school and student calendars, the day's event list and the event
 * detail screen. They drive the app through AppDriver against a stub server and stub device
 * providers. Events are put into the server's calendarEvents table before the calendar opens, so
 * the month grid marks their days. Clicks on cells, rows and buttons are then checked through the
 * Intent each one starts. Tests that add events to the device calendar first register a stub
 * calendar provider, so the app can look for conflicts. The read-guarded provider and grantAsked
 * check that permission requests come before calls and inserts.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.open;
import static com.lanvilio.homeapp.AppDriver.openHome;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.SchoolTest.fromHome;
import static com.lanvilio.homeapp.SchoolTest.row;
import static com.lanvilio.homeapp.SchoolTest.start;
import static com.lanvilio.homeapp.SchoolTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvilio.project.calendarEvents;
import com.lanvilio.stubdevice.CalendarProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** Adds an event of Riverside (for one student, or for the school with an empty student) to the server's data. */
    private static void addEvent(String student, String title, LocalDate date, String begin, String end) throws JSONException {
        // Dates are stored as midnight timestamps and times of day are written onto 1900-01-01, so
        // a begin of "09:00" is stored as "1900-01-01T09:00:00". An empty student ID makes the
        // event school-wide.
        AppDriver.server().table("calendarEvents").put(new JSONObject().put("DistrictCode", "demo").put("SchoolCode", "RES")
                .put("StudentID", student).put("Title", title).put("ScheduledDate", date.toString())
                .put("BeginDate", date + "T00:00:00").put("EndDate", date + "T00:00:00")
                .put("BeginTime", "1900-01-01T" + begin + ":00").put("EndTime", "1900-01-01T" + end + ":00")
                .put("Message", "Bring a book.").put("Room", "Library").put("ResponsiblePerson", "David Brown")
                .put("ResponsiblePersonEmail", "dbrown@riverside.example").put("ResponsiblePersonPhone", "555-0141"));
    }

    /**
     * Builds the event object directly, without the server, for screens that take it as the
     * "selectedObj" extra. An empty message also blanks the room, person, email and phone, which
     * is how the all-day cases get a detail screen with only its date row.
     */
    private static calendarEvents event(String title, String date, String begin, String end, String message) {
        return new calendarEvents(title, date, date + "T00:00:00", date + "T00:00:00", "1900-01-01T" + begin + ":00",
                "1900-01-01T" + end + ":00", message, message.isEmpty() ? "" : "Gymnasium", message.isEmpty() ? "" : "Paula Evans",
                message.isEmpty() ? "" : "pevans@riverside.example", message.isEmpty() ? "" : "555-0144");
    }

    /** The grid cell of a yyyy-MM-dd date, as the calendar's adapter makes it. */
    private static View cell(GridView grid, LocalDate date) {
        // Matches on the adapter's item, the date string, rather than on a position. The grid
        // starts on the Sunday on or before the first of the month, so the index of a given day
        // changes from month to month.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (date.toString().equals(grid.getAdapter().getItem(i))) {
                return row(grid, i);
            }
        }
        // Failing here means the date is not in the shown month's grid at all, which is not the
        // same as a day without events.
        throw new AssertionError("no cell " + date);
    }

    private static boolean marked(GridView grid, LocalDate date) {
        // A day with events shows a single "." in its count view. The check reads that text, not a
        // number of events.
        return ".".equals(text(cell(grid, date), R.id.num_events_per_day));
    }

    private static String monthTitle(LocalDate date) {
        // The header is compared with the default locale's month name, since the calendar screen
        // formats its title the same way.
        return date.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()));
    }

    @Test
    public void calendarMarksEventDaysAndATappedDayListsItsEventsAndOpensOne() throws Exception {
        Home home = openHome("jsmith", "apple123");
        // The tenth always exists and lies inside the current month, so the test works on any run
        // date.
        LocalDate tenth = LocalDate.now().withDayOfMonth(10);
        addEvent("", "Book Swap", tenth, "09:00", "10:30");
        // Both times are 00:00, which the detail screen treats as an all-day event. It still has
        // to appear in the day's list.
        addEvent("", "Read-In", tenth, "00:00", "00:00");
        Activity calendar = fromHome(home, R.id.tableRow1, "Calendar");
        assertEquals(monthTitle(tenth), text(calendar, R.id.currentMonth));
        GridView grid = calendar.findViewById(R.id.calendar);
        // Events load after the screen opens, so the mark is polled for rather than read at once.
        waitFor(() -> marked(grid, tenth));
        assertFalse(marked(grid, tenth.plusDays(1)));

        // The click goes to the inner gridcell view, which carries the listener, not to the row
        // returned by cell.
        cell(grid, tenth).findViewById(R.id.lunch_calendar_gridcell).performClick();
        Intent day = nextScreen(calendar);
        assertEquals(tenth.toString(), day.getStringExtra("selectedDate"));
        Activity events = start(day);
        ListView list = events.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Book Swap", text(first, R.id.title));
        // The det view of a list row shows the day of the month, here "10".
        assertEquals("10", text(first, R.id.det));

        first.performClick();
        Activity detail = start(nextScreen(events));
        assertEquals("Book Swap", text(detail, R.id.header));
        // The detail screen always formats the date in Locale.US as "EEE, MMM dd, yyyy", whatever
        // the default locale.
        String date = tenth.format(DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy", Locale.US));
        // Lines are begin date, begin time, "To", end date, end time. Here begin and end fall on
        // the same day.
        assertEquals(date + "\n09:00\nTo\n" + date + "\n10:30", text(detail, R.id.textView12));
    }

    @Test
    public void theMonthGridRunsSundayToSaturdayAndMovesAcrossTheYear() throws Exception {
        Home home = openHome("jsmith", "apple123");
        LocalDate now = LocalDate.now();
        // Next year's January forces the month buttons across a year boundary. The event checks
        // that the grid reloads its data after the move.
        LocalDate january = LocalDate.of(now.getYear() + 1, 1, 5);
        addEvent("", "New Year Assembly", january, "09:00", "10:00");
        Activity calendar = fromHome(home, R.id.tableRow1, "Calendar");
        GridView grid = calendar.findViewById(R.id.calendar);

        int count = grid.getAdapter().getCount();
        LocalDate first = LocalDate.parse((String) grid.getAdapter().getItem(0));
        LocalDate last = LocalDate.parse((String) grid.getAdapter().getItem(count - 1));
        // The grid holds whole weeks only, e.g. 35 or 42 cells.
        assertEquals(0, count % 7);
        assertEquals(DayOfWeek.SUNDAY, first.getDayOfWeek());
        assertEquals(DayOfWeek.SATURDAY, last.getDayOfWeek());
        // The first cell is the Sunday on or before the first of the month and at most six days
        // before it. If the first falls on a Wednesday, the grid starts three days earlier.
        assertTrue(!first.isAfter(now.withDayOfMonth(1)) && first.isAfter(now.withDayOfMonth(1).minusDays(7)));
        // The last cell is a Saturday on or after the month's last day, so every day of the month
        // is in the grid.
        assertTrue(!last.isBefore(now.withDayOfMonth(now.lengthOfMonth())));

        // Clicks next 13 minus the current month number times. Starting from October that is three
        // clicks, showing November, December and then January.
        for (int month = now.getMonthValue(); month <= 12; month++) {
            calendar.findViewById(R.id.nextMonth).performClick();
        }
        assertEquals(monthTitle(january), text(calendar, R.id.currentMonth));
        waitFor(() -> marked(grid, january));
        calendar.findViewById(R.id.prevMonth).performClick();
        assertEquals(monthTitle(january.minusMonths(1)), text(calendar, R.id.currentMonth));
        // Moving back a month starts a new load. The test waits for its progress dialog to close,
        // so that no load is still running when the test ends.
        waitFor(() -> !((SchoolCalendar) calendar).pgdialog.isShowing());
    }

    @Test
    public void studentCalendarAddsTheSelectedStudentsOwnEvents() throws Exception {
        Home home = openHome("jsmith", "apple123");
        LocalDate twelfth = LocalDate.now().withDayOfMonth(12);
        addEvent("", "Assembly", twelfth, "08:30", "09:00");
        // Two events for two different student IDs on the same day. Only the selected student's
        // event should appear.
        addEvent("601", "Emma's Recital", twelfth, "15:00", "16:00");
        addEvent("602", "Liam's Practice", twelfth, "15:00", "16:00");
        Activity calendar = fromHome(home, R.id.tableRow2, "Calendar");
        // The second row of the home screen opens the student calendar rather than the school one.
        assertTrue(calendar instanceof StudentCalendar);
        GridView grid = calendar.findViewById(R.id.calendar);
        waitFor(() -> marked(grid, twelfth));

        cell(grid, twelfth).findViewById(R.id.lunch_calendar_gridcell).performClick();
        ListView list = start(nextScreen(calendar)).findViewById(R.id.listView1);
        // Two rows means the school-wide event and exactly one student's event. Listing all three
        // would mean the student filter failed, and listing one would mean the school events were
        // dropped.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Assembly", text(row(list, 0), R.id.title));
        assertEquals("Emma's Recital", text(row(list, 1), R.id.title));
    }

    @Test
    public void calendarEventShowsItsTimesOrAllDayAndOnlyTheRowsItHas() {
        openHome("jsmith", "apple123");
        // CALL_PHONE is granted up front, so a tap on the phone row starts the call directly
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity timed = open(CalendarEvent.class, new Intent().putExtra("selectedObj",
                event("Winter Concert", "2026-12-17", "18:30", "20:00", "Grades 3 to 5 sing.")));
        assertEquals("Thu, Dec 17, 2026\n18:30\nTo\nThu, Dec 17, 2026\n20:00", text(timed, R.id.textView12));
        assertEquals("Grades 3 to 5 sing.", text(timed, R.id.textView22));
        assertEquals("Gymnasium", text(timed, R.id.textView32));
        assertEquals("Paula Evans", text(timed, R.id.textView52));

        // The fourth row holds the email and the sixth the phone, as the intents checked below
        // show.
        timed.findViewById(R.id.tableRow4).performClick();
        Intent mail = nextScreen(timed);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:pevans@riverside.example", mail.getDataString());
        timed.findViewById(R.id.tableRow6).performClick();
        Intent call = nextScreen(timed);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0144", call.getDataString());

        Activity allDay = open(CalendarEvent.class, new Intent().putExtra("selectedObj",
                event("Winter Break Begins", "2026-12-21", "00:00", "00:00", "")));
        // Begin and end on the same day with both times at 00:00 collapse to the date and "All
        // day".
        assertEquals("Mon, Dec 21, 2026\nAll day", text(allDay, R.id.textView12));
        // With an empty message, room, person, email and phone, every detail row after the date is
        // gone.
        for (int id : new int[] {R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5, R.id.tableRow6}) {
            assertEquals(View.GONE, allDay.findViewById(id).getVisibility());
        }
    }

    @Test
    public void addToCalendarReportsAConflictElseHandsTheEventToTheCalendarApp() throws Exception {
        openHome("jsmith", "apple123");
        // Registers the stub calendar under the platform authority, so the app's queries and
        // inserts reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // SimpleDateFormat parses in the default time zone. The expected millis therefore match
        // only if the app also builds times in that zone.
        long nine = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 09:00").getTime();
        ContentValues held = new ContentValues();
        held.put(CalendarContract.Events.TITLE, "Book Swap");
        held.put(CalendarContract.Events.DTSTART, nine);
        held.put(CalendarContract.Events.DTEND, nine + 3600000);
        // One hour-long event from 09:00 is held in the device calendar before the day is
        // imported.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, held);

        // The first event, 09:30 to 10:00, lies inside the held hour. The second, 13:00 to 14:30,
        // does not.
        ArrayList<calendarEvents> day = new ArrayList<>(Arrays.asList(event("Book Swap", "2026-12-17", "09:30", "10:00", ""),
                event("Art Show", "2026-12-17", "13:00", "14:30", "Paintings of grade 4.")));
        Activity events = open(SchoolEvents.class, new Intent().putExtra("selectedDate", "2026-12-17").putExtra("selectedObj", day));
        // Importing the whole day handles each event in turn. The first is reported as a conflict,
        // and only the second produces an insert intent.
        events.findViewById(R.id.import_day).performClick();
        assertTrue(ShadowToast.showedToast("Conflicts with exisitng event"));
        Intent insert = nextScreen(events);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Art Show", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Gymnasium", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 13:00 is four hours after 09:00, i.e. nine plus 4 × 3600000 ms.
        assertEquals(nine + 4 * 3600000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // 14:30 is five and a half hours after 09:00, so half an hour (1800000 ms) is added to
        // five hours.
        assertEquals(nine + 5 * 3600000 + 1800000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertFalse(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        // No second insert was started, so the conflicting event was not handed on.
        assertNull(shadowOf(events).getNextStartedActivity());

        Activity allDay = open(CalendarEvent.class, new Intent().putExtra("selectedObj",
                event("Winter Break Begins", "2026-12-21", "00:00", "00:00", "")));
        allDay.findViewById(R.id.imports).performClick();
        Intent insertAllDay = nextScreen(allDay);
        assertEquals("Winter Break Begins", insertAllDay.getStringExtra(CalendarContract.Events.TITLE));
        // The all-day case sends the all-day flag instead of a timed range.
        assertTrue(insertAllDay.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    }

    @Test
    public void anEventEndingOnALaterDayEndsThereOnScreenAndInTheCalendar() throws Exception {
        openHome("jsmith", "apple123");
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // A three-day event. Its begin and end dates differ, while the times apply to the first
        // and last day.
        calendarEvents camp = new calendarEvents("Science Camp", "2026-12-21", "2026-12-21T00:00:00", "2026-12-23T00:00:00",
                "1900-01-01T09:00:00", "1900-01-01T15:00:00", "Three days at the lake.", "Lake Lodge", "David Brown",
                "dbrown@riverside.example", "555-0141");
        // The expected end is the end date at the end time, not the start day at 15:00.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-23 15:00").getTime();
        Activity detail = open(CalendarEvent.class, new Intent().putExtra("selectedObj", camp));
        detail.findViewById(R.id.imports).performClick();
        // The detail screen's single import and the day screen's whole-day import must both use
        // the end date.
        assertEquals(end, nextScreen(detail).getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        Activity events = open(SchoolEvents.class, new Intent().putExtra("selectedDate", "2026-12-21")
                .putExtra("selectedObj", new ArrayList<>(Arrays.asList(camp))));
        events.findViewById(R.id.import_day).performClick();
        assertEquals(end, nextScreen(events).getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        Activity week = open(CalendarEvent.class, new Intent().putExtra("selectedObj", new calendarEvents("Book Week",
                "2026-12-21", "2026-12-21T00:00:00", "2026-12-23T00:00:00", "1900-01-01T00:00:00", "1900-01-01T00:00:00",
                "", "", "", "", "")));
        // Midnight times spanning several days are not shown as all day. Both dates are printed,
        // each with 00:00.
        assertEquals("Mon, Dec 21, 2026\n00:00\nTo\nWed, Dec 23, 2026\n00:00", text(week, R.id.textView12));
    }

    /** The device's calendar provider, which answers a query only for an app that may read the calendar. */
    public static class ReadGuardedCalendarProvider extends CalendarProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Refuses a query without READ_CALENDAR. A screen that looked for conflicts before
            // asking for that permission would therefore get a SecurityException.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading the calendar requires READ_CALENDAR");
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /** Checks that the screen asked for these permissions and started nothing else, then grants them as the user does. */
    static void grantAsked(Activity screen, String... permissions) {
        // Robolectric records a permission request as a started activity with this action. The
        // second read checks that nothing else, such as the call itself, was started with it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The permissions must be asked in exactly this order and number.
        assertEquals(Arrays.asList(permissions), Arrays.asList(asked.requestedPermissions));
        // Grants on the application, so the next click on the same screen passes its permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void callAndAddToCalendarAskForTheirPermissionsFirst() {
        openHome("jsmith", "apple123");
        Robolectric.setupContentProvider(ReadGuardedCalendarProvider.class, CalendarContract.AUTHORITY);
        // Only WRITE_CALENDAR is granted, so the detail screen's import has to ask for
        // READ_CALENDAR alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Activity detail = open(CalendarEvent.class, new Intent().putExtra("selectedObj",
                event("Winter Concert", "2026-12-17", "18:30", "20:00", "Grades 3 to 5 sing.")));
        detail.findViewById(R.id.tableRow6).performClick();
        grantAsked(detail, Manifest.permission.CALL_PHONE);
        // The second tap after granting performs the call.
        detail.findViewById(R.id.tableRow6).performClick();
        assertEquals("tel:555-0144", nextScreen(detail).getDataString());

        // A new detail screen is opened so the call's permission request does not mix with the
        // import's.
        detail = open(CalendarEvent.class, new Intent().putExtra("selectedObj",
                event("Winter Concert", "2026-12-17", "18:30", "20:00", "Grades 3 to 5 sing.")));
        detail.findViewById(R.id.imports).performClick();
        grantAsked(detail, Manifest.permission.READ_CALENDAR);
        detail.findViewById(R.id.imports).performClick();
        assertEquals("Winter Concert", nextScreen(detail).getStringExtra(CalendarContract.Events.TITLE));

        // Withdrawing READ_CALENDAR makes the day screen ask again. Its request lists both
        // calendar permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
        Activity events = open(SchoolEvents.class, new Intent().putExtra("selectedDate", "2026-12-17").putExtra("selectedObj",
                new ArrayList<>(Arrays.asList(event("Art Show", "2026-12-17", "13:00", "14:30", "Paintings of grade 4.")))));
        events.findViewById(R.id.import_day).performClick();
        grantAsked(events, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        events.findViewById(R.id.import_day).performClick();
        assertEquals("Art Show", nextScreen(events).getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void unreadableCalendarRepliesAreShownOrLeaveTheMonthEmpty() {
        openHome("jsmith", "apple123");
        // A successful reply cut off inside its data. The month must load with no marks rather
        // than fail.
        AppDriver.server().replyRaw("SchoolData", "GetCalendarEvents", "{\"Success\":\"true\",\"Data1\":[{\"Title\"");
        Activity calendar = open(SchoolCalendar.class, null);
        // Lets the request and its parsing finish before the grid is read.
        AppDriver.settle();
        assertFalse(marked(calendar.findViewById(R.id.calendar), LocalDate.now().withDayOfMonth(10)));
        // A cut-off error reply leads to the generic "Network Error" dialog.
        AppDriver.server().replyRaw("SchoolData", "GetCalendarEvents", "{\"Error\":\"true\",\"Error Message\":\"Unknown sch");
        open(SchoolCalendar.class, null);
        assertEquals("Network Error", AppDriver.message(AppDriver.nextDialog(null)));
    }
}
