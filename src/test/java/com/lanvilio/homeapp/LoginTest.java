/*
 * Robolectric tests that drive the sign-in screen against the stub school server reached through
 * AppDriver, checking what each server reply leads to: the subscription refusal and the in-app
 * purchase after it, the family picker for a person with two families, error messages, and a saved
 * sign-in whose reply is empty or cut off. Most tests begin with typeSignIn and then step from
 * dialog to dialog, passing the dialog just handled to nextDialog (null for the first one). The
 * session values are then read from the MyApp application object, and recorded purchases from the
 * server's tables.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.message;
import static com.lanvilio.homeapp.AppDriver.nextDialog;
import static com.lanvilio.homeapp.AppDriver.typeSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Casts the Robolectric application; every assertion on the session's district, person and
     * family IDs goes through this.
     */
    private MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Whether the latest dialog, the progress dialog included, is still showing. */
    private static boolean aDialogShows() {
        // Null when no alert dialog has been shown, which counts as none showing.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing();
    }

    @Test
    public void signInReachesTheRefusedSubscriptionAndAnUnpaidPurchase() {
        typeSignIn("jsmith", "apple123", "demo");
        AlertDialog refusal = nextDialog(null);
        assertEquals("Please purchase a 1 year subscription of Campus Home app for $4.99", message(refusal));
        assertEquals("demo", app().getDcode());
        assertEquals("501", app().getPersonID());
        assertEquals("1001", app().getSelectedFamilyID());
        assertNotNull(app().getUUID());

        // The refusal's neutral button starts the purchase; no purchase is queued in IabHelper in
        // this test, and the flow ends in the error dialog.
        refusal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog unpaid = nextDialog(refusal);
        assertTrue(message(unpaid), message(unpaid).startsWith("Error: Error purchasing"));
    }

    @Test
    public void aPaidPurchaseIsRecordedButTheSubscriptionStaysRefused() throws Exception {
        // Queues a purchase for the next purchase flow, so the neutral button below ends in a paid
        // purchase whose transaction ID the server must record under the selected family.
        IabHelper.setNextPurchaseForTesting(new Purchase("lanvilio_home_inapp", "GPA.1234"));
        Activity login = typeSignIn("jsmith", "apple123", "demo");
        AlertDialog refusal = nextDialog(null);
        refusal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog thanks = nextDialog(refusal);
        assertEquals("Thank you for subscribing to Campus Home!", message(thanks));
        AlertDialog refused = nextDialog(thanks);
        assertEquals("The subscription could not be verified", message(refused));
        JSONObject recorded = AppDriver.server().row("subscriptionTransactions", "TransactionID", "GPA.1234");
        assertEquals("1001", recorded.getString("FamilyID"));
        // No screen follows Login: a recorded purchase alone does not get past the refused
        // verification.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aPersonWithTwoFamiliesChoosesOne() {
        typeSignIn("mgarcia", "pear456", "demo");
        AlertDialog choice = nextDialog(null);
        assertEquals("Select Family", shadowOf(choice).getTitle().toString());
        CharSequence[] families = shadowOf(choice).getItems();
        assertEquals(2, families.length);
        // The position is looked up rather than assumed, so the test does not depend on the order
        // the server lists the families in.
        int nguyen = Arrays.asList(families).indexOf("Nguyen Family");
        assertTrue(nguyen >= 0 && Arrays.asList(families).contains("Garcia Family"));
        shadowOf(choice).clickOnItem(nguyen);

        AlertDialog refusal = nextDialog(choice);
        assertTrue(message(refusal).startsWith("Please purchase"));
        // The chosen family's ID, not the first one listed, becomes the selected family.
        assertEquals("1003", app().getSelectedFamilyID());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        typeSignIn("jsmith", "wrong", "demo");
        assertEquals("Invalid user name or password", message(nextDialog(null)));
    }

    @Test
    public void anUnknownDistrictAsksForCorrectCredentials() {
        typeSignIn("jsmith", "apple123", "nowhere");
        assertEquals("Please try again with correct credentials", message(nextDialog(null)));
    }

    @Test
    public void aSavedSignInWhoseReplyHoldsNoFamilyLeavesLoginOpen() throws Exception {
        SharedPreferences prefs = app().getSharedPreferences("LANVILIO_HOME", 0);
        String session = "\"Data2\":[{\"UUID\":\"u-1\",\"CurrentTime\":\"2026-01-05 08:00:00\"}]";
        Login login = null;
        // An empty family list, none at all, and a cut-off reply.
        for (String reply : new String[] {"{\"Success\":\"true\",\"Data1\":[]," + session + "}",
                "{\"Success\":\"true\"," + session + "}", "{\"Success\":\"true\",\"Data1\":[{\"Name\""}) {
            // The server is reset each round before the raw Authenticate reply is set, so each
            // round sees only its own reply.
            AppDriver.server().reset();
            AppDriver.server().replyRaw("Login", "Authenticate", reply);
            // Saved preferences with switch set to 1 make Login sign in by itself when built;
            // commit, unlike apply, writes them synchronously, before the activity reads them.
            prefs.edit().putInt("switch", 1).putString("username", "jsmith").putString("password", "0a1b2c")
                    .putString("district", "demo").putString("family", "1001").commit();
            login = Robolectric.buildActivity(Login.class).setup().get();
            AppDriver.settle();
            // The reply is the assertion message, so a failure names the round; the saved user
            // name must still be in the field after the failed automatic sign-in.
            assertEquals(reply, "jsmith", ((EditText) login.findViewById(R.id.username)).getText().toString());
            assertFalse(reply, aDialogShows());
            assertNull(reply, shadowOf(login).getNextStartedActivity());
        }
        // Signing in by hand gets the cut-off reply too: Login stays open.
        ((EditText) login.findViewById(R.id.password)).setText("apple123");
        login.findViewById(R.id.submit).performClick();
        AppDriver.settle(); // the district check, which starts the sign-in
        // The second settle lets the sign-in reply itself be handled.
        AppDriver.settle();
        assertFalse(aDialogShows());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
