/*
 * Shows one fixed help web page inside a WebView and adds a menu for moving through the page's
 * history, reloading it and leaving the screen. onCreate reads two intent extras: "selectedHelp"
 * picks which of two addresses is loaded, and "Title" is kept for the menu handler. When Title is
 * "Login", the up and main actions return to Login; otherwise up closes this screen and main opens
 * Home. The WebView is created only in onCreate, so the menu handlers depend on onCreate having
 * run first.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.lanvilio.util.PdfLinkingWebViewClient;

public class WebHelp extends AppCompatActivity {

    /**
     * The one WebView, bound in onCreate and then used by the back, forward and reload menu
     * actions.
     */
    private WebView webview;

    private MyApp MyApplication;

    protected ActionBar actionBar;
    protected Boolean tablet;
    private ViewGroup decorView;
    protected int len;

    private String WebURL;
    private String district;
    protected String userID, userType, schoolCode, familyID,uuID,loginTime,districtWide,version;
    private String title;
    private String login,typechk;

    SearchView mSearchView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpitem);

        MyApplication = (MyApp)getApplication();


        actionBar = getSupportActionBar();
        // Shows the up affordance but hides the home icon, so only the back-arrow indicator
        // appears in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

        MyApplication = (MyApp)getApplication();

        district = MyApplication.getDcode();
        userID = MyApplication.getPersonID();
        userType = MyApplication.getLoginType();
        schoolCode = MyApplication.getSelectedSchoolCode();
        familyID = MyApplication.getSelectedFamilyID();
        uuID = MyApplication.getUUID();
        loginTime = MyApplication.getCurrenttime();
        districtWide = MyApplication.getDistrictwide();
        version = MyApplication.getVersion();

        actionBar.setIcon(R.drawable.ic_action_arrow_back);

        //Resources.System refers to the resources loaded into the framework
        int actionBarHomeId = android.content.res.Resources.getSystem().getIdentifier("up", "id", "android");
        if (actionBarHomeId > 0) {
            Drawable upArrow =getResources().getDrawable(R.drawable.ic_action_arrow_back);
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        webview = (WebView) findViewById(R.id.webview2);
        webview.getSettings().setJavaScriptEnabled(true);
        // Page and link loading inside the view goes through PdfLinkingWebViewClient rather than
        // the default client.
        webview.setWebViewClient(new PdfLinkingWebViewClient());
        webview.getSettings().setBuiltInZoomControls(true);

        // getExtras() is called directly, so the starting intent must carry extras; "selectedHelp"
        // picks the page here, and "Title" later decides where up and main lead.
        typechk = getIntent().getExtras().getString("selectedHelp");
        title = getIntent().getExtras().getString("Title");

            // The match is exact and case-sensitive: "FAQ" loads the FAQ page, and any other
            // value, including "faq" or null-free variants, loads the second fixed page.
            if (typechk.equals("FAQ")) {
                WebURL = "https://support.schoolapp.example/lanvilio/appfaq/homeappfaq.html";
            }else {
                WebURL = "https://www.schoolapp.example/rwlogin/parentsweb-Login.aspx?view=forgot";
            }

            webview.loadUrl(WebURL);


   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflateMenu = getMenuInflater();
        inflateMenu.inflate(R.menu.webmenu, menu);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu mymenu) {

        Drawable d;

        if (Build.VERSION.SDK_INT >= 14) {
            d = mymenu.findItem(R.id.backward).getIcon();
            d = mymenu.findItem(R.id.forward).getIcon();
            d = mymenu.findItem(R.id.main).getIcon();
            d = mymenu.findItem(R.id.reload).getIcon();
        }

        return super.onPrepareOptionsMenu(mymenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // With Title "Login", up restarts Login with CLEAR_TOP, so any activities above an
            // existing Login in the task are removed; any other title just finishes this screen
            // and returns to the caller.
            if(title.equals("Login") ){

                intent = new Intent(WebHelp.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else {
                finish();
            }
        }

        else if (id == R.id.backward) {
            //go backward in the webview history
            if (webview.canGoBack()) {
                webview.goBack();
            }
        }

        else if (id == R.id.forward) {
            //go forward in the webview history
            if (webview.canGoForward()) {
                webview.goForward();
            }
        }
        else if (id == R.id.reload) {
            //reload the content
            webview.reload();
        }
        else if (id == R.id.main) {
            //go back to the login or home screen
            if(title.equals("Login") ){

                intent = new Intent(WebHelp.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else {
                intent = new Intent(WebHelp.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        // Returns true for every id, including ids not matched above, so no item is passed on to
        // the superclass handler.
        return true;
    }
}
