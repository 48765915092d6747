/*
 * Robolectric tests for the term-based student screens, each reached from the student main screen
 * through the StudentScreens helpers. One StudentGradebook screen serves both Grade Book and
 * Report Card, and StudentAttendance shows attendance. The tests check the lists loaded from the
 * stub server, the switching of terms and children, and the report URLs. Each URL ends in a
 * reportHash, an MD5 over the report path, its query, a fixed key text and BaseActivity's current
 * UTC date. Other tests swap server replies for cut-off or empty JSON and expect an error dialog
 * or an empty list.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.server;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.StudentScreens.choose;
import static com.lanvilio.homeapp.StudentScreens.chooseStudent;
import static com.lanvilio.homeapp.StudentScreens.items;
import static com.lanvilio.homeapp.StudentScreens.loaded;
import static com.lanvilio.homeapp.StudentScreens.md5;
import static com.lanvilio.homeapp.StudentScreens.openRow;
import static com.lanvilio.homeapp.StudentScreens.row;
import static com.lanvilio.homeapp.StudentScreens.studentMain;
import static com.lanvilio.homeapp.StudentScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Grade Book, Report Card and Attendance: the term screens of the Student section. */
@RunWith(RobolectricTestRunner.class)
public class GradebookTest {

    /**
     * Joined into the hash input when the tests rebuild each expected reportHash.
     */
    private static final String SECRET = "REPORT_SECRET_PLACEHOLDER";

    /** Unreadable replies: an error reply and a success reply, each cut off. */
    private static final String CUT_ERROR = "{\"Error\":\"true\",\"Error Message\":\"Student not";
    /**
     * Both break off mid-value, so neither can be parsed as JSON.
     */
    private static final String CUT_SUCCESS = "{\"Success\":\"true\",\"Data1\":[{\"Name\"";

    @Test
    public void gradeBookShowsTheDefaultTermsGradesAndOpensAProgressReport() {
        StudentGradebook book = openRow(studentMain("jsmith", "apple123"), "Grade Book");
        ListView list = book.findViewById(R.id.listView1);
        // loaded is given the adapter already in hand (none here), so it can wait until the list
        // holds a new one.
        ListAdapter grades = loaded(list, null);

        assertEquals("Grade Book", text(book, R.id.header));
        assertEquals("Quarter 2", text(book, R.id.term));
        assertEquals(4, grades.getCount());
        View math = row(list, 0);
        assertEquals("Grade 4 Math", text(math, R.id.name));
        assertEquals("88.0", text(math, R.id.grades));
        assertEquals("B+", text(math, R.id.lettergrades));

        math.performClick();
        Intent report = nextScreen(book);
        // The hash input joins, with no separators, the report path, the query without its leading
        // question mark, SECRET and today's UTC date; the date part means the expected value is
        // rebuilt on every run.
        String hash = md5("/LanviLio/Reports/Gradebook/GradeBookProgressReport-TOGO.cfm"
                + "District=demo&TermID=102&StudentID=601&ClassID=4101" + SECRET + BaseActivity.getUTCDate());
        String url = "https://demo.client.schoolweb.example/LanviLio/Reports/Gradebook/GradeBookProgressReport-TOGO.cfm"
                + "?District=demo&TermID=102&StudentID=601&ClassID=4101&reportHash=" + hash;
        assertEquals(url, report.getStringExtra("URL"));
        assertEquals("Grade Book", report.getStringExtra("Title"));
        // Building ReportView from that Intent shows it loads exactly this URL.
        ReportView page = Robolectric.buildActivity(ReportView.class, report).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void onlyTermsUpToTheDefaultAreOfferedAndAChosenTermReloads() {
        StudentGradebook book = openRow(studentMain("jsmith", "apple123"), "Grade Book");
        ListView list = book.findViewById(R.id.listView1);
        ListAdapter q2 = loaded(list, null);

        book.findViewById(R.id.term).performClick();
        // Only terms up to the default one (Quarter 2) are offered.
        assertArrayEquals(new String[] {"Quarter 1", "Quarter 2"}, items(ShadowAlertDialog.getLatestAlertDialog()));
        choose("Select Term", "Quarter 1");
        loaded(list, q2);

        assertEquals("Quarter 1", text(book, R.id.term));
        assertEquals("92.5", text(row(list, 0), R.id.grades));
        row(list, 0).performClick();
        // Choosing Quarter 1 moves the report's TermID from 102 to 101.
        assertTrue(nextScreen(book).getStringExtra("URL").contains("TermID=101&StudentID=601&ClassID=4101"));
    }

    @Test
    public void selectStudentReloadsTheGradesForTheChosenChild() {
        StudentGradebook book = openRow(studentMain("jsmith", "apple123"), "Grade Book");
        ListView list = book.findViewById(R.id.listView1);
        ListAdapter emma = loaded(list, null);

        chooseStudent(book, "Liam");
        loaded(list, emma);

        // The chosen child's id is read back through MyApp.
        assertEquals("602", new MyApp().getSelectedStudentID());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Grade 2 Math", text(row(list, 0), R.id.name));
        assertEquals("A", text(row(list, 0), R.id.lettergrades));
    }

    @Test
    public void reportCardShowsTheGradesAndOpensTheClassAndWholeReportCards() {
        StudentGradebook card = openRow(studentMain("jsmith", "apple123"), "Report Card");
        ListView list = card.findViewById(R.id.listView1);
        loaded(list, null);

        assertEquals("Report Card", text(card, R.id.header));
        // Report Card hides the term picker, shows the grade in the grades field and leaves
        // lettergrades empty.
        assertEquals(View.GONE, card.findViewById(R.id.term).getVisibility());
        assertEquals("A+", text(row(list, 1), R.id.grades));
        assertEquals("", text(row(list, 1), R.id.lettergrades));

        row(list, 1).performClick();
        String classHash = md5("/LanviLio/Reports/ReportCard/ClassReportCard-Home.cfm"
                + "District=demo&TermID=102&StudentID=601&ClassID=4102" + SECRET + BaseActivity.getUTCDate());
        assertEquals("https://demo.client.schoolweb.example/LanviLio/Reports/ReportCard/ClassReportCard-Home.cfm"
                + "?District=demo&TermID=102&StudentID=601&ClassID=4102&reportHash=" + classHash,
                nextScreen(card).getStringExtra("URL"));

        card.findViewById(R.id.schoolreportcard).performClick();
        // The whole report card has a longer query, with school, year, user and user type and an
        // empty GradeLevelOverride, hashed the same way.
        String params = "School=RES&District=demo&StudentID=601&YearID=26&TermID=102&GradeLevelOverride=&UserID=501&UserType=Parent";
        String hash = md5("/LanviLio/Reports/ReportCard/GetReportCard.cfm" + params + SECRET + BaseActivity.getUTCDate());
        Intent whole = nextScreen(card);
        assertEquals("https://demo.client.schoolportal.example/LanviLio/Reports/ReportCard/GetReportCard.cfm?"
                + params + "&reportHash=" + hash, whole.getStringExtra("URL"));
        assertEquals("Report Card", whole.getStringExtra("Title"));
    }

    @Test
    public void attendanceCountsTheChosenTermsAbsencesAndTardiesAndOpensTheClassReport() {
        StudentAttendance attendance = openRow(studentMain("jsmith", "apple123"), "Attendance");
        ListView list = attendance.findViewById(R.id.listView1);
        ListAdapter q2 = loaded(list, null);

        assertEquals("Quarter 2", text(attendance, R.id.term));
        // Counts are shown as A - n for absences and T - n for tardies.
        assertEquals("A - 1", text(row(list, 0), R.id.absent));
        assertEquals("T - 0", text(row(list, 0), R.id.tardy));
        assertEquals("Grade 4 Science", text(row(list, 2), R.id.name));
        assertEquals("T - 2", text(row(list, 2), R.id.tardy));

        attendance.findViewById(R.id.term).performClick();
        // Attendance offers all four terms, unlike Grade Book.
        assertEquals(4, items(ShadowAlertDialog.getLatestAlertDialog()).length);
        choose("Select Term", "Quarter 1");
        loaded(list, q2);
        assertEquals("T - 1", text(row(list, 0), R.id.tardy));
        assertEquals("A - 1", text(row(list, 1), R.id.absent));
        assertEquals("T - 0", text(row(list, 2), R.id.tardy));

        row(list, 0).performClick();
        // This hash joins a different fixed text where the other reports use SECRET.
        String hash = md5("/LanviLio/Reports/Attendance/StudentAttendanceReport-Home.cfm"
                + "District=demo&TermID=101&StudentID=601&ClassID=4101&RePoRtSeCuRiTy" + BaseActivity.getUTCDate());
        Intent report = nextScreen(attendance);
        assertEquals("https://demo.client.lanvilio.com/LanviLio/Reports/Attendance/StudentAttendanceReport-Home.cfm?"
                + "District=demo&TermID=101&StudentID=601&ClassID=4101&reportHash=" + hash, report.getStringExtra("URL"));
        assertEquals("Attendance", report.getStringExtra("Title"));
    }

    @Test
    public void aSchoolWithoutTermsGetsTheServersMessage() throws Exception {
        StudentMain main = studentMain("jsmith", "apple123");
        JSONArray terms = server().table("terms");
        // Empties the stub's terms table in place, always taking index 0 since the later entries
        // shift down.
        while (terms.length() > 0) {
            terms.remove(0);
        }
        StudentGradebook book = openRow(main, "Grade Book");
        assertEquals("No terms found for this school", message(nextDialog(null)));
        assertEquals(null, ((ListView) book.findViewById(R.id.listView1)).getAdapter());
    }

    @Test
    public void unreadableGradeRepliesShowAMessageOrNoGradesNotTheLastStudents() {
        StudentGradebook book = openRow(studentMain("jsmith", "apple123"), "Grade Book");
        ListView list = book.findViewById(R.id.listView1);
        ListAdapter emma = loaded(list, null);

        // A success reply without Data1 must leave an empty list rather than the last child's
        // grades.
        server().replyRaw("StudentData", "GetStudentGradebookSummary", "{\"Success\":\"true\"}");
        chooseStudent(book, "Liam");
        ListAdapter none = loaded(list, emma);
        assertEquals(0, none.getCount());

        server().replyRaw("StudentData", "GetStudentGradebookSummary", CUT_SUCCESS);
        book.findViewById(R.id.term).performClick();
        choose("Select Term", "Quarter 1");
        assertEquals(0, loaded(list, none).getCount());

        server().replyRaw("StudentData", "GetStudentGradebookSummary", CUT_ERROR);
        chooseStudent(book, "Emma");
        assertEquals("Network Error", message(nextDialog(null)));
    }

    @Test
    public void unreadableAttendanceRepliesShowAMessageOrNoClasses() {
        StudentMain main = studentMain("jsmith", "apple123");
        server().replyRaw("StudentData", "GetStudentAttendanceSummary", "{\"Success\":\"true\"}");
        StudentAttendance attendance = openRow(main, "Attendance");
        ListView list = attendance.findViewById(R.id.listView1);
        ListAdapter none = loaded(list, null);
        assertEquals(0, none.getCount());

        server().replyRaw("StudentData", "GetStudentAttendanceSummary", CUT_SUCCESS);
        attendance.findViewById(R.id.term).performClick();
        choose("Select Term", "Quarter 1");
        assertEquals(0, loaded(list, none).getCount());

        server().replyRaw("StudentData", "GetStudentAttendanceSummary", CUT_ERROR);
        chooseStudent(attendance, "Liam");
        assertEquals("Network Error", message(nextDialog(null)));
    }

    @Test
    public void unreadableTermRepliesShowAMessageEndTheSpinnerAndAttendanceStillLoadsAChosenStudent() {
        StudentMain main = studentMain("jsmith", "apple123");
        // With a cut-off success reply for the terms, the spinner must still close.
        server().replyRaw("StudentData", "GetTermList", CUT_SUCCESS);
        StudentGradebook cut = openRow(main, "Grade Book");
        waitFor(() -> !cut.pgdialog.isShowing());

        server().replyRaw("StudentData", "GetTermList", CUT_ERROR);
        StudentGradebook book = openRow(main, "Grade Book");
        AlertDialog error = nextDialog(null);
        assertEquals("Network Error", message(error));
        assertFalse(book.pgdialog.isShowing());

        StudentAttendance attendance = openRow(main, "Attendance");
        // nextDialog is given the earlier error, so this is a second Network Error from the
        // attendance screen.
        assertEquals("Network Error", message(nextDialog(error)));
        assertFalse(attendance.pgdialog.isShowing());
        // Choosing a child after the term error still loads that child's attendance.
        chooseStudent(attendance, "Liam");
        ListView list = attendance.findViewById(R.id.listView1);
        loaded(list, null);
        assertEquals("Grade 2 Math", text(row(list, 0), R.id.name));
    }
}
