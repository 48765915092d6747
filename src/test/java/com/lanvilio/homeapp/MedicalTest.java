/*
 * Drives a student's medical screens through Robolectric against the stub server, and each test
 * signs in and opens the Medical row of the student's main screen. The profile row and the list
 * rows each start a StudentMedicalEvents screen. The profile row is then followed one screen
 * further, to StudentMedicalProfile, while a list row stays on that screen and its records open
 * StdMedReport. Some tests give one request type a raw server body, then check that a cut-off or
 * data-less reply gives an empty list, a dialog, or sections that still fill in.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.server;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.StudentScreens.chooseStudent;
import static com.lanvilio.homeapp.StudentScreens.follow;
import static com.lanvilio.homeapp.StudentScreens.loaded;
import static com.lanvilio.homeapp.StudentScreens.openRow;
import static com.lanvilio.homeapp.StudentScreens.row;
import static com.lanvilio.homeapp.StudentScreens.studentMain;
import static com.lanvilio.homeapp.StudentScreens.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Medical: the profile and the six lists of StudentMedical's rows, and a record's page. */
@RunWith(RobolectricTestRunner.class)
public class MedicalTest {

    /** Unreadable replies: an error reply and a success reply, each cut off. */
    private static final String CUT_ERROR = "{\"Error\":\"true\",\"Error Message\":\"Student not";
    private static final String CUT_SUCCESS = "{\"Success\":\"true\",\"Data1\":[{\"Name\"";

    @Test
    public void theProfileRowShowsGeneralDoctorDentistAndInsurance() {
        StudentMedical medical = openRow(studentMain("jsmith", "apple123"), "Medical");
        medical.findViewById(R.id.tableRow1).performClick();
        // The profile row also passes through StudentMedicalEvents, so its page is reached by
        // following two started screens rather than one.
        StudentMedicalEvents events = follow(medical);
        StudentMedicalProfile profile = follow(events);
        // The insurance section is awaited before any assertion, so the four sections are read
        // only after the profile's reply has been shown.
        waitFor(() -> text(profile, R.id.View4).startsWith("Name"));

        assertEquals("Medical Profile", text(profile, R.id.title));
        assertEquals("Permission: Parent permission on file\nBlood Type: O+", text(profile, R.id.View1));
        assertEquals("Name: Dr. Helen Park\nPhone: 555-0142\nAddress: 12 Oak Street, Riverside", text(profile, R.id.View2));
        assertEquals("Name: Dr. Sam Lee\nPhone: 555-0177\nAddress: 40 Main Street, Riverside", text(profile, R.id.View3));
        assertEquals("Name: Blue River Health\nPhone: 555-0190\nPolicy: BRH-448812\nInsurance Group: G-1001",
                text(profile, R.id.View4));
    }

    @Test
    public void eachListRowShowsItsRecordsAndARecordOpensItsPage() {
        StudentMedical medical = openRow(studentMain("jsmith", "apple123"), "Medical");
        list(medical, R.id.tableRow2, "Medical Conditions", 1, "Mild asthma", "Mild asthma");
        list(medical, R.id.tableRow3, "Allergies", 2, "Peanuts", "Peanuts");
        // A record's page can hold more lines than its list label: here the shot's code is the
        // label, and the page adds its name, date and comments.
        list(medical, R.id.tableRow4, "Shot Record", 2, "Code: DTaP",
                "Code: DTaP\nName: Diphtheria, tetanus, pertussis\nDate: 2021-05-10\nComments: Dose 5");
        list(medical, R.id.tableRow5, "Medications", 1, "Medication: Albuterol inhaler",
                "Medication: Albuterol inhaler\nAdmission: Before recess\nComments: Two puffs as needed");
        // An event's label is its description alone, while its page puts the date on the line
        // above it.
        list(medical, R.id.tableRow6, "Medical Events", 1, "Scraped knee at recess; cleaned and bandaged.",
                "2026-10-02\nScraped knee at recess; cleaned and bandaged.");
        list(medical, R.id.tableRow7, "OTC Medications", 1, "Medication Name: Ibuprofen",
                "Medication Name: Ibuprofen\nAllowed: Yes\nNote: Up to 200 mg once a day");
    }

    @Test
    public void theChosenStudentsListsOpenAndAnEmptyListStaysEmpty() {
        StudentMedical medical = openRow(studentMain("jsmith", "apple123"), "Medical");
        // After switching to another student, the same rows read that student's records: one
        // allergy and no medical conditions.
        chooseStudent(medical, "Liam");

        list(medical, R.id.tableRow3, "Allergies", 1, "Bee stings", "Bee stings");
        medical.findViewById(R.id.tableRow2).performClick();
        StudentMedicalEvents conditions = follow(medical);
        // An empty list is only counted; list() is not used here because it opens row 0, which
        // this list does not have.
        assertEquals(0, loaded(conditions.findViewById(R.id.View1), null).getCount());
    }

    @Test
    public void unreadableRecordRepliesShowAMessageOrAnEmptyList() {
        StudentMedical medical = openRow(studentMain("jsmith", "apple123"), "Medical");
        // replyRaw gives GetMedicalAllergies this body, so each allergies() call below opens a new
        // list screen that reads it.
        server().replyRaw("StudentData", "GetMedicalAllergies", CUT_SUCCESS);
        assertEquals(0, loaded(allergies(medical).findViewById(R.id.View1), null).getCount());

        // A success reply that parses but lacks Data1 is treated like the cut-off one: no rows and
        // no dialog.
        server().replyRaw("StudentData", "GetMedicalAllergies", "{\"Success\":\"true\"}");
        assertEquals(0, loaded(allergies(medical).findViewById(R.id.View1), null).getCount());

        // A cut-off error reply is not shown with its own text; the screen reports "Network Error"
        // instead.
        server().replyRaw("StudentData", "GetMedicalAllergies", CUT_ERROR);
        allergies(medical);
        assertEquals("Network Error", message(nextDialog(null)));
    }

    @Test
    public void unreadableProfileRepliesShowAMessageOrTheOtherSections() {
        StudentMedical medical = openRow(studentMain("jsmith", "apple123"), "Medical");
        // With only the general section's reply cut off, the doctor section must still fill in
        // from its own request.
        server().replyRaw("StudentData", "GetMedicalGeneral", CUT_SUCCESS);
        medical.findViewById(R.id.tableRow1).performClick();
        StudentMedicalProfile profile = follow(follow(medical));
        waitFor(() -> text(profile, R.id.View4).startsWith("Name"));
        assertEquals("Name: Dr. Helen Park\nPhone: 555-0142\nAddress: 12 Oak Street, Riverside", text(profile, R.id.View2));

        // A cut-off error reply for the general section instead ends in a "Network Error" dialog.
        server().replyRaw("StudentData", "GetMedicalGeneral", CUT_ERROR);
        medical.findViewById(R.id.tableRow1).performClick();
        follow(follow(medical));
        assertEquals("Network Error", message(nextDialog(null)));
    }

    /**
     * Each call clicks the Allergies row again, so every call gives a fresh list screen and a
     * fresh request.
     */
    private static StudentMedicalEvents allergies(StudentMedical medical) {
        medical.findViewById(R.id.tableRow3).performClick();
        return follow(medical);
    }

    /** Opens a row's list, checks its title, size and first record, then that record's page. */
    private static void list(StudentMedical medical, int rowId, String title, int count, String first, String page) {
        medical.findViewById(rowId).performClick();
        StudentMedicalEvents events = follow(medical);
        ListView list = events.findViewById(R.id.View1);
        assertEquals(count, loaded(list, null).getCount());
        assertEquals(title, text(events, R.id.title));
        assertEquals(first, text(row(list, 0), R.id.label));

        // Tapping row 0 opens StdMedReport, whose header repeats the list's title and whose
        // details hold the whole record.
        row(list, 0).performClick();
        StdMedReport report = follow(events);
        assertEquals(title, text(report, R.id.header));
        assertEquals(page, text(report, R.id.details));
    }
}
