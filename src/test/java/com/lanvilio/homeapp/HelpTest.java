/*
 * Checks that each help entry point opens the right page. Starting from Home's settings or from
 * Login, a test taps a row or menu item and checks that the started Intent names the expected
 * activity. It then builds that activity from the Intent and compares the URL its web view last
 * loaded. follow, loaded and menuTarget chain these steps, and the menu checks show where WebHelp
 * returns to. The FAQ address is shared by the topic list, Login and all eight school rows.
 */
package com.lanvilio.homeapp;

import static com.lanvilio.homeapp.AppDriver.nextScreen;
import static com.lanvilio.homeapp.AppDriver.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static final String FAQ = "https://support.schoolapp.example/lanvilio/appfaq/homeappfaq.html";
    private static final String FORGOT = "https://www.schoolapp.example/rwlogin/parentsweb-Login.aspx?view=forgot";

    /**
     * The class check comes before setup, so a wrong target fails here rather than at a later view
     * lookup. setup then runs the new screen's start-up so its web view has loaded before loaded
     * reads it.
     */
    private static <T extends Activity> T follow(Class<T> screen, Activity from, int tapped) {
        from.findViewById(tapped).performClick();
        Intent intent = nextScreen(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview2)).getLastLoadedUrl();
    }

    private static String menuTarget(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // getShortClassName gives ".Home" for a class in the app package, so removing dots yields
        // "Home". null means the item started nothing.
        return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    @Test
    public void eachHelpTopicOpensItsPageInHelpItem() {
        Settings settings = follow(Settings.class, openHome("jsmith", "apple123"), R.id.tableRow4);
        Help help = follow(Help.class, settings, R.id.tableRow7);

        // rows and pages are parallel: row i must lead to page i under the docs address, so a new
        // topic needs an entry at the same index in both.
        int[] rows = {R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5};
        String[] pages = {"apps/overview_android.html", "ios/school.html", "ios/student.html", "apps/family_android.html",
                "apps/preferences_android.html"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("https://faq-host.example/docs/appfaq/" + pages[i], loaded(follow(HelpItem.class, help, rows[i])));
        }
        WebHelp faq = follow(WebHelp.class, help, R.id.tableRow6);
        assertEquals(FAQ, loaded(faq));
        assertEquals("Home", menuTarget(faq, R.id.main));
    }

    @Test
    public void loginOpensTheFaqAndTheForgotPasswordPageInWebHelp() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        WebHelp faq = follow(WebHelp.class, login, R.id.faq);
        assertEquals(FAQ, loaded(faq));
        assertEquals("Login", menuTarget(faq, R.id.main));

        WebHelp forgot = follow(WebHelp.class, login, R.id.forgetpass);
        assertEquals(FORGOT, loaded(forgot));
        assertEquals("Login", menuTarget(forgot, android.R.id.home));
    }

    @Test
    public void eachSchoolHelpTopicOpensTheFaq() {
        openHome("jsmith", "apple123");
        HelpSchool topics = AppDriver.open(HelpSchool.class, null);
        for (int row = 1; row <= 8; row++) {
            // Rows are looked up by name at run time so the loop can count from 1 to 8.
            int id = topics.getResources().getIdentifier("tableRow" + row, "id", topics.getPackageName());
            assertEquals("row " + row, FAQ, loaded(follow(HelpItem.class, topics, id)));
        }
    }
}
