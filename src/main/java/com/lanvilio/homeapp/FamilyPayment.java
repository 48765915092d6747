/*
 * Requests a balance-payment page for the family billing accounts chosen on the previous screen
 * and shows it in an embedded web view. onCreate reads session values from the application object,
 * plus the selected accounts, total and per-account amounts from the launching intent. If a
 * district code is present, it themes the action bar, sets up the web view and starts a background
 * task; otherwise it shows a session-timeout dialog that leads back to login. The task sends all
 * of this as one GET query string, then either shows an error dialog or loads the returned payment
 * URL. Menu items then drive the web view's history and navigation home.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.lanvilio.project.FamilyBillingMain;
import com.lanvilio.util.PdfLinkingWebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyPayment extends AppCompatActivity {

    private ViewGroup decorView;
    protected String topColor,topText,midColor,midText,districtWide,version;
    protected ActionBar actionBar;
    private MyApp MyApplication;
    private String userID;
    public String familyID,schoolCode,uuID,userType;
    String DistrictCode,TotalAmount;
    private String loginTime;
    /**
     * paylist and payAmount are parallel: payAmount[i] is the amount entered for paylist.get(i),
     * and the request loop indexes payAmount by paylist positions, so payAmount must have at least
     * as many entries.
     */
    private ArrayList<FamilyBillingMain> paylist;
    private String[] payAmount;
    private WebView webview;
    SearchView mSearchView ;
    String selectedStudentID ;
    protected Boolean tablet;
    /**
     * Number of entries in the response's "Data1" array, set each time a success response is
     * handled.
     */
    protected int len;
    private String WebURL;
    String scode,dcode,dwide,utype,uid;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familypayment);
        MyApplication = (MyApp) this.getApplication();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // A null district code is treated as an expired session; none of the fields below, the web
        // view or the task are set up in that case, so webview and topText stay null, which the
        // menu code checks for.
        if(MyApplication.getDcode() != null){
            userID = MyApplication.getPersonID();
            familyID = MyApplication.getSelectedFamilyID();
            DistrictCode = MyApplication.getDcode();
            schoolCode = MyApplication.getSelectedSchoolCode();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();
            paylist = (ArrayList<FamilyBillingMain>)this.getIntent().getSerializableExtra("selectedObj");
            TotalAmount = this.getIntent().getStringExtra("TotalAmount");
            payAmount = this.getIntent().getStringArrayExtra("PayAmount");
            // Colors are stored without the leading '#'; Color.parseColor needs it, so a stored
            // "336699" becomes "#336699", and a value that is not 6 or 8 hex digits makes
            // parseColor throw IllegalArgumentException.
            topColor  =  "#" + MyApplication.getTopColor();
            topText   =  "#" + MyApplication.getTopText();
            midColor = "#" + MyApplication.getMidColor();
            midText = "#" +MyApplication.getMidText();
            actionBar.setIcon(R.drawable.ic_action_arrow_back);
            actionBar.setBackgroundDrawable(new ColorDrawable(  Color.parseColor(topColor))) ;
            actionBar.setTitle(Html.fromHtml("<font color='"  + topText  + "'>Back</font>"));

            // getIdentifier returns 0 when the platform has no android:id/up resource, so the
            // custom up arrow is only set where that id exists.
            if(Resources.getSystem().getIdentifier("up", "id", "android") > 0) {
                Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
            tablet = isTablet(MyApplication);
            webview = (WebView)  findViewById(R.id.webview2);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new PdfLinkingWebViewClient());
            // Overview mode together with a wide viewport zooms the page out so its full width
            // fits the screen, with built-in pinch zoom to enlarge it.
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setBuiltInZoomControls(true);
            // The string argument is ignored; as an inner class the task reads the session fields,
            // paylist and payAmount directly from this activity.
            new FamilyPaymentController(this).execute("");
        }else{
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(true);
            builder1.setMessage("Session Timeout");
            builder1.setInverseBackgroundForced(true);
            builder1.setNeutralButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                            Intent intent1 = new Intent(FamilyPayment.this,
                                    com.lanvilio.homeapp.Login.class);
                            // CLEAR_TOP finishes any activities above an existing Login instance
                            // in the back stack, so Back does not return to this screen.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                        }
                    });

            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }

    /**
     * Non-static inner task: the network work runs off the UI thread in doInBackground, and
     * onPostExecute runs on the UI thread, where it may show dialogs and touch webview. The
     * response travels between the two through the page field, not through the return value.
     */
    public class FamilyPaymentController extends AsyncTask<String, Void, String> {

        /**
         * Stays empty if the request fails; onPostExecute then finds neither "Error" nor "Success"
         * and shows "Payment Error".
         */
        private String page = "";

        public FamilyPaymentController(FamilyPayment FamilyPayment) {
        }

        protected String doInBackground(String... args) {

            String requestUrl = "";
            // Only spaces in the login time are percent-encoded, e.g. "10:30 AM" becomes
            // "10:30%20AM"; every other value is appended to the query as it is.
            String encodedLoginTime  = loginTime.replace(" ", "%20");
            requestUrl = "https://" + DistrictCode + ".client" + ".lanvilio.com" + "/parentswebjsonwebservice/OnlineOrdering.ashx?";

            requestUrl +=  "Request=" + "GetDetailsForBalancePayment" + "&";
            requestUrl +=  "UserID=" + userID + "&";
            requestUrl +=  "DistrictCode=" + DistrictCode + "&";
            requestUrl +=  "UserType=" + userType + "&";
            requestUrl +=  "UUID=" + uuID + "&";
            requestUrl +=  "SchoolCode=" + schoolCode + "&";
            requestUrl +=  "FamilyID=" + familyID + "&";
            requestUrl +=  "LoginTime=" + encodedLoginTime + "&";
           requestUrl +=  "TotalAmount=" + TotalAmount + "&";
            // AccountDetails is a JSON array written with URL escapes: %5b and %5d are the
            // brackets, %7b and %7d the braces, %22 the quotes.
            requestUrl +=  "AccountDetails=%5b";
            // flag is false until the first object is written, so a comma goes before every object
            // except the first.
            boolean flag =false;
            for(int i=0;i<paylist.size();i++){
                // Accounts whose amount string is empty are left out. With amounts "25.00" and "",
                // only the first account is sent, giving
                // [{"FiscalYearID":"…","FamilyID":"…","AccountingSystemID":"…","Amount":"25.00"}].
                // If every amount is empty the array is sent as [], and a null entry throws
                // NullPointerException.
                if(payAmount[i].length()!=0) {
                    if (flag)
                        requestUrl = requestUrl +  "," ;
                    else
                        flag=true;
                    requestUrl = requestUrl + "%7b";
                    requestUrl += "%22FiscalYearID%22:%22" + paylist.get(i).getFiscalyearid() + "%22,";
                    requestUrl += "%22FamilyID%22:%22"+ familyID + "%22,";
                    requestUrl += "%22AccountingSystemID%22:%22" + paylist.get(i).getAccountingsystemid() + "%22,";
                    requestUrl += "%22Amount%22:%22" + payAmount[i] + "%22";
                    requestUrl = "" + requestUrl + "%7d";
                }

            }
            requestUrl = requestUrl +  "%5d";
            // HttpURLConnection issues a GET by default. Response lines are joined without
            // separators, so a multi-line JSON body still parses as one string.
            try {
                URL url = new URL(requestUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                while (line != null) {
                    page = page + line;
                    line = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The return value is always empty; onPostExecute relies only on page.
            return "";
        }

        protected void onPostExecute(String result) {
            // A plain substring test on the raw text, so any occurrence of "Error" anywhere in the
            // body takes this branch, even in a response that also contains "Success".
            if (page.contains("Error")){ // the response reports an error
                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyPayment.this);
                builder.setCancelable(true);
                // Starting from an empty object means a failed parse leads to a JSONException from
                // the later getString rather than a NullPointerException.
                JSONObject jsonRootObject = new JSONObject();
                try {
                    jsonRootObject = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String  errmes ;

                // If the text has an "Error Message" key but failed to parse, jsonRootObject is
                // still empty here and getString throws a JSONException, which is shown as a
                // network error.
                if(page.contains("Error Message")){
                    try {
                        errmes = jsonRootObject.getString("Error Message");
                    } catch (JSONException e) {
                        errmes = "Network Error";
                        e.printStackTrace();
                    }
                }else{
                    errmes = "Network Error";
                }
                builder.setMessage(errmes);
                builder.setInverseBackgroundForced(true);
                // The listener does nothing itself; AlertDialog dismisses the dialog when a button
                // is pressed.
                builder.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
                builder.show();
            }else{ // no error Found
                if (page.contains("Success")){ ///success found
                    JSONObject jsonRootObject = new JSONObject();
                    try {
                        jsonRootObject = new JSONObject(page);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The value is read and discarded, so a missing "Success" key only logs a
                        // stack trace and the Data1 lookup still runs.
                        jsonRootObject.getString("Success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                try {
                    // Each element's PaymentUrl is passed to loadUrl in turn, so with several
                    // entries the later load replaces the earlier one. org.json's getString throws
                    // on a missing key rather than returning null, so such an element ends the
                    // loop through the catch; URLs already loaded stay loaded.
                    JSONArray jsonArray = jsonRootObject.getJSONArray(  "Data1");
                        len = jsonArray.length();
                        for(int i=0;i<len;i++) {
                            if(jsonArray.getJSONObject(i).getString("PaymentUrl") != null){
                                WebURL = jsonArray.getJSONObject(i).getString("PaymentUrl").toString();
                                webview.loadUrl(WebURL);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(FamilyPayment.this);
                    builder.setCancelable(true);
                    builder.setMessage("Payment Error");
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webmenu, menu);
        return true;
    }

    @SuppressLint("NewApi")
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Tinting is skipped when topText is null (the timeout path) or below API 14. The filter
        // multiplies each channel by the color and then adds it, clamping at 255: a white pixel
        // with channel 0x40 gives 64 + 64 = 128, so icons are pushed toward the top text color.
        if (Build.VERSION.SDK_INT >= 14 && topText != null){
            Drawable icon1 = menu.findItem(R.id.backward).getIcon();
            Drawable icon2 = menu.findItem(R.id.forward).getIcon();
            Drawable icon3 = menu.findItem(R.id.main).getIcon();
            Drawable icon4 = menu.findItem(R.id.reload).getIcon();
            LightingColorFilter myLightingColorFilter = new LightingColorFilter(Color.parseColor(topText), Color.parseColor(topText) );
            icon1.setColorFilter(myLightingColorFilter);
            icon2.setColorFilter(myLightingColorFilter);
            icon3.setColorFilter(myLightingColorFilter);
            icon4.setColorFilter(myLightingColorFilter);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button just finishes this screen, returning to whatever activity started it.
            case android.R.id.home:
                finish();
                break;
            case R.id.backward:
                // webview is null when onCreate found no district code; these items do nothing then.
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                }
                break;
            case R.id.forward:
                if (webview != null && webview.canGoForward()) {
                    webview.goForward();
                }
                break;
            case R.id.reload:
                if (webview != null) {
                    webview.reload();
                }
                break;
            // Opens Home, finishing any activities above an existing Home instance in the back
            // stack.
            case R.id.main:
                Intent main = new Intent(this, Home.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                break;
        }
        // Returns true for every item, including ids not handled above, so the event is not passed
        // on to other handlers.
        return true;
    }

    /**
     * Masks the screen-size bits of screenLayout; sizes large and xlarge compare as greater than
     * or equal to SCREENLAYOUT_SIZE_LARGE and count as tablets, while small and normal do not.
     */
    public static boolean isTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
