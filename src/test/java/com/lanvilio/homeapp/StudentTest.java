/*
 * Drives the Student section through Robolectric against a scripted server. Most tests sign in
 * with a parent login that lists two students, open a section row from StudentMain, wait for the
 * list's adapter to load, and then check rows, follow-on screens and the intents they start. The
 * shared state sits in AppDriver and StudentScreens: tests rewrite the server's replies with
 * replyRaw or row(...).put, and the app-wide selected student is picked up by screens opened
 * later. Calls to loaded and nextDialog are chained, each given the adapter or dialog returned
 * before it. The last group feeds cut, empty or timed-out replies and checks the message shown and
 * that the loading spinner is gone.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.open;
import static com.lanvilio.homeapp.AppDriver.server;
import static com.lanvilio.homeapp.AppDriver.signInParent;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.StudentScreens.choose;
import static com.lanvilio.homeapp.StudentScreens.chooseStudent;
import static com.lanvilio.homeapp.StudentScreens.follow;
import static com.lanvilio.homeapp.StudentScreens.loaded;
import static com.lanvilio.homeapp.StudentScreens.md5;
import static com.lanvilio.homeapp.StudentScreens.openRow;
import static com.lanvilio.homeapp.StudentScreens.pickDate;
import static com.lanvilio.homeapp.StudentScreens.row;
import static com.lanvilio.homeapp.StudentScreens.studentMain;
import static com.lanvilio.homeapp.StudentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behavior, Schedule, Announcements, Syllabus and Calendar of the Student section, and the student login. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {

    /** Unreadable replies: an error reply and a success reply, each cut off. */
    private static final String CUT_ERROR = "{\"Error\":\"true\",\"Error Message\":\"Student not";
    /**
     * Each reply stops partway through a JSON string or key, so neither parses. CUT_ERROR begins
     * like an error reply and CUT_SUCCESS like a data reply, which lets the tests below check a
     * parse failure on either path of each screen.
     */
    private static final String CUT_SUCCESS = "{\"Success\":\"true\",\"Data1\":[{\"Name\"";

    /**
     * Opens Behavior for the first student and checks the two incidents of the term shown. It
     * opens the first incident in BehaviorReport, then switches term through the Select Term
     * chooser and checks the reloaded list.
     */
    @Test
    public void behaviorListsTheTermsIncidentsAndOpensOne() {
        StudentBehavior behavior = openRow(studentMain("jsmith", "apple123"), "Behavior");
        ListView list = behavior.findViewById(R.id.behaviorlist);
        // The first load is awaited with no earlier adapter. The adapter it returns is passed in
        // again when waiting for the reload after the term change.
        ListAdapter q2 = loaded(list, null);

        assertEquals("Quarter 2", text(behavior, R.id.term));
        assertEquals(2, q2.getCount());
        View late = row(list, 0);
        assertEquals("Nov", text(late, R.id.month));
        assertEquals("10", text(late, R.id.day));
        assertEquals("Late homework", text(late, R.id.event));

        // The row click starts BehaviorReport, and follow yields that screen so its fields can be
        // read.
        late.performClick();
        BehaviorReport report = follow(behavior);
        assertEquals("Late homework", text(report, R.id.event));
        assertEquals("Responsibility", text(report, R.id.meritname));
        assertEquals("-2", text(report, R.id.meritvalue));
        assertEquals("Ben Ortiz", text(report, R.id.reported_by));
        assertEquals("Parent notified", text(report, R.id.outcome));
        assertEquals("Reading log handed in two days late.", text(report, R.id.description));

        // The term label is also the control that opens the term chooser.
        behavior.findViewById(R.id.term).performClick();
        choose("Select Term", "Quarter 1");
        loaded(list, q2);
        assertEquals("Helped a classmate", text(row(list, 0), R.id.event));
    }

    /**
     * On a Behavior screen that is already open, switching to a student with no incidents only
     * empties the list. Opening Behavior fresh for that student shows a dialog instead, and
     * dismissing the dialog closes the screen.
     */
    @Test
    public void aStudentWithoutIncidentsGetsNoBehaviorDataAvailable() {
        StudentMain main = studentMain("jsmith", "apple123");
        StudentBehavior emma = openRow(main, "Behavior");
        ListView list = emma.findViewById(R.id.behaviorlist);
        ListAdapter incidents = loaded(list, null);
        // chooseStudent changes the app-wide selection, and the Behavior screen opened next uses
        // it.
        chooseStudent(emma, "Liam");
        loaded(list, incidents);
        assertEquals(0, list.getAdapter().getCount());

        StudentBehavior liam = openRow(main, "Behavior");
        // null asks for the first dialog of the test, while later calls pass the dialog shown
        // before them.
        AlertDialog none = nextDialog(null);
        assertEquals("No behavior data available", message(none));
        none.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The screen is expected to finish only after the neutral button is pressed, so the wait
        // comes after the click.
        waitFor(liam::isFinishing);
    }

    /**
     * Picks a day with three classes and then a day with none. It then opens the printable
     * schedule page and checks its signed URL and its title.
     */
    @Test
    public void scheduleListsTheClassesOfTheChosenDateAndOpensAClassAndTheSchedulePage() {
        StudentSchedule schedule = openRow(studentMain("jsmith", "apple123"), "Schedule");
        ListView list = schedule.findViewById(R.id.listView1);
        ListAdapter today = loaded(list, null);

        // The first load is for the current day. Waiting for a new adapter after each pick ties
        // the counts to the picked day rather than the earlier one.
        pickDate(schedule, 2026, 11, 3);
        ListAdapter tuesday = loaded(list, today);
        assertEquals(3, tuesday.getCount());
        assertEquals("Grade 4 Math", text(row(list, 0), R.id.name));
        assertEquals("Period 1", text(row(list, 0), R.id.period));
        assertEquals("Art", text(row(list, 2), R.id.name));

        pickDate(schedule, 2026, 11, 7);
        assertEquals(0, loaded(list, tuesday).getCount());

        schedule.findViewById(R.id.schedulereport).performClick();
        // The query names the district, the selected student, the school, the user type and the
        // parent's user ID. The expected hash is MD5 over the report path, this query, a fixed
        // string and today's UTC date from BaseActivity, so the URL matches only when the app
        // signs it the same way.
        String params = "District=demo&StudentID=601&School=RES&UserType=Parent&userID=501";
        String hash = md5("/Portal/Reports/Schedules/StudentSchedule-Apps.cfm" + params + "<REPORT_SALT>"
                + BaseActivity.getUTCDate());
        Intent page = nextScreen(schedule);
        assertEquals("https://demo.client.schoolportal.example/Portal/Reports/Schedules/StudentSchedule-Apps.cfm?"
                + params + "&reportHash=" + hash, page.getStringExtra("URL"));
        assertEquals("Schedule", page.getStringExtra("Title"));
    }

    /**
     * Opens the third class of a picked day and checks two detail rows: the first is the teacher
     * and the fifth is the room. Clicking the second row must start a mailto SENDTO intent and
     * finish ClassDetails.
     */
    @Test
    public void aClassOfTheScheduleShowsItsDetailsAndItsMailRowWritesToTheTeacher() {
        StudentSchedule schedule = openRow(studentMain("jsmith", "apple123"), "Schedule");
        ListView list = schedule.findViewById(R.id.listView1);
        ListAdapter today = loaded(list, null);
        pickDate(schedule, 2026, 11, 4);
        loaded(list, today);

        row(list, 2).performClick();
        ClassDetails science = follow(schedule);
        assertEquals("Grade 4 Science", text(science, R.id.tt));
        ListView details = science.findViewById(R.id.listView1);
        assertEquals("Carla Reyes", text(row(details, 0), R.id.value));
        assertEquals("Lab 2", text(row(details, 4), R.id.value));

        row(details, 1).performClick();
        Intent mail = nextScreen(science);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:creyes@riverside.example", mail.getDataString());
        assertTrue(science.isFinishing());
    }

    @Test
    public void aStudentTheServerNoLongerHasGetsTheServersMessage() throws Exception {
        StudentSchedule schedule = openRow(studentMain("jsmith", "apple123"), "Schedule");
        ListView list = schedule.findViewById(R.id.listView1);
        loaded(list, null);
        // The server's record for the second student gets a different StudentID, so choosing that
        // student sends an ID the server no longer holds.
        server().row("students", "StudentID", "602").put("StudentID", "699");

        chooseStudent(schedule, "Liam");
        // The report button turning INVISIBLE marks the end of the failed load. Only after that
        // are the error dialog and the emptied list checked.
        waitFor(() -> schedule.findViewById(R.id.schedulereport).getVisibility() == View.INVISIBLE);
        assertEquals("Student not found", message(nextDialog(null)));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Announcements lists two items, and the first opens AnnouncementItem. Its label is indented
     * by four spaces, and its WebView page adds class and faculty lines after the announcement
     * body.
     */
    @Test
    public void announcementsShowTheStudentsClassAnnouncementsWithClassAndTeacher() {
        StudentAnnouncement announcements = openRow(studentMain("jsmith", "apple123"), "Announcements");
        ListView list = announcements.findViewById(R.id.listView1);
        loaded(list, null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Science fair", text(row(list, 1), R.id.label));
        row(list, 0).performClick();
        AnnouncementItem item = follow(announcements);
        assertEquals("    Field trip permission slips", text(item, R.id.label));
        // The Robolectric WebView shadow keeps the data of the last loadDataWithBaseURL call,
        // which is the page the screen rendered.
        String page = shadowOf((WebView) item.findViewById(R.id.details)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Please return the signed permission slip"));
        assertTrue(page, page.contains("Class : Grade 4 Math"));
        assertTrue(page, page.contains("Faculty : Alice Turner"));
    }

    /**
     * Choosing the second student on Announcements reloads the list with that student's single
     * item. Calendar, opened afterwards from the same StudentMain, then shows that student in its
     * title.
     */
    @Test
    public void theChosenStudentCarriesOverToTheAnnouncementsAndTheCalendar() {
        StudentMain main = studentMain("jsmith", "apple123");
        StudentAnnouncement announcements = openRow(main, "Announcements");
        ListView list = announcements.findViewById(R.id.listView1);
        ListAdapter emma = loaded(list, null);

        chooseStudent(announcements, "Liam");
        loaded(list, emma);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Math night", text(row(list, 0), R.id.label));

        StudentCalendar calendar = openRow(main, "Calendar");
        assertEquals("Liam", calendar.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void syllabusListsTheYearsSyllabiOfTheStudentsClassesAndOpensOne() {
        // The row labelled Course Request opens StudentSyllabus. Its rows show the syllabus name
        // and its class, and the first row opens SyllabusDetails.
        StudentSyllabus syllabi = openRow(studentMain("jsmith", "apple123"), "Course Request");
        ListView list = syllabi.findViewById(R.id.listView1);
        loaded(list, null);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Grade 4 Math Syllabus", text(row(list, 0), R.id.name));
        assertEquals("Grade 4 Math", text(row(list, 0), R.id.period));
        row(list, 0).performClick();
        SyllabusDetails details = follow(syllabi);
        assertEquals("Syllabus", text(details, R.id.header));
        assertEquals("    Grade 4 Math Syllabus", text(details, R.id.label));
        // The text colour's '#' stays part of the page rather than ending it.
        String page = shadowOf((WebView) details.findViewById(R.id.details)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<font color='#") && page.contains("Multiplication, division, fractions and decimals."));
    }

    /**
     * With a student login the student chooser is hidden and the title shows the signed-in
     * student. A grade book row opens a URL carrying that student's own ID.
     */
    @Test
    public void aStudentLoginSeesItsOwnRecordsWithoutAStudentChoice() {
        StudentMain main = studentMain("esmith", "plum789");
        StudentGradebook book = openRow(main, "Grade Book");
        ListView list = book.findViewById(R.id.listView1);
        loaded(list, null);

        assertEquals(View.GONE, book.findViewById(R.id.selectstu).getVisibility());
        assertEquals("Emma", book.getSupportActionBar().getTitle().toString());
        assertEquals(4, list.getAdapter().getCount());
        row(list, 0).performClick();
        // 601 is also the StudentID in the parent's schedule report URL above, so the student
        // login reaches the same records as the parent's first student.
        assertTrue(nextScreen(book).getStringExtra("URL").contains("StudentID=601&ClassID=4101"));
    }

    /**
     * Covers four faults on Behavior. A success reply without data gives the no-data dialog, and a
     * cut error reply on the incidents or on the term list gives Server Error. A cut success reply
     * on the term list is checked only for the spinner going away.
     */
    @Test
    public void unreadableBehaviorAndTermRepliesShowAMessageOrNoIncidentsAndEndTheSpinner() {
        StudentMain main = studentMain("jsmith", "apple123");
        server().replyRaw("StudentData", "GetStudentBehavior", "{\"Success\":\"true\"}");
        openRow(main, "Behavior");
        AlertDialog none = nextDialog(null);
        assertEquals("No behavior data available", message(none));

        server().replyRaw("StudentData", "GetStudentBehavior", CUT_ERROR);
        openRow(main, "Behavior");
        // Passing the previous dialog asks for the one shown after it.
        AlertDialog error = nextDialog(none);
        assertEquals("Server Error", message(error));

        server().replyRaw("StudentData", "GetTermList", CUT_ERROR);
        StudentBehavior terms = openRow(main, "Behavior");
        assertEquals("Server Error", message(nextDialog(error)));
        // The spinner has to be dismissed by the time the error dialog is up, not left showing
        // under it.
        assertFalse(terms.pgdialog.isShowing());

        server().replyRaw("StudentData", "GetTermList", CUT_SUCCESS);
        StudentBehavior cut = openRow(main, "Behavior");
        waitFor(() -> !cut.pgdialog.isShowing());
    }

    /**
     * Runs the same faults on Schedule. Here an empty success reply gives an empty list rather
     * than a dialog, and an HTML page in place of the term list reads as Network Error.
     */
    @Test
    public void unreadableScheduleAndTermRepliesShowAMessageOrNoClassesAndEndTheSpinner() {
        StudentMain main = studentMain("jsmith", "apple123");
        server().replyRaw("StudentData", "GetStudentClassSchedule", "{\"Success\":\"true\"}");
        StudentSchedule schedule = openRow(main, "Schedule");
        ListView list = schedule.findViewById(R.id.listView1);
        assertEquals(0, loaded(list, null).getCount());

        server().replyRaw("StudentData", "GetStudentClassSchedule", CUT_ERROR);
        // Picking a date sends a new class request, which now receives the cut error reply.
        pickDate(schedule, 2026, 11, 3);
        AlertDialog error = nextDialog(null);
        assertEquals("Server Error", message(error));

        server().replyRaw("StudentData", "GetTermList", "<html><body>Server Error in application</body></html>");
        StudentSchedule page = openRow(main, "Schedule");
        assertEquals("Network Error", message(nextDialog(error)));
        assertFalse(page.pgdialog.isShowing());

        server().replyRaw("StudentData", "GetTermList", CUT_SUCCESS);
        StudentSchedule cut = openRow(main, "Schedule");
        waitFor(() -> !cut.pgdialog.isShowing());
    }

    /**
     * On Syllabus a cut success reply leaves the list empty. A cut error on the syllabi gives
     * Server Error once a student switch reloads them, and a cut error on the term list gives
     * Network Error with the spinner dismissed.
     */
    @Test
    public void unreadableSyllabusAndTermRepliesShowAMessageOrNoSyllabiAndEndTheSpinner() {
        StudentMain main = studentMain("jsmith", "apple123");
        server().replyRaw("StudentData", "GetSyllabusById", CUT_SUCCESS);
        StudentSyllabus syllabi = openRow(main, "Course Request");
        assertEquals(0, loaded(syllabi.findViewById(R.id.listView1), null).getCount());

        server().replyRaw("StudentData", "GetSyllabusById", CUT_ERROR);
        chooseStudent(syllabi, "Liam");
        AlertDialog error = nextDialog(null);
        assertEquals("Server Error", message(error));

        server().replyRaw("StudentData", "GetTermList", CUT_ERROR);
        StudentSyllabus terms = openRow(main, "Course Request");
        assertEquals("Network Error", message(nextDialog(error)));
        assertFalse(terms.pgdialog.isShowing());
    }

    /**
     * Signs in as a parent without going through StudentMain, clears the Dcode value through a
     * MyApp instance, then opens each Student screen directly. Every screen must show Session
     * Timeout with its spinner dismissed.
     */
    @Test
    public void aTimedOutSessionShowsItsMessageWithoutTheLoadingSpinner() {
        signInParent();
        new MyApp().setDcode(null);
        // The grade book is opened with a Type extra of 1, and the other screens get no intent.
        // Each timedOut call receives the dialog before it so that it checks the next one.
        AlertDialog timeout = timedOut(open(StudentGradebook.class, new Intent().putExtra("Type", 1)).pgdialog, null);
        timeout = timedOut(open(StudentAttendance.class, null).pgdialog, timeout);
        timeout = timedOut(open(StudentBehavior.class, null).pgdialog, timeout);
        timeout = timedOut(open(StudentSchedule.class, null).pgdialog, timeout);
        timeout = timedOut(open(StudentSyllabus.class, null).pgdialog, timeout);
        timeout = timedOut(open(StudentLessonPlan.class, null).pgdialog, timeout);
        timeout = timedOut(open(StudentHomework.class, null).pgdialog, timeout);
        timeout = timedOut(open(StudentAnnouncement.class, null).pgdialog, timeout);
        timedOut(open(StudentMedicalProfile.class, null).pgdialog, timeout);
    }

    /**
     * A cut success reply leaves Announcements empty. A cut error reply here gives Network Error,
     * where Behavior and Schedule give Server Error.
     */
    @Test
    public void unreadableAnnouncementRepliesShowAMessageOrNoAnnouncements() {
        StudentMain main = studentMain("jsmith", "apple123");
        server().replyRaw("StudentData", "GetClassAnnouncements", CUT_SUCCESS);
        StudentAnnouncement cut = openRow(main, "Announcements");
        assertEquals(0, loaded(cut.findViewById(R.id.listView1), null).getCount());

        server().replyRaw("StudentData", "GetClassAnnouncements", CUT_ERROR);
        openRow(main, "Announcements");
        assertEquals("Network Error", message(nextDialog(null)));
    }

    /** The Session Timeout dialog shown after the given one, checked with its screen's spinner gone. */
    static AlertDialog timedOut(Dialog spinner, AlertDialog previous) {
        AlertDialog timeout = nextDialog(previous);
        assertEquals("Session Timeout", message(timeout));
        // This is checked once the dialog has appeared, so a spinner still showing behind the
        // timeout message fails the test.
        assertFalse(spinner.isShowing());
        return timeout;
    }
}
