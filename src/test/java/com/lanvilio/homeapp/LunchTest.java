/*
 * Robolectric tests of lunch ordering, run against the stub school server. Each test signs in
 * through Home, places a lunch ordering window in next month, seeds or rewrites server rows, and
 * then walks the screens the app opens: the student's month grid, a day's menu, the order and
 * payment screens and the report page. Under Robolectric a started activity is only recorded, so
 * follow reads the intent a screen started and builds that activity by hand; waitFor and settle
 * let background loads finish before views are read. Several tests replace a call's reply with raw
 * text to check how empty, cut-off or error replies are handled.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.settle;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.LunchEvents;
import com.lanvilio.project.StudentLunchOrder;
import com.lanvilio.stubserver.SchoolServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LunchTest {

    /**
     * Date format of the server's order rows and of the grid cells' tags, so dates compare as
     * plain strings.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Stub server of the current sign-in; reassigned by each call to signInAsSmith.
     */
    private SchoolServer server;
    /**
     * Home screen of the current sign-in; openLunch starts from its Student tile, and tests that
     * sign in again replace it.
     */
    private Home home;
    /** Next month's first Monday; the tests order in next month, whose days are all still to come. */
    private LocalDate monday;

    /**
     * Signs in as jsmith through Home (Emma selected) and opens ordering at Riverside from next
     * month's second Monday to the Friday after.
     */
    private void signInAsSmith() throws Exception {
        home = AppDriver.openHome("jsmith", "apple123");
        server = AppDriver.server();
        LocalDate first = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        // Moves forward to the first Monday on or after the 1st: a Wednesday 1st (value 3) gives
        // (8 - 3) % 7 = 5, the 6th, and a Monday 1st gives 7 % 7 = 0, the 1st itself.
        monday = first.plusDays((8 - first.getDayOfWeek().getValue()) % 7);
        // The window opens the Monday a week later and closes on the Friday of the week after, ten
        // weekdays in all; these two fields use slashes, unlike DAY.
        riverside().put("BeginWebLunch", monday.plusWeeks(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")))
                .put("EndWebLunch", monday.plusWeeks(2).plusDays(4).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
    }

    private JSONObject riverside() throws Exception {
        // The ordering settings row for the test district and school; tests change this returned
        // row to alter the school's window, method or ordering switch.
        return server.row("lunchOrdering", "DistrictCode", "demo", "SchoolCode", "RES");
    }

    private void addOrder(String student, LocalDate day, String item, String unitPrice, String paid) throws Exception {
        // Appends a one-item order straight into the server's table for family 1001; Paid is "1"
        // for paid and "0" for unpaid, the values the tests use.
        server.table("lunchOrders").put(new JSONObject().put("DistrictCode", "demo").put("FamilyID", "1001")
                .put("StudentID", student).put("SchoolCode", "RES").put("Date", DAY.format(day)).put("ItemID", item)
                .put("Count", "1").put("UnitPrice", unitPrice).put("Paid", paid));
    }

    private void payAll() throws Exception {
        // Marks every order of the family paid, which brings the amount due to 0.00.
        for (JSONObject order : server.rows("lunchOrders", "FamilyID", "1001")) {
            order.put("Paid", "1");
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so the screen starts its loads at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static BaseAdapter grid(Activity lunch) {
        return (BaseAdapter) ((GridView) lunch.findViewById(R.id.calendar)).getAdapter();
    }

    /** The grid's cell at a position, as the grid draws it. */
    private static View cellAt(Activity lunch, int position) {
        // A fresh view from the adapter rather than the one on screen, so it reflects the
        // adapter's data at the time of this call.
        return grid(lunch).getView(position, null, lunch.findViewById(R.id.calendar));
    }

    private static Button day(View cell) {
        return cell.findViewById(R.id.lunch_calendar_gridcell);
    }

    private static View cell(Activity lunch, LocalDate date) {
        // Linear search by the day button's tag; fails the test when the date is not among the
        // grid's cells.
        for (int i = 0; i < grid(lunch).getCount(); i++) {
            View cell = cellAt(lunch, i);
            if (DAY.format(date).equals(day(cell).getTag())) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    /** Waits until the month's summary is in: only then do the cells get their click handler. */
    private static void waitForMonth(Activity lunch) {
        waitFor(() -> day(cellAt(lunch, grid(lunch).getCount() - 1)).hasOnClickListeners());
        // settle lets the rest of the same load finish after the handlers appear.
        settle();
    }

    private static String dot(View cell) {
        // The day's marker text: "." when the cell shows orders of the selected student, empty
        // when it shows none.
        return ((TextView) cell.findViewById(R.id.num_events_per_day)).getText().toString();
    }

    private static boolean red(View cell) {
        // Compared against the color resource, so it follows whatever red the app's resources
        // define.
        return ((TextView) cell.findViewById(R.id.num_events_per_day)).getCurrentTextColor()
                == RuntimeEnvironment.getApplication().getResources().getColor(R.color.red);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Home's Student tile, then StudentMain's Lunch row: the student's month, once loaded. */
    private StudentLunch openLunch() {
        StudentLunch lunch = lunchScreen();
        waitForMonth(lunch);
        return lunch;
    }

    private StudentLunch lunchScreen() {
        home.findViewById(R.id.tr2).performClick();
        StudentMain main = follow(home);
        // StudentMain's rows are named tableRow1 to tableRow14, with labels button1 to button14;
        // each one is looked up by name and the row labelled Lunch is clicked, so the test does
        // not depend on the Lunch row's position.
        for (int i = 1; i <= 14; i++) {
            int row = main.getResources().getIdentifier("tableRow" + i, "id", main.getPackageName());
            int label = main.getResources().getIdentifier("button" + i, "id", main.getPackageName());
            if (text(main, label).equals("Lunch")) {
                main.findViewById(row).performClick();
            }
        }
        return follow(main);
    }

    /** Opens the screen the given one started, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from) {
        Intent next = nextScreen(from);
        try {
            // Builds the activity named in the intent's component with that same intent, so its
            // extras arrive as the app sent them; a missing class becomes a test failure.
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void nextMonth(StudentLunch lunch) {
        lunch.findViewById(R.id.nextMonth).performClick();
        // Each month change reloads the month, so the wait is needed before cells are read.
        waitForMonth(lunch);
    }

    /** Taps the day in the month and opens its LunchMenu, once loaded. */
    private static LunchMenu openDay(StudentLunch lunch, LocalDate date) {
        day(cell(lunch, date)).performClick();
        LunchMenu menu = follow(lunch);
        waitForDay(menu, date);
        return menu;
    }

    private static void waitForDay(LunchMenu menu, LocalDate date) {
        ListView list = menu.findViewById(R.id.listView1);
        // Checking the first row's date, not just a count, keeps the wait from passing on the rows
        // of the day shown before prev or next.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((StudentLunchOrder) list.getAdapter().getItem(0)).getDate().equals(DAY.format(date)));
        settle();
    }

    /** The day's rows as "name price count" (a student's header row as its name). */
    private static List<String> rows(LunchMenu menu) {
        ListView list = menu.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = item(menu, i);
            String name = ((TextView) row.findViewById(R.id.lunchmenu)).getText().toString();
            rows.add(row.findViewById(R.id.price).getVisibility() == View.VISIBLE
                    ? name + " " + ((TextView) row.findViewById(R.id.price)).getText() + " "
                    + ((TextView) row.findViewById(R.id.count)).getText() : name);
        }
        return rows;
    }

    private static View item(LunchMenu menu, int position) {
        ListView list = menu.findViewById(R.id.listView1);
        // Builds the row fresh from the adapter with the list as parent, so a click acts through
        // the row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row that already has a count and answers the add/remove question. */
    private static void addOrRemove(View row, int button) {
        row.performClick();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to add/remove the item?", message(question));
        // Robolectric records the dialog without waiting for a tap, so the button is clicked
        // directly; idling the main looper then runs whatever the click posted.
        question.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Activity screen) {
        WebView page = screen.findViewById(R.id.webview2);
        // Polls until the WebView has recorded a loaded URL.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void theMonthShowsTheStudentsOrdersAndAmountDue() throws Exception {
        signInAsSmith();
        // Two unpaid orders in the window's first week: one for the selected student on the
        // Monday, one for the other student on the Wednesday.
        addOrder("601", monday.plusWeeks(1), "101", "3.25", "0");
        addOrder("602", monday.plusWeeks(1).plusDays(2), "103", "3.00", "0");
        StudentLunch lunch = openLunch();
        assertEquals("Emma", lunch.getSupportActionBar().getTitle().toString());
        // Liam's order in the data (3.25) and the two above: the amount due is the family's.
        assertEquals("9.50", text(lunch, R.id.amount));
        assertEquals(View.VISIBLE, lunch.findViewById(R.id.paynow).getVisibility());
        assertTrue(lunch.findViewById(R.id.paynow).isEnabled());

        nextMonth(lunch);
        assertEquals(monday.format(DateTimeFormatter.ofPattern("MMMM yyyy")), text(lunch, R.id.currentMonth));
        // The Monday holds the selected student's own order and gets a dot; the Wednesday order
        // belongs to the other student, so that cell stays blank even though it counts in the
        // amount due.
        assertEquals(".", dot(cell(lunch, monday.plusWeeks(1))));
        assertEquals("", dot(cell(lunch, monday.plusWeeks(1).plusDays(2))));

        lunch.findViewById(R.id.prevMonth).performClick();
        waitForMonth(lunch);
        // Back at the current month, where the lunch screen first opened.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM yyyy")), text(lunch, R.id.currentMonth));
    }

    @Test
    public void theGridRunsFromItsFirstToItsLastCellAndMarksOrdersAndTheWindow() throws Exception {
        signInAsSmith();
        LocalDate first = monday.withDayOfMonth(1);
        // Back to the Sunday on or before the 1st, where the grid starts: getValue runs from 1 for
        // Monday to 7 for Sunday, so a Wednesday 1st goes back 3 days and a Sunday 1st (7 % 7 = 0)
        // stays.
        first = first.minusDays(first.getDayOfWeek().getValue() % 7);
        LocalDate begin = monday.plusWeeks(1);
        // begin plus 11 days is the Friday of the following week, the same day as EndWebLunch.
        LocalDate end = begin.plusDays(11);
        StudentLunch lunch = openLunch();
        nextMonth(lunch);
        int cells = grid(lunch).getCount();
        // The cell count is read from the loaded month, so last is the final cell's date, which
        // may fall in the month after.
        LocalDate last = first.plusDays(cells - 1);
        // These orders are seeded after the first load, so switching to the previous month and
        // back reloads the month and shows them, including those on cells outside the month
        // itself.
        addOrder("601", first, "111", "0.60", "0");
        addOrder("601", last, "111", "0.60", "0");
        addOrder("601", begin.plusDays(1), "102", "3.25", "1");
        addOrder("601", begin.plusDays(2), "103", "3.00", "0");
        lunch.findViewById(R.id.prevMonth).performClick();
        waitForMonth(lunch);
        nextMonth(lunch);

        assertEquals(DAY.format(first), day(cellAt(lunch, 0)).getTag());
        assertEquals(DAY.format(last), day(cellAt(lunch, cells - 1)).getTag());
        // Unpaid orders mark even the grid cells outside the month in red.
        assertTrue(red(cellAt(lunch, 0)) && red(cellAt(lunch, cells - 1)));
        assertEquals(".", dot(cell(lunch, begin.plusDays(1))));
        // A paid order gets a dot without red; the unpaid order the next day is red.
        assertFalse(red(cell(lunch, begin.plusDays(1))));
        assertTrue(red(cell(lunch, begin.plusDays(2))));
        assertEquals("", dot(cell(lunch, begin.plusDays(3))));

        // Only weekdays from the window's first to its last day can be opened.
        assertFalse(day(cell(lunch, begin.minusDays(3))).isEnabled());
        // begin - 3 above is the Friday before the window; begin + 5 is the Saturday inside it and
        // end + 3 the Monday after it.
        assertTrue(day(cell(lunch, begin)).isEnabled());
        assertEquals(Color.BLACK, day(cell(lunch, begin)).getCurrentTextColor());
        assertFalse(day(cell(lunch, begin.plusDays(5))).isEnabled());
        assertTrue(day(cell(lunch, end)).isEnabled());
        assertFalse(day(cell(lunch, end.plusDays(3))).isEnabled());
        // The window's last day has no later lunch day to move to.
        LunchMenu lastDay = openDay(lunch, end);
        assertFalse(lastDay.findViewById(R.id.next).isEnabled());
        assertEquals("Tap Menu Item", text(lastDay, R.id.view));
    }

    @Test
    public void aDayListsTheFamilysMenuAndMovesBackAndForth() throws Exception {
        signInAsSmith();
        LocalDate wednesday = monday.plusWeeks(1).plusDays(2);
        addOrder("601", wednesday, "103", "3.00", "1");
        StudentLunch lunch = openLunch();
        nextMonth(lunch);
        LunchMenu menu = openDay(lunch, wednesday);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy");
        assertEquals(wednesday.format(shown), text(menu, R.id.date));
        assertEquals(List.of("Emma", "Cheese Pizza 3.00 1", "Garden Salad 2.50 0", "Milk 0.60 0",
                "Liam", "Cheese Pizza 3.00 0", "Garden Salad 2.50 0", "Milk 0.60 0"), rows(menu));
        // Row 1 is the selected student's paid pizza; tapping a paid row only shows a refusal
        // toast.
        item(menu, 1).performClick();
        assertEquals("You are not allowed to modify items that have been paid for", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.prev).performClick();
        // prev moves to the Tuesday, then next twice to the Thursday, each time waiting for that
        // day's rows; each weekday has its own dish in row 1.
        waitForDay(menu, wednesday.minusDays(1));
        assertEquals(wednesday.minusDays(1).format(shown), text(menu, R.id.date));
        assertEquals("Beef Tacos 3.25 0", rows(menu).get(1));
        menu.findViewById(R.id.next).performClick();
        waitForDay(menu, wednesday);
        menu.findViewById(R.id.next).performClick();
        waitForDay(menu, wednesday.plusDays(1));
        assertEquals("Spaghetti and Meatballs 3.25 0", rows(menu).get(1));

        server.row("students", "StudentID", "602").put("FamilyID", "1004"); // Emma alone in her family
        // Home is built again and lunch reopened, so the family's students are read after the
        // change.
        home = AppDriver.startHome();
        lunch = openLunch();
        nextMonth(lunch);
        menu = openDay(lunch, wednesday);
        menu.findViewById(R.id.next).performClick();
        waitForDay(menu, wednesday.plusDays(1));
        // With the other student moved out, the day lists only one student's header and items.
        assertEquals(List.of("Emma", "Spaghetti and Meatballs 3.25 0", "Garden Salad 2.50 0", "Milk 0.60 0"), rows(menu));
    }

    @Test
    public void lunchMethodZeroSavesEachAddAndRemoveAtOnce() throws Exception {
        signInAsSmith();
        // Method 0 saves each change through LunchOrder at once, not on leaving the day.
        riverside().put("LunchMethod", "0");
        LocalDate wednesday = monday.plusWeeks(1).plusDays(2);
        StudentLunch lunch = openLunch();
        nextMonth(lunch);
        LunchMenu menu = openDay(lunch, wednesday);
        View pizza = item(menu, 1);
        pizza.performClick();
        // The first tap on a row without a count starts LunchOrder with Save "0", an add; once the
        // row has a count, a tap first asks add or remove, and remove sends Save "1".
        Intent add = nextScreen(menu);
        assertEquals("0", add.getStringExtra("Save"));
        assertEquals("103", add.getStringExtra("ItemID"));
        // LunchOrder is built by hand for each intent, since under Robolectric starting it only
        // records the intent.
        start(LunchOrder.class, add);
        addOrRemove(pizza, DialogInterface.BUTTON_POSITIVE);
        start(LunchOrder.class, nextScreen(menu));
        addOrRemove(pizza, DialogInterface.BUTTON_NEGATIVE);
        Intent remove = nextScreen(menu);
        assertEquals("1", remove.getStringExtra("Save"));
        start(LunchOrder.class, remove);

        // The up button leads back to the month screen, which reloads with the saved order.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        StudentLunch month = follow(menu);
        waitForMonth(month);
        // 3.25 from the order already in the data plus 3.00 for the one pizza left after add, add
        // and remove.
        assertEquals("6.25", text(month, R.id.amount));
        nextMonth(month);
        assertTrue(red(cell(month, wednesday)));
        assertEquals("Cheese Pizza 3.00 1", rows(openDay(month, wednesday)).get(1));
    }

    @Test
    public void lunchMethodOneSavesTheDaysPicksOnLeavingTheDay() throws Exception {
        signInAsSmith();
        LocalDate wednesday = monday.plusWeeks(1).plusDays(2);
        StudentLunch lunch = openLunch();
        nextMonth(lunch);
        LunchMenu menu = openDay(lunch, wednesday);
        // Under the default method a tap only picks an item: row 1 is the selected student's pizza
        // and row 7 the other student's milk, both saved when the day is left.
        item(menu, 1).performClick();
        item(menu, 7).performClick();
        shadowOf(menu).clickMenuItem(android.R.id.home);
        // Leaving the day starts LunchMethodOne to save the picks, and that screen starts the
        // month, so the month is two screens on.
        StudentLunch month = follow(follow(menu));
        waitForMonth(month);
        // 3.25 from the data plus 3.00 and 0.60 picked; removing the pizza below brings it to
        // 3.85.
        assertEquals("6.85", text(month, R.id.amount));
        nextMonth(month);
        assertTrue(red(cell(month, wednesday)));

        menu = openDay(month, wednesday);
        assertEquals(List.of("Emma", "Cheese Pizza 3.00 1", "Garden Salad 2.50 0", "Milk 0.60 0",
                "Liam", "Cheese Pizza 3.00 0", "Garden Salad 2.50 0", "Milk 0.60 1"), rows(menu));
        addOrRemove(item(menu, 1), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(menu).clickMenuItem(android.R.id.home);
        month = follow(follow(menu));
        waitForMonth(month);
        assertEquals("3.85", text(month, R.id.amount));
    }

    @Test
    public void payNowOpensThePaymentPageForTheFamilyAndAmountDue() throws Exception {
        signInAsSmith();
        StudentLunch lunch = openLunch();
        lunch.findViewById(R.id.paynow).performClick();
        LunchPayment payment = follow(lunch);
        String page = loadedUrl(payment);
        // The checkout URL carries the district, the family and the amount due, here only the 3.25
        // order from the data.
        assertEquals("https://demo.client.schoolportal.example/LunchPayment/Checkout.cfm?DistrictCode=demo&FamilyID=1001&Amount=3.25", page);
        try (Scanner body = new Scanner(new URL(page).openStream(), "UTF-8")) {
            // Delimiting on the start of input makes next() return the whole body in one token.
            assertTrue(body.useDelimiter("\\A").next().contains("FamilyID=1001"));
        }
    }

    @Test
    public void theOrderReportLoadsWithTheParametersAndHashTheAppBuilds() throws Exception {
        signInAsSmith();
        StudentLunch lunch = openLunch();
        lunch.findViewById(R.id.lunchordered).performClick();
        LunchOrderReport report = follow(lunch);
        // Date1 and Date2 are empty, UserID is the signed-in person and FamilyID the family; the
        // trailing & is part of what gets hashed.
        String query = "Prompt0=demo&Date1=&Date2=&UserID=501&RequestTimeout=600&SchoolCode=RES&FamilyID=1001&";
        // MD5 over path, query, a fixed key and today's UTC date, so the hash changes daily;
        // BigInteger drops leading zero digits, so a digest starting with byte 0x0f gives 31 hex
        // digits, and the format pads it back to 32 with zeros.
        String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                ("/SchoolPortal/Reports/Lunch/WebLunchOrderDetails-Home.cfm" + query + "REPORT_HASH_SECRET"
                        + LocalDate.now(ZoneOffset.UTC)).getBytes())).toString(16);
        assertEquals("https://demo.client.schoolportal.example/SchoolPortal/Reports/Lunch/WebLunchOrderDetails-Home.cfm?"
                + query + "reporthash=" + String.format("%32s", hash).replace(' ', '0'), loadedUrl(report));
    }

    @Test
    public void payNowFollowsTheConfigurationTheAmountDueAndTheLogin() throws Exception {
        signInAsSmith();
        // Turns the pay button off in the configuration table while all orders are also paid, so
        // both the amount and the button can be checked.
        server.row("lunchConfiguration", "ConfigurationName", "AndroidPayNowEnable").put("Value", "no");
        payAll();
        StudentLunch lunch = openLunch();
        assertEquals("0.00", text(lunch, R.id.amount));
        assertFalse(lunch.findViewById(R.id.paynow).isEnabled());
        // Hidden, not just disabled.
        assertEquals(View.INVISIBLE, lunch.findViewById(R.id.paynow).getVisibility());
        nextMonth(lunch); // each month's load keeps to the configuration
        assertEquals(View.INVISIBLE, lunch.findViewById(R.id.paynow).getVisibility());

        // A second user signs in; for this login the amount itself is hidden as well.
        home = AppDriver.openHome("esmith", "plum789");
        lunch = openLunch();
        assertEquals(View.INVISIBLE, lunch.findViewById(R.id.amount).getVisibility());
        assertEquals(View.INVISIBLE, lunch.findViewById(R.id.paynow).getVisibility());
        nextMonth(lunch);
        assertEquals(View.INVISIBLE, lunch.findViewById(R.id.paynow).getVisibility());
    }

    @Test
    public void errorRepliesAreShown() throws Exception {
        signInAsSmith();
        // Removes the table's first row, which this test relies on being the school's settings.
        server.table("lunchOrdering").remove(0);
        lunchScreen();
        assertEquals("Lunch ordering is not set up for this school", message(nextDialog(null)));

        signInAsSmith();
        StudentLunch lunch = openLunch();
        payAll();
        // With all orders paid, the payment screen answers that nothing is due.
        lunch.findViewById(R.id.paynow).performClick();
        follow(lunch);
        AlertDialog nothingDue = nextDialog(null);
        assertEquals("There are no unpaid lunch orders", message(nothingDue));

        riverside().put("LunchMethod", "0");
        nextMonth(lunch);
        LunchMenu menu = openDay(lunch, monday.plusWeeks(1));
        // Ordering is switched off after the day has loaded, so only the save that follows sees
        // it.
        riverside().put("OrderEnabled", "0");
        item(menu, 1).performClick();
        start(LunchOrder.class, nextScreen(menu));
        // LunchOrder has finished by the time the reply comes, so it tells the refusal in a toast.
        waitFor(() -> ("Lunch ordering is closed for " + DAY.format(monday.plusWeeks(1))).equals(ShadowToast.getTextOfLatestToast()));
        // The next save gets a cut-off reply and reports a network error.
        server.replyRaw("OnlineOrdering", "SaveWebLunchOrderMethodOne", CUT_OFF_ERROR);
        item(menu, 2).performClick();
        start(LunchOrder.class, nextScreen(menu));
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * An error reply cut off inside a string, so it is not valid JSON; tests use it to make a
     * call's reply unreadable.
     */
    private static final String CUT_OFF_ERROR = "{\"Error\":\"true\",\"Error Message\":\"Lunch ordering is clo";

    /**
     * LunchMethodOne as LunchMenu starts it on leaving the day for the next, with the day's first item
     * picked (Robolectric hands the started screen LunchMenu's own pick list, which LunchMenu then
     * clears); the toast it shows once it has finished.
     */
    private static String saveAndLeave(LunchMenu menu, LocalDate date) {
        item(menu, 1).performClick();
        ArrayList<StudentLunchOrder> picks = new ArrayList<>(List.of((StudentLunchOrder)
                ((ListView) menu.findViewById(R.id.listView1)).getAdapter().getItem(1)));
        // The toast count taken before the start lets the wait tell a new toast from an earlier
        // one with the same text.
        int shown = ShadowToast.shownToastCount();
        start(LunchMethodOne.class, new Intent().putExtra("selectedObj", picks).putExtra("selectedDate", DAY.format(date))
                .putExtra("Back", "Next"));
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void lunchMethodOneSavesEveryPickOfADayWithMoreThanSevenItems() throws Exception {
        signInAsSmith();
        // Two more Wednesday items give each student five: the header at 0, the selected student's
        // items at 1 to 5, the other header at 6 and the other student's items from 7.
        for (String[] item : new String[][] {{"120", "Apple Slices", "0.75"}, {"121", "Orange Juice", "0.90"}}) {
            server.table("lunchMenus").put(new JSONObject().put("DistrictCode", "demo").put("SchoolCode", "RES")
                    .put("Weekday", "Wednesday").put("ItemID", item[0]).put("ItemNumber", item[0]).put("ItemName", item[1])
                    .put("FullPrice", item[2]).put("ReducedPrice", "0.40"));
        }
        LocalDate wednesday = monday.plusWeeks(1).plusDays(2);
        StudentLunch lunch = openLunch();
        nextMonth(lunch);
        LunchMenu menu = openDay(lunch, wednesday);
        for (int position : new int[] {1, 2, 3, 4, 5, 7, 8, 9}) { // Emma's five items, three of Liam's
            item(menu, position).performClick();
        }
        shadowOf(menu).clickMenuItem(android.R.id.home);
        waitForMonth(follow(follow(menu)));
        // Each pick becomes its own order row with a count of 1 on that date.
        assertEquals(8, server.rows("lunchOrders", "Date", DAY.format(wednesday), "Count", "1").size());
    }

    @Test
    public void lunchMethodOneTellsASaveThatFailsAfterItHasFinished() throws Exception {
        signInAsSmith();
        LocalDate wednesday = monday.plusWeeks(1).plusDays(2);
        StudentLunch lunch = openLunch();
        nextMonth(lunch);
        LunchMenu menu = openDay(lunch, wednesday);
        riverside().put("OrderEnabled", "0");
        // Three saves in a row: refused, then a cut-off reply, then an empty one; both unreadable
        // replies end in the same network error toast.
        assertEquals("Lunch ordering is closed for " + DAY.format(wednesday), saveAndLeave(menu, wednesday));
        server.replyRaw("OnlineOrdering", "saveordersinprecheckout", CUT_OFF_ERROR);
        assertEquals("Network Error", saveAndLeave(menu, wednesday));
        server.replyRaw("OnlineOrdering", "saveordersinprecheckout", ""); // nothing came back
        assertEquals("Network Error", saveAndLeave(menu, wednesday));
    }

    @Test
    public void unreadableMonthRepliesAreShownOrLeaveTheMonthEmpty() throws Exception {
        signInAsSmith();
        // Empty summary lists: the month still loads, with 0.00 due.
        server.replyRaw("StudentData", "GetStudentLunchOrderSummary", "{\"Success\":\"true\",\"Data1\":[],\"Data2\":[]}");
        StudentLunch lunch = AppDriver.open(StudentLunch.class, null);
        settle();
        assertEquals("0.00", text(lunch, R.id.amount));

        // With both replies cut off inside a record, the amount still reads 0.00 and no dialog is
        // checked for.
        server.replyRaw("StudentData", "GetStudentLunchOrderSummary", "{\"Success\":\"true\",\"Data1\":[{\"Date\"");
        server.replyRaw("OnlineOrdering", "checkConfiguration", "{\"Success\":\"true\",\"Data1\":[{\"Value\"");
        lunch = AppDriver.open(StudentLunch.class, null);
        settle();
        assertEquals("0.00", text(lunch, R.id.amount));

        // A cut-off reply from either the summary or the configuration call is shown in a Network
        // Error dialog.
        server.replyRaw("StudentData", "GetStudentLunchOrderSummary", CUT_OFF_ERROR);
        AppDriver.open(StudentLunch.class, null);
        AlertDialog month = nextDialog(null);
        assertEquals("Network Error", message(month));
        server.replyRaw("StudentData", "GetStudentLunchOrderSummary", "{\"Success\":\"true\"}");
        server.replyRaw("OnlineOrdering", "checkConfiguration", CUT_OFF_ERROR);
        AppDriver.open(StudentLunch.class, null);
        // Each dialog is looked up after the previous one, so each failure is shown on its own.
        assertEquals("Network Error", message(nextDialog(month)));
    }

    @Test
    public void aTimedOutSessionShowsItsMessageWithoutTheLoadingSpinner() throws Exception {
        signInAsSmith();
        new MyApp().setDcode(null);
        AppDriver.open(StudentLunch.class, null);
        // The time-out is checked both for the month's loading dialog and for a day screen's
        // progress dialog.
        AlertDialog timeout = StudentTest.timedOut(FamilyTest.loading(), null);
        StudentTest.timedOut(day(monday.plusWeeks(1)).pgdialog, timeout);
    }

    /** LunchMenu for a day of the ordering window, as StudentLunch opens it. */
    private LunchMenu day(LocalDate date) {
        // The window extras match the window signInAsSmith sets on the server; the event list is
        // empty, as for a day without orders.
        return AppDriver.open(LunchMenu.class, new Intent().putExtra("selectedObj", new ArrayList<LunchEvents>())
                .putExtra("selectedDate", DAY.format(date)).putExtra("StartDate", DAY.format(monday.plusWeeks(1)))
                .putExtra("EndDate", DAY.format(monday.plusWeeks(2).plusDays(4))).putExtra("CurrentDate", DAY.format(date)));
    }

    @Test
    public void aDayWhoseReplyFailsOrHoldsOneRecordStillOpensAndMoves() throws Exception {
        signInAsSmith();
        LocalDate wednesday = monday.plusWeeks(1).plusDays(2);
        server.replyRaw("StudentData", "GetStudentLunchOrder", CUT_OFF_ERROR);
        LunchMenu menu = day(wednesday);
        AlertDialog failed = nextDialog(null);
        assertEquals("Network Error", message(failed));
        menu.findViewById(R.id.next).performClick(); // no day after it is known yet: the day is asked for again
        assertEquals("Network Error", message(nextDialog(failed)));

        // Cut off inside the first record, then a reply with no list at all: both leave the day
        // with no rows.
        server.replyRaw("StudentData", "GetStudentLunchOrder", "{\"Success\":\"true\",\"Data1\":[{\"StudentID\"");
        menu = day(wednesday);
        settle();
        assertEquals(0, ((ListView) menu.findViewById(R.id.listView1)).getAdapter().getCount());
        server.replyRaw("StudentData", "GetStudentLunchOrder", "{\"Success\":\"true\"}");
        menu = day(wednesday);
        settle();
        assertEquals(0, ((ListView) menu.findViewById(R.id.listView1)).getAdapter().getCount());

        // A single well-formed record, built as JSON so it parses, for the selected student on the
        // Wednesday.
        server.replyRaw("StudentData", "GetStudentLunchOrder", new JSONObject().put("Success", "true").put("Data1",
                new org.json.JSONArray().put(new JSONObject().put("StudentID", "601").put("Grade", "4")
                        .put("Date", DAY.format(wednesday) + "T00:00:00").put("TodayDate", DAY.format(LocalDate.now()))
                        .put("LunchMenu", "Cheese Pizza").put("LunchID", "103").put("LunchOrderCount", "0").put("Paid", "false")
                        .put("ItemNumber", "3").put("LunchID1", "null").put("Price", "3.00").put("FullPrice", "3.00")
                        .put("ReducedPrice", "0.40").put("LunchMethod", "1").put("LunchOrdering", "1"))).toString());
        menu = day(wednesday);
        waitForDay(menu, wednesday);
        assertEquals(List.of("Emma", "Cheese Pizza 3.00 0"), rows(menu));
        assertFalse(menu.findViewById(R.id.next).isEnabled()); // the only record is the last lunch day
        // Clicking the disabled button anyway leaves the same rows.
        menu.findViewById(R.id.next).performClick();
        settle();
        assertEquals(List.of("Emma", "Cheese Pizza 3.00 0"), rows(menu));
    }

    @Test
    public void unreadablePaymentRepliesAreShown() throws Exception {
        signInAsSmith();
        // A cut-off checkout reply is shown as a network error; a reply cut off inside the payment
        // record loads no page.
        server.replyRaw("OnlineOrdering", "checkoutlunchorders", CUT_OFF_ERROR);
        AppDriver.open(LunchPayment.class, new Intent().putExtra("TotalAmount", "3.25"));
        assertEquals("Network Error", message(nextDialog(null)));

        server.replyRaw("OnlineOrdering", "checkoutlunchorders", "{\"Success\":\"true\",\"Data1\":[{\"PaymentUrl\"");
        LunchPayment payment = AppDriver.open(LunchPayment.class, new Intent().putExtra("TotalAmount", "3.25"));
        settle();
        assertNull(shadowOf((WebView) payment.findViewById(R.id.webview2)).getLastLoadedUrl());
    }

    @Test
    public void aMenuRowWithoutAPriceIsDrawn() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // One record with a null field, drawn straight from the adapter outside any screen.
        ArrayList<StudentLunchOrder> items = new ArrayList<>(List.of(new StudentLunchOrder("601", "4", "2026-12-16",
                "2026-12-01", "Milk", "111", "0", "0", "11", "111", null, "0.60", "0.00", "1", "1")));
        View row = new com.lanvilio.homeapp.LunchMenuAdapter(RuntimeEnvironment.getApplication(), R.layout.lunchmenuadapter,
                items, "2026-12-16").getView(0, null, list);
        assertEquals("Milk", ((TextView) row.findViewById(R.id.lunchmenu)).getText().toString());
    }
}
