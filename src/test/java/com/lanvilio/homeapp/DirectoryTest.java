/*
 * Robolectric tests for the directory screen, which shows the students, parents and staff tabs in
 * one list. Each list row is either a one-letter header or a "Last, First" name, and a search box
 * filters the shown tab. Helpers read the list as strings, click rows by their text and wait with
 * waitFor for tab loads, which finish after the click. A tapped name opens that person's screen,
 * whose photo, rows and call, mail and add-to-contacts buttons are checked. Other tests check the
 * fast-scroll section index, the tabs allowed by the parent web permissions, and how unreadable or
 * error replies are handled.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.open;
import static com.lanvilio.homeapp.AppDriver.openHome;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.CalendarTest.grantAsked;
import static com.lanvilio.homeapp.SchoolTest.fromSchoolMain;
import static com.lanvilio.homeapp.SchoolTest.row;
import static com.lanvilio.homeapp.SchoolTest.start;
import static com.lanvilio.homeapp.SchoolTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import androidx.core.graphics.ColorUtils;

import com.lanvilio.project.schoolDirectory;
import com.lanvilio.stubdevice.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Each list is what the adapter returns for a tab: a header letter, then the names under it in
     * order.
     */
    private static final List<String> STUDENTS = Arrays.asList("B", "Baker, Noah", "G", "Garcia, Sofia", "N", "Nguyen, Anh",
            "S", "Smith, Emma", "Smith, Liam");
    private static final List<String> PARENTS = Arrays.asList("B", "Baker, Tom", "G", "Garcia, Maria", "N", "Nguyen, Linh",
            "S", "Smith, John");
    private static final List<String> STAFF = Arrays.asList("A", "Adams, Karen", "B", "Brown, David", "C", "Chen, Lisa",
            "D", "Davis, Mark", "E", "Evans, Paula");

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter is null until the first load, and the result is then an empty list, so
        // waitFor keeps polling instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** Clicks a tab (sch, stu, parent) and waits for its list. */
    private static void tab(Activity directory, int button, List<String> expected) {
        directory.findViewById(button).performClick();
        ListView list = directory.findViewById(R.id.listview);
        waitFor(() -> rows(list).equals(expected));
    }

    /** Clicks the list's row with this text. */
    private static void click(Activity directory, String text) {
        ListView list = directory.findViewById(R.id.listview);
        int position = rows(list).indexOf(text);
        // Goes through the list's item-click listener with the row view, using the position as the
        // id.
        list.performItemClick(row(list, position), position, position);
    }

    /** Taps the list's row with this text; the screen it starts. */
    private static Activity tap(Activity directory, String name) {
        click(directory, name);
        return start(nextScreen(directory));
    }

    /** Taps a one-letter header row: it opens nothing. */
    private static void tapHeader(Activity directory, String letter) {
        click(directory, letter);
        // Nothing was started, so header rows ignore taps.
        assertNull(shadowOf(directory).getNextStartedActivity());
    }

    /** The opaque colour a view shows: its background over those of the views around it. */
    private static int ground(View view) {
        int colour = Color.TRANSPARENT;
        // Walks up from the view through its parents, layering each parent's colour background
        // behind what has been gathered so far. It stops once the colour is opaque, and skips
        // backgrounds that are not plain colours.
        for (Object v = view; v instanceof View && Color.alpha(colour) < 255; v = ((View) v).getParent()) {
            if (((View) v).getBackground() instanceof ColorDrawable) {
                // compositeColors puts the first colour over the second. Starting from
                // transparent, the first background found is taken as it is, e.g. 50% black over
                // an opaque grey parent gives a darker grey.
                colour = ColorUtils.compositeColors(colour, ((ColorDrawable) ((View) v).getBackground()).getColor());
            }
        }
        // Whatever is still see-through is laid over white, so the result is always opaque.
        return ColorUtils.compositeColors(colour, Color.WHITE);
    }

    private static Activity directory() {
        // The students tab is the one loaded first, so opening waits for its list.
        Activity directory = fromSchoolMain("Directory");
        ListView list = directory.findViewById(R.id.listview);
        waitFor(() -> rows(list).equals(STUDENTS));
        return directory;
    }

    /** The person's photo once it has come (the layout shows a placeholder until then). */
    private static Drawable photo(Activity screen, int id) {
        // Lets the photo download finish, since until then the view holds the layout's
        // placeholder.
        AppDriver.settle();
        return ((ImageView) screen.findViewById(id)).getDrawable();
    }

    @Test
    public void staffListOpensAPersonWithPhotoCallMailAndAddToContacts() {
        Activity directory = directory();
        tab(directory, R.id.sch, STAFF);

        Activity adams = tap(directory, "Adams, Karen");
        // Name and title share one view, on two lines.
        assertEquals("Adams, Karen\nPrincipal", text(adams, R.id.stname));
        assertEquals("555-0140", text(adams, R.id.work));
        assertEquals("101", text(adams, R.id.ext));
        assertEquals("Riverside Elementary School", text(adams, R.id.school1));
        // A row whose value is empty is hidden.
        assertEquals(View.GONE, adams.findViewById(R.id.Row6).getVisibility());
        // A bitmap drawable of the served image's width shows the photo arrived, replacing the
        // placeholder.
        assertEquals(24, ((BitmapDrawable) photo(adams, R.id.img2)).getBitmap().getWidth());

        // Registers the stub contacts provider before the add, so the inserts reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        adams.findViewById(R.id.imp).performClick();
        assertEquals("Contact has been added successfully", message(nextDialog(null)));
        // The contact is the first raw contact in the fresh provider, so its id is 1.
        Cursor data = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[] {Data.MIMETYPE, Data.DATA1}, Data.RAW_CONTACT_ID + " = ?", new String[] {"1"}, null);
        List<String> stored = new ArrayList<>();
        while (data.moveToNext()) {
            stored.add(data.getString(0) + " " + data.getString(1));
        }
        // Name, phone and email are stored as three data rows in this order.
        assertEquals(Arrays.asList(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + " Adams, Karen",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + " 555-0140",
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + " kadams@riverside.example"), stored);

        adams.findViewById(R.id.Row4).performClick();
        // Mail needs no permission, so it starts at once.
        assertEquals("mailto:kadams@riverside.example", nextScreen(adams).getDataString());
        adams.findViewById(R.id.Row2).performClick();
        // Calling asks for CALL_PHONE first. The next tap, after the grant, places the call.
        grantAsked(adams, Manifest.permission.CALL_PHONE);
        adams.findViewById(R.id.Row2).performClick();
        Intent call = nextScreen(adams);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0140", call.getDataString());

        Activity brown = tap(directory, "Brown, David");
        assertEquals("Lakeview Middle School", text(brown, R.id.school2));
        assertEquals(View.GONE, brown.findViewById(R.id.Row7).getVisibility());
        // Without a photo the camera drawable stays. Constant states are compared because each
        // load makes a new drawable instance.
        assertEquals(brown.getResources().getDrawable(R.drawable.camera).getConstantState(),
                photo(brown, R.id.img2).getConstantState());

        ListView list = directory.findViewById(R.id.listview);
        ((EditText) directory.findViewById(R.id.selection)).setText("adams");
        // The lowercase search still finds the name, and its header letter comes with it.
        waitFor(() -> rows(list).equals(Arrays.asList("A", "Adams, Karen")));
        tapHeader(directory, "A");
    }

    @Test
    public void studentAndParentListsOpenTheirPeople() {
        // Granted before opening, so the student's phone row calls at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity directory = directory();

        Activity emma = tap(directory, "Smith, Emma");
        assertTrue(emma instanceof StudentDirectory);
        assertEquals("Smith, Emma\nGrade 4", text(emma, R.id.stname));
        assertEquals("John Smith", text(emma, R.id.parents));
        assertEquals(24, ((BitmapDrawable) photo(emma, R.id.img)).getBitmap().getWidth());
        emma.findViewById(R.id.Row1).performClick();
        assertEquals("tel:555-0101", nextScreen(emma).getDataString());

        tab(directory, R.id.parent, PARENTS);
        // The chosen tab stands out, and every label stays readable on its ground.
        Button chosen = directory.findViewById(R.id.parent);
        Button other = directory.findViewById(R.id.stu);
        // The chosen tab's ground differs from an unchosen one's, so the selection is visible.
        assertNotEquals(ground(chosen), ground(other));
        for (Button label : new Button[] {chosen, other}) {
            // 4.5:1 is the WCAG minimum contrast for normal text. It is checked against the ground
            // composed from the whole view tree.
            assertTrue(ColorUtils.calculateContrast(label.getCurrentTextColor(), ground(label)) >= 4.5);
        }
        Activity john = tap(directory, "Smith, John");
        assertTrue(john instanceof ParentDirectory);
        // A parent's screen lists their children by first and last name, separated by commas.
        assertEquals("Emma Smith, Liam Smith", text(john, R.id.studentname));
        john.findViewById(R.id.Row2).performClick();
        assertEquals("tel:555-0191", nextScreen(john).getDataString());
        john.findViewById(R.id.Row3).performClick();
        assertEquals("mailto:jsmith@example.com", nextScreen(john).getDataString());
    }

    @Test
    public void sectionsFastScrollIndexAndSearch() {
        Activity directory = directory();
        ListView list = directory.findViewById(R.id.listview);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // Sections are "#" followed by A to Z, 27 in all.
        assertEquals("#", index.getSections()[0]);
        assertEquals(27, index.getSections().length);
        assertEquals(STUDENTS.indexOf("N"), index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('N')));
        // A letter without names goes to the nearest section before it, and before every one to the top.
        assertEquals(STUDENTS.indexOf("G"), index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('M')));
        // No section comes before A, so it maps to the top row.
        assertEquals(0, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('A')));

        ((EditText) directory.findViewById(R.id.selection)).setText("SMI");
        waitFor(() -> rows(list).equals(Arrays.asList("S", "Smith, Emma", "Smith, Liam")));
        tapHeader(directory, "S");
        Activity liam = tap(directory, "Smith, Liam");
        assertEquals("Smith, Liam\nGrade 2", text(liam, R.id.stname));

        ((EditText) directory.findViewById(R.id.selection)).setText("xyz");
        // With no match, the header letters disappear too and the list is empty.
        waitFor(() -> rows(list).isEmpty());
    }

    @Test
    public void aTapOpensThePersonOfTheTabShownAfterASearchInAnotherTab() {
        Activity directory = directory();
        tab(directory, R.id.parent, PARENTS);
        ((EditText) directory.findViewById(R.id.selection)).setText("gar");
        ListView list = directory.findViewById(R.id.listview);
        waitFor(() -> rows(list).equals(Arrays.asList("G", "Garcia, Maria")));
        assertTrue(tap(directory, "Garcia, Maria") instanceof ParentDirectory);

        // Switching tabs after the search shows the full student list again. The tap must open a
        // student screen, not a parent screen from the earlier list.
        tab(directory, R.id.stu, STUDENTS);
        Activity emma = tap(directory, "Smith, Emma");
        assertTrue(emma instanceof StudentDirectory);
        assertEquals("Smith, Emma\nGrade 4", text(emma, R.id.stname));
    }

    @Test
    public void theListsShownFollowThePermissions() {
        openHome("jsmith", "apple123");
        // The test changes the map returned here and relies on it being the one the Directory
        // screen reads.
        HashMap<String, String> permissions = new MyApp().getParentsWebPermissions();
        // "0" for the family directory hides the student and parent tabs, leaving only staff.
        permissions.put("pw_sch_directory_family", "0");
        Activity staffOnly = open(Directory.class, null);
        waitFor(() -> rows(staffOnly.findViewById(R.id.listview)).equals(STAFF));
        assertEquals(View.GONE, staffOnly.findViewById(R.id.stu).getVisibility());
        assertEquals(View.GONE, staffOnly.findViewById(R.id.parent).getVisibility());

        permissions.put("pw_sch_directory_family", "1");
        // With family allowed and school at "0", the staff tab is hidden and the student list
        // loads first.
        permissions.put("pw_sch_directory_school", "0");
        Activity familyOnly = open(Directory.class, null);
        waitFor(() -> rows(familyOnly.findViewById(R.id.listview)).equals(STUDENTS));
        assertEquals(View.GONE, familyOnly.findViewById(R.id.sch).getVisibility());
        assertEquals(View.VISIBLE, familyOnly.findViewById(R.id.parent).getVisibility());
    }

    @Test
    public void contactsCallsAndMailsTheContactItShows() {
        openHome("jsmith", "apple123");
        Activity contacts = open(Contacts.class, new Intent().putExtra("selectedObj", new schoolDirectory("Adams, Karen",
                "Principal", "kadams@riverside.example", "555-0140", "101", "", new String[] {"Riverside Elementary School"})));
        assertEquals("555-0140", text(contacts, R.id.button1));
        contacts.findViewById(R.id.button1).performClick();
        // As on the person screens, the first tap asks for CALL_PHONE and the tap after the grant
        // calls.
        grantAsked(contacts, Manifest.permission.CALL_PHONE);
        contacts.findViewById(R.id.button1).performClick();
        Intent call = nextScreen(contacts);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0140", call.getDataString());
        contacts.findViewById(R.id.button2).performClick();
        assertEquals("mailto:kadams@riverside.example", nextScreen(contacts).getDataString());
    }

    @Test
    public void unreadableOrEmptyRepliesLeaveTheTabEmptyOrAreShown() {
        Activity directory = directory();
        ListView list = directory.findViewById(R.id.listview);
        // A success reply without Data1 leaves the staff tab empty and shows no error.
        AppDriver.server().replyRaw("SchoolData", "GetSchoolDirectory", "{\"Success\":\"true\"}");
        directory.findViewById(R.id.sch).performClick();
        waitFor(() -> rows(list).isEmpty());
        // A success reply cut off inside its data, loaded by the parents tab.
        AppDriver.server().replyRaw("SchoolData", "GetFamilyDirectory", "{\"Success\":\"true\",\"Data1\":[{\"Student\"");
        directory.findViewById(R.id.parent).performClick();
        // Lets the reply be read, so the empty list is the result and not a load still running.
        AppDriver.settle();
        assertTrue(rows(list).isEmpty());
        AppDriver.server().replyRaw("SchoolData", "GetFamilyDirectory", "{\"Error\":\"true\",\"Error Message\":\"No famil");
        // The students tab also loads from the family directory call, so this error reply reaches
        // it and shows "Network Error".
        directory.findViewById(R.id.stu).performClick();
        assertEquals("Network Error", message(nextDialog(null)));
    }
}
