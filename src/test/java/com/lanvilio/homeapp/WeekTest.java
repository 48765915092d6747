/*
 * Drives the Homework and Lesson Plans screens, which show seven days starting at a chosen date
 * with an item count for each day. Tests go from there through the day lists and item screens to
 * handing an item to the device calendar. weekOf settles a screen on the wanted week before
 * anything is checked, and days and counts flatten the day labels and count views into
 * space-joined strings, so a whole week compares in one assertion. Calendar tests register the
 * in-memory CalendarProvider, grant or withhold WRITE_CALENDAR, and insert events beforehand so
 * the screen sees a conflict. The last tests feed cut replies and check the error message or the
 * empty days.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.server;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.StudentScreens.chooseStudent;
import static com.lanvilio.homeapp.StudentScreens.follow;
import static com.lanvilio.homeapp.StudentScreens.openRow;
import static com.lanvilio.homeapp.StudentScreens.pickDate;
import static com.lanvilio.homeapp.StudentScreens.row;
import static com.lanvilio.homeapp.StudentScreens.studentMain;
import static com.lanvilio.homeapp.StudentScreens.text;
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
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.StudentLessonplan;
import com.lanvilio.stubdevice.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** Homework and Lesson Plans: the week from a chosen date, its days, and adding items to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class WeekTest {

    /**
     * Day label IDs in display order, from the first to the seventh day of the shown week; days
     * reads them in this order.
     */
    private static final int[] DAYS = {R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};
    /**
     * Count view IDs, matching DAYS index for index.
     */
    private static final int[] COUNTS = {R.id.hwamnt0, R.id.hwamnt1, R.id.hwamnt2, R.id.hwamnt3, R.id.hwamnt4,
            R.id.hwamnt5, R.id.hwamnt6};

    /**
     * The week starts at the picked day itself, so the labels read as seven consecutive two-digit
     * days from it. A day without homework has its count hidden ("-") and its row not clickable,
     * as the second day shows.
     */
    @Test
    public void homeworkShowsTheWeekFromTheChosenDateAndOpensADayAndAnAssignment() {
        StudentHomework homework = openRow(studentMain("jsmith", "apple123"), "Homework");
        weekOf(homework, 2026, 11, 2);

        assertEquals("Homework", text(homework, R.id.header));
        assertEquals("Nov", text(homework, R.id.month0));
        assertEquals("02 03 04 05 06 07 08", days(homework));
        assertEquals("2 - 1 1 - - -", counts(homework));
        assertFalse(homework.findViewById(R.id.Row1).isClickable());

        // Row0 holds two assignments. The first one opens StdHWReport, which shows the month and
        // the zero-padded day.
        homework.findViewById(R.id.Row0).performClick();
        StdHWDetail day = follow(homework);
        ListView assignments = day.findViewById(R.id.hwlist);
        assertEquals(2, assignments.getAdapter().getCount());
        assertEquals("Fractions worksheet", text(row(assignments, 0), R.id.event));
        assertEquals("Read chapter 5", text(row(assignments, 1), R.id.event));

        row(assignments, 0).performClick();
        StdHWReport assignment = follow(day);
        assertEquals("Fractions worksheet", text(assignment, R.id.event));
        assertEquals("Nov", text(assignment, R.id.month));
        assertEquals("02", text(assignment, R.id.day));
        // trim lets the check ignore whitespace around the summary text.
        assertEquals("Complete page 42, problems 1-20.", text(assignment, R.id.summary).trim());
    }

    /**
     * Switching student reloads the counts for the same week, and the wait ends when the second
     * student's counts appear. The selected ID is then read through a new MyApp, so the selection
     * is held outside the activity.
     */
    @Test
    public void selectStudentReloadsTheWeekForTheChosenChild() {
        StudentHomework homework = openRow(studentMain("jsmith", "apple123"), "Homework");
        weekOf(homework, 2026, 11, 2);

        chooseStudent(homework, "Liam");
        waitFor(() -> counts(homework).equals("1 1 - - - - -"));
        assertEquals("602", new MyApp().getSelectedStudentID());
        assertEquals("02 03 04 05 06 07 08", days(homework));
    }

    /**
     * WRITE_CALENDAR is granted and no matching event is stored. Importing the third day's
     * assignment then starts ACTION_INSERT for an all-day event that begins at that day's start,
     * and the report screen finishes.
     */
    @Test
    public void addToCalendarHandsANewAssignmentToTheCalendarApp() {
        StudentHomework homework = openRow(studentMain("jsmith", "apple123"), "Homework");
        weekOf(homework, 2026, 11, 2);
        homework.findViewById(R.id.Row2).performClick();
        StdHWDetail day = follow(homework);
        row(day.findViewById(R.id.hwlist), 0).performClick();
        StdHWReport assignment = follow(day);
        // The provider is registered before the click so the screen's calendar query reaches it.
        calendar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);

        assignment.findViewById(R.id.imports).performClick();
        Intent insert = nextScreen(assignment);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals("Plant journal", insert.getStringExtra(CalendarContract.Events.TITLE));
        // millis parses in the default time zone, so the expected begin time is local midnight of
        // the assignment day.
        assertEquals(millis("2026-11-04"), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
        assertTrue(assignment.isFinishing());
    }

    /**
     * The first click only requests the permission and leaves the screen open. The same click
     * after granting hands the event over.
     */
    @Test
    public void importAsksForTheCalendarPermissionAndAddsTheAssignmentOnceItIsGranted() {
        StudentHomework homework = openRow(studentMain("jsmith", "apple123"), "Homework");
        weekOf(homework, 2026, 11, 2);
        homework.findViewById(R.id.Row2).performClick();
        StdHWDetail day = follow(homework);
        row(day.findViewById(R.id.hwlist), 0).performClick();
        StdHWReport assignment = follow(day);
        calendar();

        assignment.findViewById(R.id.imports).performClick();
        assertEquals(Manifest.permission.WRITE_CALENDAR,
                shadowOf(assignment).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(assignment.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        assignment.findViewById(R.id.imports).performClick();
        assertEquals("Plant journal", nextScreen(assignment).getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(assignment.isFinishing());
    }

    /**
     * The day has two assignments. The first is placed in the calendar beforehand, with the same
     * title and that day as start and end, so importing the whole day shows one conflict toast and
     * starts one insert, for the other assignment.
     */
    @Test
    public void addingADayReportsTheAssignmentAlreadyInTheCalendarAndHandsOverTheOther() {
        StudentHomework homework = openRow(studentMain("jsmith", "apple123"), "Homework");
        weekOf(homework, 2026, 11, 2);
        homework.findViewById(R.id.Row0).performClick();
        StdHWDetail day = follow(homework);
        calendar();
        ContentValues held = new ContentValues();
        held.put(CalendarContract.Events.TITLE, "Fractions worksheet");
        held.put(CalendarContract.Events.DTSTART, millis("2026-11-02"));
        held.put(CalendarContract.Events.DTEND, millis("2026-11-02"));
        // The event is inserted after calendar() so it lands in the provider the screen queries.
        day.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, held);

        day.findViewById(R.id.imports).performClick();
        assertEquals("Conflicts with exisitng event", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Read chapter 5", nextScreen(day).getStringExtra(CalendarContract.Events.TITLE));
        // There is no second activity: the conflicting assignment is skipped rather than handed
        // over.
        assertNull(shadowOf(day).getNextStartedActivity());
    }

    @Test
    public void lessonPlansShowTheWeekAndTheLessonsHtmlSummary() {
        StudentLessonPlan plans = openRow(studentMain("jsmith", "apple123"), "Lesson Plans");
        weekOf(plans, 2026, 11, 2);

        assertEquals("Lesson Plans", text(plans, R.id.header));
        assertEquals("02 03 04 05 06 07 08", days(plans));
        assertEquals("2 - 1 1 - - -", counts(plans));

        plans.findViewById(R.id.Row0).performClick();
        StudentLP day = follow(plans);
        ListView lessons = day.findViewById(R.id.lplist);
        assertEquals(2, lessons.getAdapter().getCount());
        assertEquals("Adding fractions", text(row(lessons, 0), R.id.event));

        row(lessons, 0).performClick();
        Intent open = nextScreen(day);
        // The item passed on to StudentLPReport carries raw HTML in its summary.
        assertTrue(((StudentLessonplan) open.getSerializableExtra("selectedObj")).getLesson_summary().contains("<a href="));
        // nextScreen gives only the Intent, so the report screen is built from it with Robolectric
        // to check the rendered summary.
        StudentLPReport lesson = Robolectric.buildActivity(StudentLPReport.class, open).setup().get();
        assertEquals("Adding fractions", text(lesson, R.id.event));
        Spanned summary = (Spanned) ((TextView) lesson.findViewById(R.id.summary)).getText();
        // The HTML link becomes a URLSpan in the TextView's Spanned text.
        URLSpan[] links = summary.getSpans(0, summary.length(), URLSpan.class);
        assertEquals("https://riverside.example/math/fractions", links[0].getURL());
    }

    /**
     * Without the permission, the first click's request shows up as an ACTION_REQUEST_PERMISSIONS
     * intent. After granting, an event already stored with the lesson's title and start leads to
     * the conflict toast and no insert.
     */
    @Test
    public void addingALessonThatIsInTheCalendarReportsTheConflict() {
        StudentLessonPlan plans = openRow(studentMain("jsmith", "apple123"), "Lesson Plans");
        weekOf(plans, 2026, 11, 2);
        plans.findViewById(R.id.Row2).performClick();
        StudentLP day = follow(plans);
        row(day.findViewById(R.id.lplist), 0).performClick();
        StudentLPReport lesson = follow(day);
        calendar();
        lesson.findViewById(R.id.imports).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextScreen(lesson).getAction());
        assertFalse(lesson.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        ContentValues held = new ContentValues();
        held.put(CalendarContract.Events.TITLE, "Photosynthesis");
        held.put(CalendarContract.Events.DTSTART, millis("2026-11-04"));
        // No DTEND is set, so CalendarProvider uses DTSTART as the end and the event covers a
        // single instant.
        lesson.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, held);

        lesson.findViewById(R.id.imports).performClick();
        assertEquals("Conflicts with exisitng event", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }

    @Test
    public void anUnreadableLessonPlanErrorShowsTheServerErrorMessage() {
        StudentMain main = studentMain("jsmith", "apple123");
        server().replyRaw("StudentData", "GetWeeklyLessonPlansWithHTML", "{\"Error\":\"true\",\"Error Message\":\"Student not");
        openRow(main, "Lesson Plans");
        assertEquals("Server Error", message(nextDialog(null)));
    }

    /**
     * The reply is a Data1 array cut off inside its first key. The spinner still goes away, and no
     * day label is filled.
     */
    @Test
    public void anUnreadableWeekLeavesTheDaysEmpty() {
        StudentMain main = studentMain("jsmith", "apple123");
        String cut = "{\"Success\":\"true\",\"Data1\":[{\"Homework_date\"";
        server().replyRaw("StudentData", "GetWeeklyHomeworkWithHTML", cut);
        StudentHomework homework = openRow(main, "Homework");
        waitFor(() -> !homework.pgdialog.isShowing());
        // days adds a separator only after non-empty text, so seven empty labels give "". isBlank
        // covers that as well as whitespace.
        assertTrue(days(homework).isBlank());

        server().replyRaw("StudentData", "GetWeeklyLessonPlansWithHTML", cut);
        StudentLessonPlan plans = openRow(main, "Lesson Plans");
        waitFor(() -> !plans.pgdialog.isShowing());
        assertTrue(days(plans).isBlank());
    }

    /** Waits for the first week (today's), then picks the date and waits for its week. */
    private static void weekOf(Activity week, int year, int month, int day) {
        // The first load fills day0 with the current week. Waiting for it before picking keeps
        // that load from replacing the picked week while the check below runs.
        waitFor(() -> !text(week, R.id.day0).isEmpty());
        pickDate(week, year, month, day);
        // month is 1-based, so month 11 reads index 10, the eleventh short month name in the
        // default locale. Day 2 is padded to "02", and the expected text is that name followed by
        // "02".
        String first = new java.text.DateFormatSymbols().getShortMonths()[month - 1] + String.format("%02d", day);
        waitFor(() -> (text(week, R.id.month0) + text(week, R.id.day0)).equals(first));
    }

    /**
     * Joins the day labels with single spaces. A separator goes in only once the builder holds
     * text, so leading empty labels add nothing.
     */
    private static String days(Activity week) {
        StringBuilder days = new StringBuilder();
        for (int id : DAYS) {
            days.append(days.length() > 0 ? " " : "").append(text(week, id));
        }
        return days.toString();
    }

    /** Each day's count as shown, "-" where the count is hidden. */
    private static String counts(Activity week) {
        StringBuilder counts = new StringBuilder();
        for (int id : COUNTS) {
            TextView count = week.findViewById(id);
            // INVISIBLE and GONE both read as "-". Since "-" is not empty, a separator follows
            // even a first day without a count.
            counts.append(counts.length() > 0 ? " " : "")
                    .append(count.getVisibility() == View.VISIBLE ? count.getText() : "-");
        }
        return counts.toString();
    }

    /**
     * Registers the in-memory CalendarProvider under the calendar authority. Tests call it before
     * inserting events or clicking import so both go to it.
     */
    private static void calendar() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /**
     * Parses yyyy-MM-dd in the default time zone into epoch millis. A parse failure becomes an
     * AssertionError, so callers need no throws clause.
     */
    private static long millis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }
}
