/*
 * Shows a web page in a WebView whose address comes from the district's web service, using the
 * SsoFactsHome request. onCreate loads the session and color values from MyApp, styles the action
 * bar, shows a progress dialog and starts an AsyncTask. The task builds a query URL and reads the
 * response into its page field on a background thread. Back on the UI thread it shows the server's
 * error message, loads the returned address, or shows a session-timeout alert. The up button
 * finishes this activity, and the menu steps through WebView history, reloads, or opens Home.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvilio.util.PdfLinkingWebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactsHome extends AppCompatActivity {

    /**
     * Copied from MyApp in onCreate when a district code exists; the task reads them to build its
     * request.
     */
    private String district,familyID,selectedStudentName,schoolCode,WebURL,userType,userID,type,topColor,midColor,topText,midText,districtwide,
            uuID,loginTime,studentID,reportHash;
    private ProgressDialog pgdialog;
    private Date time;
    protected ActionBar actionBar;
    private MyApp MyApplication;
    private String utctime;
    private WebView webview;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.factshome);
        // getApplication() must return a MyApp, or this cast throws ClassCastException.
        MyApplication = ((MyApp) this.getApplication());

        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);

		/* applying the app's colors to the content views */
        ColorChange.viewColorChange(decorView);

        //ProgressDialog
        pgdialog = new ProgressDialog(this);
        pgdialog.setIndeterminate(true);
        pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
        pgdialog.setMessage("Loading Please wait...");
        // Every branch of the task's onPostExecute dismisses this dialog; no other code here does.
        pgdialog.show();

        // Without a district code, only the action bar flags and the progress dialog are set up;
        // topText stays null, so the menu icons are not tinted.
        if(MyApplication.getDcode()!=null)
        {
            district = MyApplication.getDcode();
            userID = MyApplication.getPersonID();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            familyID = MyApplication.getSelectedFamilyID();
            uuID=MyApplication.getUUID();
            loginTime=MyApplication.getCurrenttime();
            districtwide=MyApplication.getDistrictwide();
            // The '#' prefix gives Color.parseColor forms such as "#1A2B3C".
            topColor="#"+MyApplication.getTopColor();
            topText="#"+MyApplication.getTopText();
            midColor="#"+MyApplication.getMidColor();
            midText="#"+MyApplication.getMidText();

            actionBar.setIcon(R.drawable.ic_action_arrow_back);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
            actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>Back</font>"));

            // Looks up the platform's "up" view id; only when it exists (id above 0) is the custom
            // back arrow set.
            int identifier = Resources.getSystem().getIdentifier("up", "id", "android");

            if(identifier > 0) {
                Drawable drawableIcon =getResources().getDrawable(R.drawable.ic_action_arrow_back);
                actionBar.setHomeAsUpIndicator(drawableIcon);
            }

            webview = (WebView) findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new PdfLinkingWebViewClient());

            WebSettings websettings= webview.getSettings();
            websettings.setBuiltInZoomControls(true);

            // Both calls set the background, so the second one wins and the WebView ends up with
            // the white resource.
            webview.setBackgroundColor(0);
            webview.setBackgroundResource(android.R.color.white);

            // Started once; the empty argument is unused because the task reads this activity's
            // fields itself.
            new FactsWebsiteController(this).execute("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webmenu, menu);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // topText is null only when onCreate skipped its district branch, and then the icons
            // keep their own colors.
            if(topText!=null){
                Drawable backicon = menu.findItem(R.id.backward).getIcon();
                Drawable forwardicon = menu.findItem(R.id.forward).getIcon();
                Drawable homeicon = menu.findItem(R.id.main).getIcon();
                Drawable reloadicon = menu.findItem(R.id.reload).getIcon();
                // Each channel becomes src*c/255 + c, capped at 255; for example, source 0xFF with
                // c=0x40 gives 0x40+0x40=0x80.
                LightingColorFilter filter=new LightingColorFilter(Color.parseColor(topText),Color.parseColor(topText));

                backicon.setColorFilter(filter);
                forwardicon.setColorFilter(filter);
                homeicon.setColorFilter(filter);
                reloadicon.setColorFilter(filter);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
            {
                // The up button just finishes this activity and returns to whatever started it.
                finish();

                break;
            }
            case R.id.backward:
            {
                // The null check covers the case where onCreate never created the WebView.
                if(webview != null && webview.canGoBack())
                {
                    webview.goBack();
                }
                break;
            }
            case R.id.forward:
            {
                if(webview != null && webview.canGoForward())
                {
                    webview.goForward();
                }
                break;
            }
            case R.id.reload:
            {
                if(webview != null)
                {
                    webview.reload();
                }
                break;
            }
            case R.id.main: {
                Intent home = new Intent(this, Home.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);

                break;
            }
            default:
                break;
        }
        // Returns true for every item, unmatched ones included.
        return true;
    }

    /**
     * Masks the size bits of screenLayout and accepts large and larger sizes; small and normal
     * screens return false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * This inner task reads and writes the activity's fields directly and does not store its
     * constructor argument. Its result travels in the page field, not in the value it returns.
     */
    public class FactsWebsiteController extends AsyncTask<String, Void, String> {

        private String page = ""; private int len;
        private String web;

        public FactsWebsiteController(FactsHome factsHome) {
        }

        @Override
        protected String doInBackground(String... args0) {
            // This writes the activity's own schoolCode field, so the blank code stays after a
            // district-wide login and the request sends an empty SchoolCode.
            if(districtwide.equals("1"))
            {
                schoolCode="";

            }

            // Only spaces are escaped: "a b" becomes "a%20b". The other values go into the query
            // as they are.
            String temp=loginTime.replace(" ", "%20");

            String URL="https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/FactsData.ashx?";
            URL=URL+"Request=SsoFactsHome&";
            URL=URL+"DistrictCode="+ district+"&";
            URL=URL+"UserID="+ userID+"&";
            URL=URL+"UserType="+ userType+"&";
            URL=URL+"SchoolCode="+ schoolCode+"&";
            URL=URL+"FamilyID="+ familyID+"&";
            URL=URL+"UUID="+ uuID +"&";
            URL=URL+"LoginTime="+ temp;

            try {
                URL url = new URL(URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                while (line != null) {
                    // readLine drops the line breaks and the lines are joined with nothing between
                    // them; JSON ignores breaks between tokens.
                    page = page + line;
                    line = reader.readLine();
                }

                reader.close();
            } catch (IOException e) {
                // Only logged; an empty page then reaches the session-timeout branch in
                // onPostExecute.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String temp) {
            // This substring test runs before the "Success" test, so a response containing both
            // words counts as an error.
            if (page.contains("Error")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FactsHome.this);
                builder.setCancelable(true);
                JSONObject jObj = new JSONObject();
                try {
                    jObj = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String error="Session Timeout";

                // An alert appears only when the response holds "Error Message"; if that key
                // cannot be read, the alert says "Session Timeout". Any other error text just
                // closes the dialog without a message.
                if(page.contains("Error Message"))
                {
                    try {
                        error = jObj.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pgdialog.dismiss();
                    builder.setMessage(error);
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.show();


                }
                else
                {
                    pgdialog.dismiss();


                }

            } else if (page.contains("Success")) {
                JSONObject jObj = new JSONObject();
                try {
                    jObj = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The Success value is read only to check that it exists; a missing key is
                    // logged and processing goes on.
                    jObj.getString("Success");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    JSONArray mainArray = jObj.getJSONArray("Data1");
                    len = mainArray.length();

                    for (int i = 0; i < len; ++i) {
                        JSONObject item = mainArray.getJSONObject(i);
                        // Each item overwrites web, so the last element's Data address is the one
                        // loaded.
                        web = item.getString("Data");
                    }

                    webview.loadUrl(web);

                } catch (JSONException e) {
                    // A missing or malformed Data1 skips loadUrl and shows no alert.
                    e.printStackTrace();
                }

                // This sits outside the try, so the dialog closes whether or not the address was
                // loaded.
                pgdialog.dismiss();
            } else {
                // Reached when the text contains neither word, including an empty page after a
                // failed request.
                pgdialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(FactsHome.this);
                builder.setCancelable(true);
                builder.setMessage("Session Timeout");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });
                builder.show();
            }
        }
    }
}
