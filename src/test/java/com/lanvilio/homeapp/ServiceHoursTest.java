/*
 * Drives the Service Hours screens under Robolectric against the stub school server, along the
 * path a user takes: Home, FamilyMain, the family summary, one person's entries and the edit
 * screen. The helpers chain in that order, and each one waits for the next list to fill before it
 * returns, so tests never tap rows the app's background loads haven't built yet. The tests check
 * summary and per-person totals; adding, changing and removing entries through confirmation
 * dialogs; validation messages; the edit permission; unreadable replies; the hours field's limits;
 * and a save tapped twice. The totals asserted after each change follow from the fixture hours the
 * first test reads.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.FamilyTest.CUT_ERROR;
import static com.lanvilio.homeapp.FamilyTest.CUT_SUCCESS;
import static com.lanvilio.homeapp.FamilyTest.NO_DATA;
import static com.lanvilio.homeapp.FamilyTest.atHome;
import static com.lanvilio.homeapp.FamilyTest.cell;
import static com.lanvilio.homeapp.FamilyTest.permission;
import static com.lanvilio.homeapp.FamilyTest.rows;
import static com.lanvilio.homeapp.FamilyTest.shown;
import static com.lanvilio.homeapp.FamilyTest.shownCount;
import static com.lanvilio.homeapp.FamilyTest.start;
import static com.lanvilio.homeapp.FamilyTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvilio.stubserver.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ServiceHoursTest {

    /** From Home through FamilyMain's Service Hours row to the family's summary. */
    private static FamilyServiceHours summary() {
        // atHome signs in and opens Home. The same row id is then clicked on Home and on
        // FamilyMain, and each click starts the screen whose intent nextScreen returns.
        Home home = atHome();
        home.findViewById(R.id.tableRow3).performClick();
        FamilyMain main = start(FamilyMain.class, nextScreen(home));
        main.findViewById(R.id.tableRow3).performClick();
        return start(FamilyServiceHours.class, nextScreen(main));
    }

    /** Taps the person's row of the summary and opens their entries. */
    private static ServiceHourDetails details(FamilyServiceHours summary, int person, int entries) {
        ListView people = summary.findViewById(R.id.flist);
        // The summary fills on a background load, so a person's row can only be built once all
        // four rows are there. The row view is taken from the adapter and clicked, which reaches
        // the same click handler as a tap on the list.
        waitFor(() -> rows(people) == 4);
        people.getAdapter().getView(person, null, people).performClick();
        // The entries count is the row total the details list must reach, so callers always get a
        // filled screen.
        return loaded(start(ServiceHourDetails.class, nextScreen(summary)), entries);
    }

    /**
     * Blocks until the list has exactly that many rows. It is used both when the details screen
     * first opens and when a save or remove sends the app back to it.
     */
    private static ServiceHourDetails loaded(ServiceHourDetails details, int entries) {
        ListView list = details.findViewById(R.id.flist);
        waitFor(() -> rows(list) == entries);
        return details;
    }

    /**
     * Opens an existing entry at that position, so the details list must already hold it.
     */
    private static ServiceHourEdit entry(ServiceHourDetails details, int position) {
        ListView list = details.findViewById(R.id.flist);
        list.getAdapter().getView(position, null, list).performClick();
        return start(ServiceHourEdit.class, nextScreen(details));
    }

    /**
     * The add button starts an empty edit screen; use this only where the button is visible.
     */
    private static ServiceHourEdit newEntry(ServiceHourDetails details) {
        details.findViewById(R.id.add).performClick();
        return start(ServiceHourEdit.class, nextScreen(details));
    }

    /**
     * setText fires the field's text watchers, as typing would.
     */
    private static void type(Activity edit, int id, String value) {
        ((EditText) edit.findViewById(id)).setText(value);
    }

    /** Taps the date, picks it in CalendarDatePicker and hands the result back. */
    private static void pickDate(ServiceHourEdit edit, int year, int month, int day) {
        edit.findViewById(R.id.date).performClick();
        // The picker is started for a result, so its intent is taken from the started-for-result
        // record and later passed back to receiveResult, which lets the edit screen match the
        // reply to its request.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        CalendarDatePicker picker = start(CalendarDatePicker.class, pick);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.done).performClick();
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Saves or removes, answers the dialog's Ok and opens the details screen the app goes back to. */
    private static ServiceHourDetails confirm(ServiceHourEdit edit, int button, String message, int entries) {
        edit.findViewById(button).performClick();
        // The shown dialog must carry the expected message before its Ok is pressed.
        AlertDialog done = nextDialog(null);
        assertEquals(message, message(done));
        // Ok is the neutral button. Pressing it is what sends the app back to the details screen,
        // whose intent nextScreen then returns.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return loaded(start(ServiceHourDetails.class, nextScreen(edit)), entries);
    }

    @Test
    public void theSummaryListsEachPersonsHoursAndAPersonOpensTheirEntries() {
        FamilyServiceHours summary = summary();
        ListView people = summary.findViewById(R.id.flist);
        waitFor(() -> rows(people) == 4);
        assertEquals("John Smith", cell(people, 0, R.id.name));
        assertEquals("Parent", cell(people, 0, R.id.type));
        assertEquals("6.5", cell(people, 0, R.id.value));
        assertEquals("Emma Smith", cell(people, 2, R.id.name));
        assertEquals("Child", cell(people, 2, R.id.type));
        assertEquals("3.0", cell(people, 2, R.id.value));
        // Rows 0, 2 and 3 hold 6.5, 3.0 and 0.0, so the total of 11.0 leaves 1.5 for row 1.
        assertEquals("0.0", cell(people, 3, R.id.value));
        assertEquals("11.0", text(summary, R.id.total));

        ServiceHourDetails john = details(summary, 0, 2);
        assertEquals("John Smith", text(john, R.id.name));
        ListView entries = john.findViewById(R.id.flist);
        assertEquals("Field trip chaperone", cell(entries, 0, R.id.name));
        assertEquals("11/13/2026", cell(entries, 0, R.id.date));
        // Entry hours show as stored, so this one reads 4 with no decimal, while the person's
        // total below is formatted with one decimal.
        assertEquals("4", cell(entries, 0, R.id.value));
        assertEquals("Book fair volunteer", cell(entries, 1, R.id.name));
        assertEquals("6.5 Hours", text(john, R.id.hours));
        // A parent's own entries can be added to, while the child's screen below hides the add
        // button.
        assertEquals(View.VISIBLE, john.findViewById(R.id.add).getVisibility());

        ServiceHourDetails emma = details(summary, 2, 1);
        assertEquals("Park cleanup", cell(emma.findViewById(R.id.flist), 0, R.id.name));
        assertEquals("3.0 Hours", text(emma, R.id.hours));
        assertEquals("10/17/2026", cell(emma.findViewById(R.id.flist), 0, R.id.date));
        assertEquals(View.GONE, emma.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void aParentAddsAnEntryWithThePickedDate() {
        FamilyServiceHours summary = summary();
        ServiceHourEdit edit = newEntry(details(summary, 0, 2));
        // A new entry starts at 0 hours.
        assertEquals("0", text(edit, R.id.num));
        type(edit, R.id.description, "Spring carnival");
        type(edit, R.id.num, "3.5");
        type(edit, R.id.note, "Ticket booth");
        type(edit, R.id.verify, "Ms. Gray");
        pickDate(edit, 2027, 3, 6);
        // The picked month and day come back zero-padded, in month/day/year order.
        assertEquals("03/06/2027", text(edit, R.id.date));

        // Saving grows the list from two rows to three, and the new entry sorts first. The total
        // goes from 6.5 to 10.0 by adding 3.5.
        ServiceHourDetails john = confirm(edit, R.id.save, "Finished Saving", 3);
        ListView entries = john.findViewById(R.id.flist);
        assertEquals("Spring carnival", cell(entries, 0, R.id.name));
        assertEquals("03/06/2027", cell(entries, 0, R.id.date));
        assertEquals("3.5", cell(entries, 0, R.id.value));
        assertEquals("10.0 Hours", text(john, R.id.hours));

        ServiceHourEdit saved = entry(john, 0);
        assertEquals("Ticket booth", text(saved, R.id.note));
        assertEquals("Ms. Gray", text(saved, R.id.verify));
        // The summary is opened anew so it fetches again; waiting on the total covers that load,
        // since 11.0 plus 3.5 gives 14.5.
        FamilyServiceHours again = AppDriver.open(FamilyServiceHours.class, null);
        waitFor(() -> "14.5".equals(text(again, R.id.total)));
        assertEquals("10.0", cell(again.findViewById(R.id.flist), 0, R.id.value));
    }

    @Test
    public void aParentChangesAndRemovesAnEntry() {
        ServiceHourEdit edit = entry(details(summary(), 0, 2), 0);
        assertEquals("Field trip chaperone", text(edit, R.id.description));
        assertEquals("4", text(edit, R.id.num));
        assertEquals("11/13/2026", text(edit, R.id.date));
        assertEquals("Mr. Park", text(edit, R.id.verify));
        // Raising the first entry from 4 to 5 hours keeps it first, and the total becomes 6.5 - 4
        // + 5 = 7.5.
        type(edit, R.id.num, "5");
        pickDate(edit, 2026, 11, 20);

        ServiceHourDetails john = confirm(edit, R.id.save, "Finished Saving", 2);
        ListView entries = john.findViewById(R.id.flist);
        assertEquals("Field trip chaperone", cell(entries, 0, R.id.name));
        assertEquals("11/20/2026", cell(entries, 0, R.id.date));
        assertEquals("5", cell(entries, 0, R.id.value));
        assertEquals("7.5 Hours", text(john, R.id.hours));

        // Removing that 5-hour entry leaves one row and 7.5 - 5 = 2.5 hours.
        john = confirm(entry(john, 0), R.id.delete, "Entry Removed", 1);
        assertEquals("Book fair volunteer", cell(john.findViewById(R.id.flist), 0, R.id.name));
        assertEquals("2.5 Hours", text(john, R.id.hours));
    }

    @Test
    public void anEntryNeedsADescriptionHoursAndADateInASchoolYear() {
        ServiceHourDetails john = details(summary(), 0, 2);
        ServiceHourEdit edit = newEntry(john);
        // A date and nonzero hours are set first, so the only thing missing is the description.
        pickDate(edit, 2026, 10, 1);
        type(edit, R.id.num, "2");
        edit.findViewById(R.id.save).performClick();
        AlertDialog refused = nextDialog(null);
        assertEquals("Please enter a description", message(refused));

        type(edit, R.id.description, "Car wash");
        // Zero hours is refused even once a description is present.
        type(edit, R.id.num, "0");
        edit.findViewById(R.id.save).performClick();
        // Passing the dialog already seen makes nextDialog return the newer refusal rather than
        // the stale one.
        refused = nextDialog(refused);
        assertEquals("Please enter the hours served", message(refused));

        type(edit, R.id.num, "2");
        // Description and hours are valid at this point, so only the date, picked outside any
        // school year, can cause the refusal.
        pickDate(edit, 2020, 5, 1);
        edit.findViewById(R.id.save).performClick();
        assertEquals("The date is not in a school year", message(nextDialog(refused)));
    }

    @Test
    public void withoutTheEditPermissionAParentCannotAddHours() {
        FamilyServiceHours summary = summary();
        // The permission is turned off after the summary is open but before the details screen
        // starts, and the add button that screen then shows is hidden.
        permission("pw_rec_dash_parSrvHrsEdit", "0");
        assertEquals(View.GONE, details(summary, 0, 2).findViewById(R.id.add).getVisibility());
    }

    @Test
    public void unreadableRepliesShowASessionTimeoutOrNoRowsAndEmptyHoursCountAsNone() throws Exception {
        atHome();
        SchoolServer server = AppDriver.server();
        // The extras match what the summary row passes, so the details screen opens directly
        // without the summary.
        Intent john = new Intent().putExtra("type", "Parent").putExtra("personID", "501").putExtra("personName", "John Smith");
        // A cut-off error reply from both services makes each screen show Session Timeout, giving
        // two dialogs in all.
        server.replyRaw("FamilyData", "getfamilyservicehours_summary", CUT_ERROR);
        server.replyRaw("FamilyData", "GetParentServiceHours", CUT_ERROR);
        AppDriver.open(FamilyServiceHours.class, null);
        AppDriver.open(ServiceHourDetails.class, john);
        waitFor(() -> shownCount("Session Timeout") == 2);
        // Cut-off success replies and replies with no data both leave the lists empty, with no
        // error shown.
        for (String body : new String[] {CUT_SUCCESS, NO_DATA}) {
            server.replyRaw("FamilyData", "getfamilyservicehours_summary", body);
            server.replyRaw("FamilyData", "GetParentServiceHours", body);
            ListView people = AppDriver.open(FamilyServiceHours.class, null).findViewById(R.id.flist);
            ListView entries = AppDriver.open(ServiceHourDetails.class, john).findViewById(R.id.flist);
            waitFor(() -> rows(people) == 0 && rows(entries) == 0);
        }

        // The first member's empty servicehours counts as zero, so the total is 0 + 3.0 = 3.0.
        JSONArray members = new JSONArray()
                .put(new JSONObject().put("Name", "John Smith").put("servicehours", "").put("Type", "Parent")
                        .put("ID", "501").put("SortOrder", "1").put("SortOrder2", "1"))
                .put(new JSONObject().put("Name", "Emma Smith").put("servicehours", "3.0").put("Type", "Child")
                        .put("ID", "601").put("SortOrder", "2").put("SortOrder2", "2"));
        server.replyRaw("FamilyData", "getfamilyservicehours_summary",
                new JSONObject().put("Success", "true").put("Data1", members).toString());
        FamilyServiceHours summary = AppDriver.open(FamilyServiceHours.class, null);
        ListView people = summary.findViewById(R.id.flist);
        waitFor(() -> rows(people) == 2);
        assertEquals("3.0", text(summary, R.id.total));
    }

    @Test
    public void hoursTakeTwoDecimalsAndASaveTappedTwiceSendsTheTextAsTyped() throws Exception {
        ServiceHourEdit edit = newEntry(details(summary(), 0, 2));
        // Changes made through the Editable pass the field's input filters, as keystrokes would.
        Editable hours = ((EditText) edit.findViewById(R.id.num)).getText();
        hours.replace(0, hours.length(), "2.25");
        hours.replace(0, hours.length(), "3"); // typed over a value with two decimals
        // After the 3, the second dot and the third 5 are dropped: one decimal point and at most
        // two digits after it give 3.55.
        for (String key : new String[] {".", ".", "5", "5", "5"}) {
            hours.append(key);
        }
        assertEquals("3.55", hours.toString());

        type(edit, R.id.description, "Spring carnival");
        type(edit, R.id.note, "Ticket booth");
        type(edit, R.id.verify, "Ms. Gray");
        pickDate(edit, 2027, 3, 6);
        // Background tasks are held until the latch is released, so both taps happen before the
        // first save finishes.
        CountDownLatch release = FamilyTest.holdTasks();
        edit.findViewById(R.id.save).performClick();
        edit.findViewById(R.id.save).performClick();
        release.countDown();
        // Two Finished Saving dialogs and two stored rows show that each tap sent its own save.
        waitFor(() -> shownCount("Finished Saving") == 2);
        SchoolServer server = AppDriver.server();
        assertEquals(2, server.rows("serviceHours", "Description", "Spring carnival", "Note", "Ticket booth",
                "VerifiedBy", "Ms. Gray").size());

        // A cut-off reply to the save call brings Session Timeout instead of Finished Saving.
        server.replyRaw("FamilyData", "SaveParentServiceHours_New", CUT_ERROR);
        edit.findViewById(R.id.save).performClick();
        waitFor(() -> shown("Session Timeout"));
    }
}
