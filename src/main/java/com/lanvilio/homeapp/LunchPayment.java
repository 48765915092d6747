/*
 * Starts checkout of the selected lunch orders and shows the returned payment page in a WebView,
 * with back, forward, reload and home menu actions. onCreate shows a progress dialog, copies
 * session values from the application object and the order total from the launching intent,
 * colours the action bar, and then runs LunchPaymentController. Its background step calls the
 * online ordering service over HTTPS and keeps the raw response in a field. Its UI step parses
 * that text as JSON and either shows an error dialog or loads the payment URL, after which the
 * menu handlers drive navigation inside that WebView.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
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

public class LunchPayment extends AppCompatActivity {
    /**
     * The colour strings are hex values with "#" prepended in onCreate. topText stays null when
     * the session has expired, and onPrepareOptionsMenu checks for that before tinting.
     */
    protected String userID,loginTime,uuID,userType,version,topColor,
            midColor,midText,topText,schoolCode,familyID,districtWide;
    private String dwide,TotalAmount,WebURL;
    private String[] payAmount;
    protected int len;
    protected Boolean tablet;
    protected ActionBar actionBar;
    private ProgressDialog pgdialog;
    SearchView mSearchView;
    private WebView webview;
    private String uid,utype,dcode,scode;
    private ViewGroup decorView;
    private ArrayList<FamilyBillingMain> paylist;
    private String districtCode;
    private String FamilyID;
    private String selectedStudentID;
    private MyApp MyApplication;
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lunchpayment);
        MyApplication = (MyApp) getApplication();
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The dialog is shown before the session check so that it covers the background request.
        // The expired-session branch and the error and success responses each dismiss it.
        pgdialog = new ProgressDialog(this);
        pgdialog.setIndeterminate(true);
        pgdialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.custom_progressbar));
        pgdialog.setMessage("Loading Please wait...");
        pgdialog.show();
        if(MyApplication.getDcode()!=null){
          userID=MyApplication.getPersonID();
          districtCode=MyApplication.getDcode();
          userType=MyApplication.getLoginType();
          // The unchecked cast only succeeds if the launching intent put an ArrayList of
          // FamilyBillingMain under "selectedObj".
          paylist = (ArrayList<FamilyBillingMain>)getIntent().getSerializableExtra("selectedObj");
          // The total is passed to the service exactly as received, with no parsing or encoding.
          TotalAmount = getIntent().getStringExtra("TotalAmount");
          selectedStudentID = MyApplication.getSelectedStudentID();
          ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
	      schoolCode=MyApplication.getSelectedSchoolCode();
	      familyID=MyApplication.getSelectedFamilyID();
          uuID=MyApplication.getUUID();
          loginTime=MyApplication.getCurrenttime();
          districtWide=MyApplication.getDistrictwide();
          version=MyApplication.getVersion();
          // Color.parseColor needs the "#" prefix, so a stored value of "1A4C7F" becomes
          // "#1A4C7F".
          topColor="#"+MyApplication.getTopColor();
          topText="#"+MyApplication.getTopText();
          midColor="#"+MyApplication.getMidColor();
          midText="#"+MyApplication.getMidText();
          actionBar.setIcon(R.drawable.ic_action_arrow_back);
          actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
          actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Back</font>"));
          // The custom up indicator is set only when the platform defines an "up" view id, because
          // getIdentifier returns 0 when no such id exists.
          if(android.content.res.Resources.getSystem().getIdentifier("up", "id", "android") > 0)
          {
               Drawable icon = this.getResources().getDrawable(R.drawable.ic_action_arrow_back);
               actionBar.setHomeAsUpIndicator(icon);
          }

          webview = (WebView) findViewById(R.id.webview2);
          webview.getSettings().setJavaScriptEnabled(true);
          webview.setWebViewClient(new PdfLinkingWebViewClient());
          webview.getSettings().setLoadWithOverviewMode(true);
          webview.getSettings().setUseWideViewPort(true);
          webview.getSettings().setBuiltInZoomControls(true);
          // The request runs off the UI thread. onCreate returns at once, and the WebView stays
          // blank until onPostExecute loads a URL.
          new LunchPaymentController(this).execute("");
       }
       else
       {
          pgdialog.dismiss();
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(true);
          builder.setMessage("Session Timeout");
          builder.setInverseBackgroundForced(true);
          builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               Intent nI = new Intent(LunchPayment.this, Login.class);
               nI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(nI);
            }
          });
          builder.show();
       }
    }

    public class LunchPaymentController extends AsyncTask<String, Void, String> {
        /**
         * The response body collects here. doInBackground writes it and onPostExecute reads it,
         * and AsyncTask runs the latter only after the background step has finished.
         */
        private String page="";
        public LunchPaymentController(LunchPayment activity) {

        }
        protected String doInBackground(String... urls) {
            // Only the login time is percent-encoded, so a value of "10:15 AM" is sent as
            // "10:15%20AM". Every other parameter is inserted as it is.
            String encodedLoginTime = loginTime.replace(" ", "%20");
            String URLstring = "https://" + districtCode + ".client.schoolportal.example/parentswebjsonwebservice/OnlineOrdering.ashx?";
            URLstring += "Request=" + "checkoutlunchorders" + "&";
            URLstring += "UserID=" + userID + "&";
            URLstring += "districtCode=" + districtCode + "&";
            URLstring += "UserType=" + userType + "&";
            URLstring += "UUID=" + uuID + "&";
            URLstring += "SchoolCode=" + schoolCode + "&";
            URLstring += "FamilyID=" + familyID + "&";
            URLstring += "LoginTime=" + encodedLoginTime + "&";
            URLstring += "TotalAmount=" + TotalAmount;
            try {
                URL url = new URL(URLstring);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // getInputStream throws an IOException on network failures and HTTP error
                // statuses. The catch then leaves page empty or partly filled, and an empty page
                // leads to the "Server Error" dialog.
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                while (line != null) {
                    // readLine strips line breaks, so a response spread over several lines is
                    // joined into one string. JSON still parses afterwards, because line breaks
                    // only appear as whitespace between tokens.
                    page += line;
                    line = reader.readLine();
            }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned value is ignored, since onPostExecute works only from page.
            return "";
        }

        protected void onPostExecute(String result) {
            // These tests are substring checks on the raw text, not key lookups. The "Error" test
            // runs first, so a response containing both "Error" and "Success" takes the error
            // branch.
            if (page.contains("Error")) {
                pgdialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(LunchPayment.this);
                builder.setCancelable(true);
                JSONObject json = new JSONObject();
                String errorMessage = "Network Error";
                try {
                    // If the text is not valid JSON, json stays the empty object created above.
                    // The lookup below then throws, and the message stays "Network Error".
                    json = new JSONObject(page);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (page.contains("Error Message")) {
                    try {
                        errorMessage = json.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errorMessage = "Network Error";
                }
                //Setting message manually and performing action on button click
                builder.setMessage(errorMessage);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                    // The button has no action of its own. The dialog still closes on click, which
                    // leaves the activity open with an empty WebView.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            } else if (page.contains("Success")) {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The value of "Success" is not used; this call only logs a stack trace when
                    // the key is missing.
                    json.getString("Success");
                    }
                    catch (JSONException e) {
                    e.printStackTrace();
                }
                try{
                    // Each element of "Data1" that has a "PaymentUrl" starts a load. With several
                    // entries, each load replaces the previous one, so the last URL is the one
                    // shown. A missing array or key jumps to the catch and stops the loop at that
                    // point.
                    JSONArray dataList = json.getJSONArray("Data1");
                    len=dataList.length();
                        for(int i=0;i<len;i++) {
                            if(dataList.getJSONObject(i).getString("PaymentUrl") != null) {
                                WebURL = dataList.getJSONObject(i).getString("PaymentUrl").toString();
                                webview.loadUrl(WebURL);
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                        // The dialog is dismissed as soon as the loads are started, not when the
                        // page finishes, because WebView loads run asynchronously.
                        pgdialog.dismiss();
                    }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LunchPayment.this);
                    builder.setCancelable(true);
                    //Setting message manually and performing action on button click
                    builder.setMessage("Server Error");
                    builder.setInverseBackgroundForced(true);

					builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							// Pressing Ok closes this activity and returns to whatever launched
							// it.
							finish();
						}
					});

                    builder.show();

                }

        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webmenu, menu);
        return true;
    }

    @SuppressLint("NewApi")
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The null check on topText skips tinting when the session has expired, so parseColor is
        // never handed null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && topText!=null)
        {
            Drawable drawableback = menu.findItem(R.id.backward).getIcon();
            Drawable drawableforward = menu.findItem(R.id.forward).getIcon();
            Drawable drawablemain = menu.findItem(R.id.main).getIcon();
            Drawable drawablereload = menu.findItem(R.id.reload).getIcon();
            // The same colour serves as both multiplier and addend. With "#FFFFFF" every icon
            // pixel turns white, and with "#000000" every pixel turns black.
            LightingColorFilter filter = new LightingColorFilter(Color.parseColor(topText),Color.parseColor(topText));
            drawableback.setColorFilter(filter);
            drawableforward.setColorFilter(filter);
            drawablemain.setColorFilter(filter);
            drawablereload.setColorFilter(filter);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Event Handling for Individual menu item selected
     * Identify single menu item by it's id
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Up navigation starts StudentLunch explicitly instead of finishing this activity.
        // CLEAR_TOP removes any activities stacked above an existing StudentLunch.
        if (itemId == android.R.id.home) {
            Intent nI = new Intent(LunchPayment.this, StudentLunch.class);
            nI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nI);

        } else if (itemId == R.id.backward) {
            // The canGoBack and canGoForward guards make these buttons do nothing at either end of
            // the WebView history.
            if (webview.canGoBack()) {
                webview.goBack();
            }
        } else if (itemId == R.id.forward) {
            if (webview.canGoForward()) {
                webview.goForward();
            }
        } else if (itemId == R.id.reload) {
            webview.reload();
        } else if (itemId == R.id.main) {
            Intent nI = new Intent(LunchPayment.this, Home.class);
            nI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nI);
        }
        // Every item returns true, recognised or not, so super.onOptionsItemSelected is never
        // reached.
        return true;
    }

}
