/*
 * Tests the pay center. Home's tile opens the accounting screen, whose rows lead to prepaid
 * accounts, payment activity, accounting and a home page shown in a WebView. Shared helpers come
 * from FamilyTest (reaching Home, permissions, dialog lookups, held tasks) and from AppDriver
 * (stub server, started intents, waiting). Balance screens are checked row by row as term headers
 * and amounts, and each web page is checked by path and by family, user and school query
 * parameters. Other tests feed raw FactsData or FamilyData bodies and check the dialogs shown, the
 * empty lists and the closed progress dialogs.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.waitFor;
import static com.lanvilio.homeapp.FamilyTest.CUT_ERROR;
import static com.lanvilio.homeapp.FamilyTest.CUT_SUCCESS;
import static com.lanvilio.homeapp.FamilyTest.NO_DATA;
import static com.lanvilio.homeapp.FamilyTest.app;
import static com.lanvilio.homeapp.FamilyTest.atHome;
import static com.lanvilio.homeapp.FamilyTest.cell;
import static com.lanvilio.homeapp.FamilyTest.loading;
import static com.lanvilio.homeapp.FamilyTest.permission;
import static com.lanvilio.homeapp.FamilyTest.rows;
import static com.lanvilio.homeapp.FamilyTest.shown;
import static com.lanvilio.homeapp.FamilyTest.shownCount;
import static com.lanvilio.homeapp.FamilyTest.start;
import static com.lanvilio.homeapp.FamilyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanvilio.stubserver.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {

    /** From Home's PayCenter tile to FactsAccounting, once its balances are shown. */
    private static FactsAccounting payCenter() {
        Home home = atHome();
        home.findViewById(R.id.tableRowfcts).performClick();
        FactsAccounting payCenter = start(FactsAccounting.class, nextScreen(home));
        // Waits for the "Balance: $" prefix, so callers read the screen only after the balance
        // text has been set.
        waitFor(() -> text(payCenter, R.id.desc2).startsWith("Balance: $"));
        return payCenter;
    }

    /**
     * Clicks a row of the accounting screen and starts the intent it fired as the given screen
     * class.
     */
    private static <T extends Activity> T row(FactsAccounting payCenter, int row, Class<T> screen) {
        payCenter.findViewById(row).performClick();
        return start(screen, nextScreen(payCenter));
    }

    /** The outside page the screen's WebView loaded, once it has. */
    private static Uri page(Activity screen, int webView) {
        WebView web = screen.findViewById(webView);
        // The page is loaded only after the screen's request has answered, so the shadow WebView
        // is polled until it records a URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return Uri.parse(shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Compares only host, path and three query parameters; any other parameter on the page is not
     * checked. FamilyID 1001, UserID 501 and SchoolCode RES are the signed-in account's values in
     * these tests.
     */
    private static void assertPage(Uri page, String path) {
        assertEquals("demo.client.lanvilio.com", page.getHost());
        assertEquals(path, page.getPath());
        assertEquals("1001", page.getQueryParameter("FamilyID"));
        assertEquals("501", page.getQueryParameter("UserID"));
        assertEquals("RES", page.getQueryParameter("SchoolCode"));
    }

    @Test
    public void payCenterShowsTheDepositAccountsAndTheBalanceDue() {
        FactsAccounting payCenter = payCenter();
        assertEquals("Prepay Accounts", text(payCenter, R.id.button1));
        assertEquals("Payment Activity", text(payCenter, R.id.button2));
        assertEquals("Accounting", text(payCenter, R.id.button3));
        assertEquals("FACTS Home", text(payCenter, R.id.button4));
        // The deposit accounts are compared as sets, so their order in the comma-separated text
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Lunch Account", "Before Care")),
                new HashSet<>(Arrays.asList(text(payCenter, R.id.desc1).split(", "))));
        // payment plans and incidental expenses of both terms: 0 + 15 + 250 + 30 + 25
        assertEquals("Balance: $320.00", text(payCenter, R.id.desc2));

        // The fourth row opens the home page, which must load the Home.aspx path of the pay
        // center.
        assertPage(page(row(payCenter, R.id.tableRow4, FactsHome.class), R.id.webview), "/paycenter/Home.aspx");
    }

    @Test
    public void prepayAccountsShowTheDepositBalancesByTermAndAddFunds() {
        FactsPrePayAccounts prepay = row(payCenter(), R.id.tableRow1, FactsPrePayAccounts.class);
        ListView list = prepay.findViewById(R.id.flist);
        // Six rows: two term headers and four deposit accounts, laid out as in expected below.
        waitFor(() -> rows(list) == 6);
        // Each entry is {label, amount, student}: a null amount marks a term header, and a null
        // student marks an account that shows no student.
        String[][] expected = {
                {"2025-2026", null}, {"Lunch Account", "12.50", "Emma Smith"},
                {"2026-2027", null}, {"Lunch Account", "20.00", "Emma Smith"}, {"Lunch Account", "8.75", "Liam Smith"},
                {"Before Care", "40.00", null}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], cell(list, i, R.id.event));
            if (expected[i][1] == null) {
                // Header rows hide their amount and are disabled, so they can't be tapped.
                assertEquals("term header " + i, View.INVISIBLE, row.findViewById(R.id.amount).getVisibility());
                assertTrue(!row.isEnabled());
            } else {
                assertEquals(expected[i][1], cell(list, i, R.id.amount));
                if (expected[i][2] == null) {
                    // An account without a student has its student view GONE rather than left
                    // blank.
                    assertEquals(View.GONE, row.findViewById(R.id.std).getVisibility());
                } else {
                    assertEquals(expected[i][2], cell(list, i, R.id.std));
                }
            }
        }

        prepay.findViewById(R.id.pay).performClick();
        assertPage(page(start(FactsAddFunds.class, nextScreen(prepay)), R.id.webview), "/paycenter/AddFunds.aspx");
    }

    @Test
    public void paymentActivitySumsThePlanAndIncidentalsByTermAndMakesAPayment() throws Exception {
        FactsAccounting payCenter = payCenter();
        // The second term has no payment plan (it is another family's), so it shows no plan row.
        AppDriver.server().row("factsBalances", "FamilyID", "1001", "TermName", "2026-2027", "ActivityType", "PaymentPlan")
                .put("FamilyID", "1004");
        FactsPaymentActivity activity = row(payCenter, R.id.tableRow2, FactsPaymentActivity.class);
        ListView list = activity.findViewById(R.id.flist);
        // settle() runs every pending task, because the row count is itself under test and can't
        // be waited on.
        AppDriver.settle();
        String[][] expected = {
                {"2025-2026", null}, {"Payment Plan", "0.00"}, {"Incidental Expenses", "15.00"},
                {"2026-2027", null}, {"Incidental Expenses", "55.00"}};
        assertEquals(expected.length, rows(list));
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], cell(list, i, R.id.event));
            if (expected[i][1] == null) {
                // Term headers keep their amount view INVISIBLE.
                assertEquals(View.INVISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.amount).getVisibility());
            } else {
                assertEquals(expected[i][1], cell(list, i, R.id.amount));
            }
        }

        activity.findViewById(R.id.pay).performClick();
        assertPage(page(start(FactsMakePayment.class, nextScreen(activity)), R.id.webview), "/paycenter/MakePayment.aspx");
    }

    @Test
    public void withoutBillingTheAccountingRowIsHidden() {
        Home home = atHome();
        // Billing is turned off after Home is up but before the tile is clicked; the Accounting
        // row then hides, while the home row stays.
        permission("pw_rec_billing", "0");
        home.findViewById(R.id.tableRowfcts).performClick();
        FactsAccounting payCenter = start(FactsAccounting.class, nextScreen(home));
        assertEquals(View.GONE, payCenter.findViewById(R.id.tableRow3).getVisibility());
        assertEquals(View.VISIBLE, payCenter.findViewById(R.id.tableRow4).getVisibility());
    }

    @Test
    public void anErrorReplyIsShownAndClosesPayCenter() {
        atHome();
        permission("pw_rec_billing", "0"); // only the PayCenter balance is asked for
        // An unknown family makes the balance request fail, and the server's text is shown
        // unchanged; its neutral button closes the screen.
        app().setSelectedFamilyID("9999");
        FactsAccounting payCenter = AppDriver.open(FactsAccounting.class, null);
        AlertDialog error = nextDialog(null);
        assertEquals("Family not found", message(error));
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(payCenter::isFinishing);
    }

    /** Opens the screen with the FactsData request answering the body; waits until its progress dialog has closed. */
    private static <T extends Activity> T loaded(Class<T> screen, String request, String body) {
        // The raw body is set before opening, because the screen asks for it as it starts.
        AppDriver.server().replyRaw("FactsData", request, body);
        T opened = AppDriver.open(screen, null);
        // The progress dialog must already be showing when open returns; the wait then covers the
        // request's answer.
        Dialog loading = loading();
        waitFor(() -> !loading.isShowing());
        return opened;
    }

    @Test
    public void payCenterClosesItsProgressDialogOnAnUnreadableOrEmptyReply() {
        atHome();
        // Both the family balance and the pay center balance get cut-off errors, and each shows
        // its own "Network Error", so the count reaches two.
        AppDriver.server().replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_ERROR);
        loaded(FactsAccounting.class, "GetFactsBalance", CUT_ERROR);
        waitFor(() -> shownCount("Network Error") == 2);
        AppDriver.server().replyRaw("FamilyData", "GetFamilyAccountingBalance", CUT_SUCCESS);
        // A cut-off success leaves the bare "Balance: $" label with no amount after it.
        FactsAccounting payCenter = loaded(FactsAccounting.class, "GetFactsBalance", CUT_SUCCESS);
        assertEquals("Balance: $", text(payCenter, R.id.desc2));
        // An HTML body is only checked for its progress dialog closing.
        loaded(FactsAccounting.class, "GetFactsBalance", "<html><body>Service Unavailable</body></html>");
    }

    @Test
    public void balanceScreensShowUnreadableRepliesAsErrorsOrNoRows() {
        atHome();
        // The same cut-off error shows a different message on each balance screen.
        loaded(FactsPaymentActivity.class, "GetFactsBalance", CUT_ERROR);
        waitFor(() -> shown("Webservice Error"));
        loaded(FactsPrePayAccounts.class, "GetFactsBalance", CUT_ERROR);
        waitFor(() -> shown("Unknown Error"));
        // Cut-off success replies and no-data replies both give empty lists on both screens.
        for (String body : new String[] {CUT_SUCCESS, NO_DATA}) {
            assertEquals(0, rows(loaded(FactsPaymentActivity.class, "GetFactsBalance", body).findViewById(R.id.flist)));
            assertEquals(0, rows(loaded(FactsPrePayAccounts.class, "GetFactsBalance", body).findViewById(R.id.flist)));
        }
        loaded(FactsPaymentActivity.class, "GetFactsBalance", ""); // as a failed read leaves it
    }

    @Test
    public void paymentPagesShowUnreadableRepliesAndCloseTheirProgressDialogs() {
        atHome();
        // Four openings in all, each screen once with a cut-off error and once with a cut-off
        // success; exactly two of them show "Webservice Error".
        for (Class<? extends Activity> screen : Arrays.asList(FactsMakePayment.class, FactsAddFunds.class)) {
            String request = screen == FactsMakePayment.class ? "SsoFactsMakePayment" : "SsoFactsAddFunds";
            loaded(screen, request, CUT_ERROR);
            loaded(screen, request, CUT_SUCCESS);
        }
        assertEquals(2, shownCount("Webservice Error"));
        // An empty body on the payment page shows "Session Timeout".
        loaded(FactsMakePayment.class, "SsoFactsMakePayment", "");
        assertTrue(shown("Session Timeout"));
        // A cut-off error for the home page shows that message a second time.
        AppDriver.server().replyRaw("FactsData", "SsoFactsHome", CUT_ERROR);
        AppDriver.open(FactsHome.class, null);
        waitFor(() -> shownCount("Session Timeout") == 2);
    }

    @Test
    public void webPagesWithoutASessionKeepTheirMenus() {
        atHome();
        // With the session code cleared, each web page must still handle back, forward and reload.
        app().setDcode(null);
        for (Class<? extends Activity> screen : Arrays.asList(FamilyPayment.class, FactsMakePayment.class, FactsAddFunds.class, FactsHome.class)) {
            Activity opened = AppDriver.open(screen, null);
            Menu menu = new RoboMenu(opened);
            // The RoboMenu is filled by the screen's own create and prepare callbacks before any
            // item is clicked.
            opened.onCreateOptionsMenu(menu);
            opened.onPrepareOptionsMenu(menu);
            for (int item : new int[] {R.id.backward, R.id.forward, R.id.reload}) {
                // clickMenuItem is true only when the screen handles the item.
                assertTrue(shadowOf(opened).clickMenuItem(item));
            }
        }
    }

    @Test
    public void addFundsLeftWhileLoadingDropsTheRequestAndItsDialogs() {
        atHome();
        app().setSelectedFamilyID("9999"); // the server answers "Family not found"
        // Background tasks wait on this latch until countDown, so the request can be held while
        // the screen goes away.
        CountDownLatch release = FamilyTest.holdTasks();
        ActivityController<FactsAddFunds> screen = Robolectric.buildActivity(FactsAddFunds.class,
                new Intent(app(), FactsAddFunds.class)).setup();
        Dialog loading = loading();
        // The screen is torn down while its request is held, so the error reply arrives after the
        // screen is gone.
        screen.pause().stop().destroy();
        release.countDown();
        AppDriver.settle();
        // Once settled, the progress dialog must be closed and the server's error must never have
        // been shown.
        assertFalse(loading.isShowing());
        assertFalse(shown("Family not found"));
    }
}
