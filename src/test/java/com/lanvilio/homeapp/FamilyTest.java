/*
 * Robolectric tests that drive the family section from sign-in through FamilyMain, the profile and
 * details screens, accounting, billing and payment, against a stub school server. AppDriver
 * handles sign-in, opening screens and waiting, and the tests rewrite the server's tables or raw
 * replies between screens. Each test first calls atHome so the shared MyApp state (school, family,
 * permissions) is filled before any family screen opens. A test then changes that state or a reply
 * and reopens a screen to see the effect. The helpers read views, adapter rows and shown dialogs
 * from Robolectric's shadow records, which build up over a whole test.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.FamilyBillingMain;
import com.lanvilio.project.FamilyMember;
import com.lanvilio.stubserver.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * The one application object for the test; any state set through it stays for every screen
     * opened later in the same test.
     */
    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Signs jsmith in and opens Home, which sets his school and permissions (all on). */
    static Home atHome() {
        return AppDriver.openHome("jsmith", "apple123");
    }

    static void permission(String name, String value) {
        // Writes into the permission map Home filled, so only screens opened after this call see
        // the value; the tests reopen FamilyMain after each change for this reason.
        app().getParentsWebPermissions().put(name, value);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks that a click led to the expected screen before building it; setup() then runs
        // create, start and resume, so the returned screen is already showing.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        // Assumes the id names a TextView on this screen; findViewById returns null for an absent
        // id, so a wrong id ends in a NullPointerException rather than a clear assertion.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the view with the given id in the list's row at the given position. */
    static String cell(ListView list, int position, int id) {
        // Asks the adapter for a new row view with no recycled view, so the text comes from the
        // adapter's data now rather than from whatever row is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static int rows(ListView list) {
        // Gives -1 while no adapter is set, so waiting for 0 rows tells an empty loaded list apart
        // from a list that has not loaded yet.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Whether a dialog with this message has been shown. */
    static boolean shown(String message) {
        return shownCount(message) > 0;
    }

    /** How many dialogs with this message have been shown. */
    static int shownCount(String message) {
        int count = 0;
        // ShadowDialog keeps every dialog shown in the test, dismissed ones too, so this count
        // never goes down; callers compare it before and after an action.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is left out here to count only the
            // message dialogs.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && message.equals(message((AlertDialog) d))) {
                count++;
            }
        }
        return count;
    }

    /** Replies a failing server can send: a cut-off error, a cut-off success and a success without Data1. */
    static final String CUT_ERROR = "{\"Success\":\"false\",\"Error Message\":\"Fam";
    /**
     * In the tests below, CUT_ERROR is expected to end in a Network Error dialog, while
     * CUT_SUCCESS and NO_DATA are expected to end in an empty list.
     */
    static final String CUT_SUCCESS = "{\"Success\":\"true\",\"Data1\":[{\"Name\"";
    static final String NO_DATA = "{\"Success\":\"true\"}";

    /** The progress dialog shown last. */
    static Dialog loading() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest dialog and has no lower bound: if no progress dialog has been
        // shown, the index drops below zero and get throws, so call this only after a screen has
        // shown its spinner.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof ProgressDialog) {
                return shown.get(i);
            }
        }
    }

    /** Holds the background tasks started after it (they run one after another) until released. */
    static CountDownLatch holdTasks() {
        CountDownLatch release = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    // The 15-second limit means a latch that is never released frees the queue
                    // after that time.
                    release.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        // The caller counts this latch down to let the tasks queued behind the blocking task run.
        return release;
    }

    @Test
    public void familyMainListsTheSectionsAndOpensEach() {
        Home home = atHome();
        // Row 3 on Home is the way into the family section.
        home.findViewById(R.id.tableRow3).performClick();
        FamilyMain main = start(FamilyMain.class, nextScreen(home));
        assertEquals("Family Profile", text(main, R.id.button1));
        assertEquals("Accounting", text(main, R.id.button2));
        assertEquals("Accounting has moved to the PayCenter area", text(main, R.id.desc2));
        assertEquals("Service Hours", text(main, R.id.button3));
        // The screen's accounting field is filled by a background request; the rows behave
        // differently once it reads On, so the clicks below wait for it.
        waitFor(() -> "On".equals(main.accounting));

        main.findViewById(R.id.tableRow1).performClick();
        assertEquals(FamilyProfile.class.getName(), nextScreen(main).getComponent().getClassName());
        // With accounting on, row 2 leads to the PayCenter (FactsAccounting); the options menu
        // item below goes there too.
        main.findViewById(R.id.tableRow2).performClick();
        assertEquals(FactsAccounting.class.getName(), nextScreen(main).getComponent().getClassName());
        main.findViewById(R.id.tableRow3).performClick();
        assertEquals(FamilyServiceHours.class.getName(), nextScreen(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.facts);
        assertEquals(FactsAccounting.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void familyMainRowsFollowThePermissions() {
        atHome();
        permission("pw_facts_accounting", "-1"); // absent, as Home stores it
        // With the setting absent, the moved-to-PayCenter note and the menu item are hidden, and
        // row 2 goes to FamilyAccounting.
        FamilyMain main = AppDriver.open(FamilyMain.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.desc2).getVisibility());
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.facts).isVisible()); // no PayCenter menu item
        main.findViewById(R.id.tableRow2).performClick();
        assertEquals(FamilyAccounting.class.getName(), nextScreen(main).getComponent().getClassName());

        // Turning billing off drops the accounting row, so Service Hours moves up into row 2's
        // button and row 3 is hidden.
        permission("pw_rec_billing", "0");
        main = AppDriver.open(FamilyMain.class, null);
        assertEquals("Service Hours", text(main, R.id.button2));
        assertEquals(View.GONE, main.findViewById(R.id.tableRow3).getVisibility());

        // With service hours off as well, row 2 has nothing left to show and is hidden.
        permission("pw_rec_dash_parSrvHrs", "0");
        main = AppDriver.open(FamilyMain.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.tableRow2).getVisibility());

        // With no permission map at all, FamilyMain shows the retry message instead.
        app().setParentsWebPermissions(null);
        AppDriver.open(FamilyMain.class, null);
        assertEquals("Please try Later.", message(nextDialog(null)));
    }

    @Test
    public void profileListsTheMembersAndAMemberShowsTheirDetails() {
        atHome();
        FamilyMain main = AppDriver.open(FamilyMain.class, null);
        main.findViewById(R.id.tableRow1).performClick();
        FamilyProfile profile = start(FamilyProfile.class, nextScreen(main));
        // Opening the profile shows this purchase prompt, which the test reads before it looks at
        // the list.
        assertEquals("Please purchase LanviLio Home app from Login View", message(nextDialog(null)));
        ListView list = profile.findViewById(R.id.listView1);
        // The stub family has four members: the first is listed as Parent and the last as Child.
        waitFor(() -> rows(list) == 4);
        assertEquals("John Smith", cell(list, 0, R.id.name));
        assertEquals("Parent", cell(list, 0, R.id.type));
        assertEquals("Liam Smith", cell(list, 3, R.id.name));
        assertEquals("Child", cell(list, 3, R.id.type));

        // Clicks a row view built apart from the list, so the test needs the adapter to attach the
        // click handling to each row it builds.
        list.getAdapter().getView(0, null, list).performClick();
        FamilyDetails details = start(FamilyDetails.class, nextScreen(profile));
        assertEquals("John Smith", text(details, R.id.name));
        assertEquals("555-0101", text(details, R.id.HomePhone));
        assertEquals("555-0102", text(details, R.id.CellPhone));
        assertEquals("555-0103", text(details, R.id.WorkPhone));
        assertEquals("john.smith@example.com", text(details, R.id.EmailID));
        assertEquals("12 Oak Street, Riverside", text(details, R.id.AddressText));
        ImageView photo = details.findViewById(R.id.img);
        AppDriver.settle(); // the layout shows a placeholder until the photo has come
        assertEquals(16, photo.getDrawable().getIntrinsicWidth());

        // Row4 mails the member, Row5 opens directions to the address, and Row2 dials the cell
        // number.
        details.findViewById(R.id.Row4).performClick();
        Intent mail = nextScreen(details);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:john.smith@example.com", mail.getDataString());
        details.findViewById(R.id.Row5).performClick();
        assertEquals("http://maps.google.com/maps?daddr=12 Oak Street, Riverside", nextScreen(details).getDataString());
        // The permission is granted before the tap because ACTION_CALL needs CALL_PHONE at
        // runtime.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.Row2).performClick();
        Intent call = nextScreen(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0102", call.getDataString());

        list.getAdapter().getView(3, null, list).performClick(); // Liam has no photo
        ImageView camera = start(FamilyDetails.class, nextScreen(profile)).findViewById(R.id.img);
        AppDriver.settle();
        // A member with no photo gets the camera drawable in place of a picture.
        assertEquals(R.drawable.camera, shadowOf(camera.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void accountingShowsTheBalancesAndPaysTheChosenAmounts() throws Exception {
        Home home = atHome();
        home.findViewById(R.id.tableRow3).performClick();
        FamilyMain main = start(FamilyMain.class, nextScreen(home));
        main.findViewById(R.id.tableRow2).performClick();
        FactsAccounting payCenter = start(FactsAccounting.class, nextScreen(main));
        payCenter.findViewById(R.id.tableRow3).performClick();
        FamilyAccounting accounting = start(FamilyAccounting.class, nextScreen(payCenter));
        ListView list = accounting.findViewById(R.id.flist);
        // Six rows: the accounts, then a Total row whose amount is their sum and whose school year
        // is hidden.
        waitFor(() -> rows(list) == 6);
        assertEquals("Tuition", cell(list, 0, R.id.event));
        assertEquals("2025-2026", cell(list, 0, R.id.fyear));
        assertEquals("100.00", cell(list, 0, R.id.amount));
        assertEquals("750.00", cell(list, 1, R.id.amount));
        assertEquals("Activity Fees", cell(list, 2, R.id.event));
        assertEquals("65.50", cell(list, 2, R.id.amount));
        assertEquals("Total", cell(list, 5, R.id.event));
        assertEquals("1090.50", cell(list, 5, R.id.amount));
        assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.fyear).getVisibility());
        View pay = accounting.findViewById(R.id.pay);
        // The Pay button shows only after the configuration and balance replies; the next test
        // covers when it stays hidden.
        waitFor(() -> pay.getVisibility() == View.VISIBLE);

        pay.performClick();
        FamilyBilling billing = start(FamilyBilling.class, nextScreen(accounting));
        // Billing builds its rows in code with numeric ids; the amount fields run from 800 to 805
        // in the same row order as the accounting list, so 805 existing means every row is built.
        waitFor(() -> billing.findViewById(805) != null);
        View payNow = billing.findViewById(R.id.pay);
        // Pay Now starts disabled, before any amount has been entered.
        assertFalse(payNow.isEnabled());
        assertFalse(billing.findViewById(803).isEnabled()); // Bus Fees is blocked
        assertEquals(View.INVISIBLE, billing.findViewById(804).getVisibility()); // Donations cannot be paid here
        assertFalse(billing.findViewById(805).isEnabled()); // the Total row
        // The first account's school year lies wholly inside its row.
        View row = billing.findViewById(100), year = billing.findViewById(400);
        waitFor(() -> row.getHeight() > 0);
        // The year label's bottom, moved by its parent's top inside the row, must not pass the
        // row's own height.
        assertTrue(((View) year.getParent()).getTop() + year.getBottom() <= row.getHeight());
        amount(billing, 800, "100");
        amount(billing, 802, "5");
        // Moving focus off the last field makes the screen format it and redo the total: 100.00 +
        // 5.00 = 105.00.
        billing.findViewById(R.id.tableLayout2).requestFocus();
        assertEquals("100.00", text(billing, 800));
        assertEquals("5.00", text(billing, 802));
        assertEquals("105.00", text(billing, R.id.totalvalue));
        assertTrue(payNow.isEnabled());

        payNow.performClick();
        Intent toPay = nextScreen(billing);
        assertEquals("105.00", toPay.getStringExtra("TotalAmount"));
        FamilyPayment payment = start(FamilyPayment.class, toPay);
        WebView web = payment.findViewById(R.id.webview2);
        // The payment page loads only after a background request, so the URL may still be null at
        // first.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("demo.client.lanvilio.com", page.getHost());
        assertEquals("/payments/BalancePayment.aspx", page.getPath());
        assertEquals("1001", page.getQueryParameter("FamilyID"));
        assertEquals("105.00", page.getQueryParameter("TotalAmount"));
        // One entry for each account given an amount here: AccountingSystemID 1 with fiscal year
        // 2026 and 100.00, then AccountingSystemID 2 with 5.00.
        JSONArray sent = new JSONArray(page.getQueryParameter("AccountDetails"));
        assertEquals(2, sent.length());
        assertEquals("1", sent.getJSONObject(0).getString("AccountingSystemID"));
        assertEquals("2026", sent.getJSONObject(0).getString("FiscalYearID"));
        assertEquals("100.00", sent.getJSONObject(0).getString("Amount"));
        assertEquals("2", sent.getJSONObject(1).getString("AccountingSystemID"));
        assertEquals("5.00", sent.getJSONObject(1).getString("Amount"));
    }

    /** Types an amount into a row's field as the user does: focus it, type, and leave it for the next. */
    private static void amount(Activity billing, int field, String value) {
        View view = billing.findViewById(field);
        // Focusing the field first makes a later focus move count as leaving it, which is when the
        // value is formatted (100 becomes 100.00).
        view.requestFocus();
        ((TextView) view).setText(value);
    }

    @Test
    public void payIsOfferedOnlyWhenConfiguredAndAnUnblockedAccountTakesPayment() throws Exception {
        atHome();
        SchoolServer server = AppDriver.server();
        // row finds the stub's configuration row by matching columns and changes it in place;
        // screens opened afterwards read the new value.
        server.row("lunchConfiguration", "DistrictCode", "demo", "ConfigurationName", "AndroidPayNowEnable").put("Value", "no");
        assertEquals(View.INVISIBLE, payButtonOnceConfigured());

        server.row("lunchConfiguration", "DistrictCode", "demo", "ConfigurationName", "AndroidPayNowEnable").put("Value", "yes");
        // Blocking every account of family 1001 that was unblocked hides Pay even though the
        // configuration allows it.
        for (JSONObject account : server.rows("familyAccounts", "FamilyID", "1001", "Block", "0")) {
            account.put("Block", "1");
        }
        assertEquals(View.INVISIBLE, payButtonOnceConfigured());

        // Unblocked accounts that all refuse payment still leave Pay hidden.
        for (JSONObject account : server.rows("familyAccounts", "FamilyID", "1001")) {
            account.put("Block", "0").put("PaymentAvailable", "false");
        }
        assertEquals(View.INVISIBLE, payButtonOnceConfigured());

        // One account that takes payment is enough to show it.
        server.row("familyAccounts", "FamilyID", "1001", "AccountingSystemID", "2").put("PaymentAvailable", "true");
        assertEquals(View.VISIBLE, payButtonOnceConfigured());
    }

    /** Opens FamilyAccounting and gives its Pay button's visibility once the configuration is read. */
    private static int payButtonOnceConfigured() {
        FamilyAccounting accounting = AppDriver.open(FamilyAccounting.class, null);
        // The newest dialog is the spinner this open showed; once it closes, the configuration
        // reply has been applied, so the visibility read next is final.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return accounting.findViewById(R.id.pay).getVisibility();
    }

    @Test
    public void anUnknownFamilyGetsTheServersMessage() {
        atHome();
        // A family id the stub server does not know; the server's own message is shown and the
        // list never gets an adapter.
        app().setSelectedFamilyID("9999");
        FamilyProfile profile = AppDriver.open(FamilyProfile.class, null);
        waitFor(() -> shown("Family not found"));
        assertNull(((ListView) profile.findViewById(R.id.listView1)).getAdapter());
    }

    @Test
    public void familyMainShowsAnUnreadableBalanceReplyAsANetworkError() {
        atHome();
        // A cut-off balance reply ends in the Network Error dialog.
        AppDriver.server().replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_ERROR);
        AppDriver.open(FamilyMain.class, null);
        waitFor(() -> shown("Network Error"));

        // A cut-off success reply sets no accounting value at all.
        AppDriver.server().replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_SUCCESS);
        FamilyMain main = AppDriver.open(FamilyMain.class, null);
        AppDriver.settle();
        assertNull(main.accounting);
    }

    @Test
    public void profileShowsUnreadableRepliesAsANetworkErrorOrNoMembers() {
        atHome();
        SchoolServer server = AppDriver.server();
        server.replyRaw("FamilyData", "getfamilyprofile", CUT_ERROR);
        AppDriver.open(FamilyProfile.class, null);
        waitFor(() -> shown("Network Error"));
        // A cut-off success and a success without Data1 both end in an empty list, not an error.
        for (String body : new String[] {CUT_SUCCESS, NO_DATA}) {
            server.replyRaw("FamilyData", "getfamilyprofile", body);
            ListView list = AppDriver.open(FamilyProfile.class, null).findViewById(R.id.listView1);
            waitFor(() -> rows(list) == 0);
        }
        // Lets the last screen's tasks finish before the login data is changed.
        AppDriver.settle();

        // Without a login type the screen closes and starts nothing.
        app().setData(MyApp.getFirstname(), null, app().getPersonID(), null, app().getDistrictwide(),
                app().getFamilyID(), null, app().getSchoolCode(), app().getSchoolName(), MyApp.getConfigSchoolIDs());
        // The screen finishes during creation, and its message comes after that, hence the settle
        // before the latest alert is read.
        FamilyProfile refused = AppDriver.open(FamilyProfile.class, null);
        assertTrue(refused.isFinishing());
        AppDriver.settle();
        assertEquals("Not allowed to view", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void detailsWithoutAPhotoOrAMailAppStayOpen() {
        atHome();
        // A member passed straight in the Intent, so the details screen needs no server data.
        Intent liam = new Intent().putExtra("selectedObj",
                new FamilyMember("Liam Smith", "Child", "555-0101", "", "", null, "12 Oak Street, Riverside", "liam@example.com"));
        FamilyDetails details = AppDriver.open(FamilyDetails.class, liam);
        AppDriver.settle();
        ImageView camera = details.findViewById(R.id.img);
        assertEquals(R.drawable.camera, shadowOf(camera.getDrawable()).getCreatedFromResId());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes mailto:
        details.findViewById(R.id.Row4).performClick();
        // Without a mail app the screen shows a toast and stays open.
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
    }

    @Test
    public void accountingShowsUnreadableRepliesAsNetworkErrorsOrNoRows() {
        atHome();
        SchoolServer server = AppDriver.server();
        server.replyRaw("OnlineOrdering", "checkConfiguration", CUT_ERROR);
        server.replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_ERROR);
        AppDriver.open(FamilyAccounting.class, null);
        // The configuration and balance requests fail one by one, so each shows its own Network
        // Error.
        waitFor(() -> shownCount("Network Error") == 2);

        server.replyRaw("OnlineOrdering", "checkConfiguration", CUT_SUCCESS);
        for (String body : new String[] {CUT_SUCCESS, NO_DATA}) {
            server.replyRaw("FamilyData", "GetFamilyAccountingBalance", body);
            FamilyAccounting accounting = AppDriver.open(FamilyAccounting.class, null);
            ListView list = accounting.findViewById(R.id.flist);
            // Waits for the spinner this open showed to close as well as for the empty list, so
            // the Pay button's visibility is final when read.
            Dialog loading = loading();
            waitFor(() -> rows(list) == 0 && !loading.isShowing());
            assertEquals(View.INVISIBLE, accounting.findViewById(R.id.pay).getVisibility());
        }
    }

    @Test
    public void billingReadsTheAmountsAsTypedAndKeepsToTheRowsItBuilt() throws Exception {
        atHome();
        FamilyBilling billing = AppDriver.open(FamilyBilling.class, null);
        waitFor(() -> billing.findViewById(805) != null);
        amount(billing, 800, "100");
        amount(billing, 802, "."); // a lone decimal point counts as nothing
        billing.findViewById(R.id.tableLayout2).requestFocus();
        // The lone point is written back as 0.00 and adds nothing, so the total stays 100.00.
        assertEquals("0.00", text(billing, 802));
        assertEquals("100.00", text(billing, R.id.totalvalue));
        Editable typed = ((EditText) billing.findViewById(800)).getText();
        typed.replace(0, typed.length(), "150"); // typed over the amount as written back
        // The replaced text reads back as typed.
        assertEquals("150", typed.toString());

        SchoolServer server = AppDriver.server();
        // Billing shows the Network Error for a cut-off reply, and builds nothing for a cut-off
        // success.
        server.replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_ERROR);
        AppDriver.open(FamilyBilling.class, null);
        waitFor(() -> shown("Network Error"));
        server.replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_SUCCESS);
        AppDriver.open(FamilyBilling.class, null);
        AppDriver.settle();

        // The second row lacks its Block, so only the first is built.
        JSONObject row = new JSONObject().put("accountingsystemname", "Tuition").put("accountingsystemid", "1")
                .put("fiscalyearname", "2025-2026").put("fiscalyearid", "2026").put("amount", "100.00")
                .put("Block", "0").put("paymentavailable", "true");
        // Copies the row through its JSON text, then gives the copy its own account id.
        JSONObject noBlock = new JSONObject(row.toString()).put("accountingsystemid", "2");
        noBlock.remove("Block");
        JSONArray data = new JSONArray().put(row).put(noBlock);
        server.replyRaw("FamilyData", "GetFamilyAccountingBalance", new JSONObject().put("Success", "true").put("Data1", data).toString());
        FamilyBilling partial = AppDriver.open(FamilyBilling.class, null);
        waitFor(() -> partial.findViewById(800) != null);
        AppDriver.settle();
        // No field 801 means the row without Block was skipped, not built with default values.
        assertNull(partial.findViewById(801));
        amount(partial, 800, "20");
        partial.findViewById(R.id.tableLayout2).requestFocus();
        // Only the built row counts: the total is 20.00.
        assertEquals("20.00", text(partial, R.id.totalvalue));

        // An empty selection with a zero total is enough to open the payment screen, which then
        // asks the server for payment details.
        Intent toPay = new Intent().putExtra("selectedObj", new ArrayList<FamilyBillingMain>())
                .putExtra("TotalAmount", "0.00").putExtra("PayAmount", new String[0]);
        server.replyRaw("OnlineOrdering", "GetDetailsForBalancePayment", CUT_ERROR);
        AppDriver.open(FamilyPayment.class, toPay);
        // Two Network Error dialogs in all: one from billing above and one from this payment
        // screen.
        waitFor(() -> shownCount("Network Error") == 2);
        server.replyRaw("OnlineOrdering", "GetDetailsForBalancePayment", CUT_SUCCESS);
        AppDriver.open(FamilyPayment.class, toPay);
        AppDriver.settle();
    }

    @Test
    public void aTimedOutSessionShowsItsMessageWithoutTheLoadingSpinner() {
        atHome();
        // With no district code, each screen below meets a timed-out session.
        app().setDcode(null);
        for (Class<? extends Activity> screen : Arrays.asList(FamilyAccounting.class, FamilyServiceHours.class,
                ServiceHourDetails.class, FactsPaymentActivity.class, FactsPrePayAccounts.class)) {
            // Counted before and after each open, since shown dialogs build up over the whole
            // loop.
            int before = shownCount("Session Timeout");
            AppDriver.open(screen, null);
            assertEquals(screen.getSimpleName(), before + 1, shownCount("Session Timeout"));
            // The newest spinner must be closed again once the timeout message shows.
            assertFalse(screen.getSimpleName(), loading().isShowing());
        }
    }
}
