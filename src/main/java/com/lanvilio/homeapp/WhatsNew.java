/*
 * Loads the "what's new" report for the selected student, or for the school, into a WebView, using
 * session values kept in the MyApp application object. When a district code is present, onCreate
 * sets the action bar title, builds a query string, appends a fixed literal and a UTC time, and
 * takes an MD5 hex digest of the result as reportHash for the request URL. Without a district code
 * it shows a session-timeout dialog that leads back to Login. The "Type" intent extra decides both
 * the student id sent and where the up action goes. userID, schoolCode, userType, uuID, loginTime,
 * actionBar, topText and permissions are not declared here, so they come from BaseActivity.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanvilio.util.PdfLinkingWebViewClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WhatsNew extends BaseActivity {

    private WebView webview;
    private String WebURL, utctime, reportHash, district, studentID,
            selectedStudentName, type;
    private Date time;
    private MyApp MyApplication;

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsnew);

        MyApplication = ((MyApp) getApplication());


        // A null district code is treated as an expired session, and the else branch sends the
        // user to Login.
        if (MyApplication.getDcode() != null) {
            userID = MyApplication.getPersonID();
            schoolCode = MyApplication.getSelectedSchoolCode();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();

            userType = MyApplication.getLoginType();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();

            district = MyApplication.getDcode();
            studentID = MyApplication.getSelectedStudentID();


            webview = (WebView) findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new PdfLinkingWebViewClient());

            // "Type" must be present whenever a district code exists, because type.equals is
            // called on it below without a null check.
            type = getIntent().getStringExtra("Type");

            // A missing login type shows an error dialog whose OK button finishes the activity;
            // cancelling the dialog leaves the screen open.
            if (MyApplication.getLoginType() == null) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(WhatsNew.this);
                alertDialog.setCancelable(true);
                alertDialog.setTitle("Login");
                alertDialog
                        .setMessage("Error: No enrolled student found. Please contact your school for assistance.");
                alertDialog.setInverseBackgroundForced(true);
                alertDialog.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();

            } else if (MyApplication.getLoginType().equals("Student")) {

                // A student login shows the logged-in person's own name, while any other login
                // type shows the name of the student currently selected in MyApp.
                selectedStudentName = MyApplication.getLoginPersonName();

            } else {

                selectedStudentName = MyApplication.getSelectedStudentname();

            }


            // For "School", studentID is replaced with "0" before hashing, so the hash and the URL
            // both carry 0 rather than the selected student.
            if (type.equals("School")) {
                studentID = "0";
                // Html.fromHtml turns the font tag into styled text, so the title is drawn in the
                // colour held in topText.
                actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>School</font>"));
            } else {
                actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName + "</font>"));
            }

            utctime = BaseActivity.getUTCDate();

            // The hashed string is the report path, then the District, studentID, userid and
            // usertype pairs, then a fixed literal and the UTC time; the URL below sends the same
            // four values but not the time, so reportHash is the only part that depends on
            // utctime.
            String parameters = "/lanvilio/reports/parentsweb_WhatsNew.cfm" + "District=" + district + "&";
            parameters += "studentID=" + studentID + "&";
            parameters += "userid=" + userID + "&";
            parameters += "usertype=" + userType;
            parameters += "RePoRtSeCuRiTy";
            parameters += utctime;

            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            md.reset();
            md.update(parameters.getBytes());
            byte[] digest = md.digest();
            // Signum 1 makes the 16-byte digest read as a positive number, and toString(16) drops
            // leading zero digits; for example, a digest whose first byte is 0x0a gives 31 hex
            // characters, and the loop below adds one "0".
            BigInteger bigInt = new BigInteger(1, digest);
            reportHash = bigInt.toString(16);

            // Zero pad to the full 32 hex chars.
            while (reportHash.length() < 32) {
                reportHash = "0" + reportHash;
            }

            // The district code is used as the host's first label and is sent again as the
            // District parameter.
            String url = "https://" + district + ".client.schoolapp.example/lanvilio/reports/parentsweb_WhatsNew.cfm" +
                    "?District=" + district + "&studentID=" + studentID + "&userid=" + userID + "&usertype=" + userType +
                    "&reportHash=" + reportHash;

            webview.loadUrl(url);

        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WhatsNew.this);
            alertDialog.setCancelable(true);
            // This dialog has no title, unlike the missing-login-type dialog.
            alertDialog.setMessage("Session Timeout");
            alertDialog.setInverseBackgroundForced(true);
            alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // CLEAR_TOP removes any activities above an existing Login in the task; this
                    // activity itself is not finished here.
                    Intent intent = new Intent(WhatsNew.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            alertDialog.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The constant is on the left of equals, so a null type falls through to StudentMain
            // instead of throwing.
            if ("School".equals(type)) {
                intent = new Intent(WhatsNew.this, SchoolMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                intent = new Intent(WhatsNew.this, StudentMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (id == R.id.main) {
            intent = new Intent(WhatsNew.this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.school) {
            intent = new Intent(WhatsNew.this, SchoolMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.student) {
            intent = new Intent(WhatsNew.this, StudentMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.family) {
            intent = new Intent(WhatsNew.this, FamilyMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.settings) {
            intent = new Intent(WhatsNew.this, Settings.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.facts) {
            // FACTS Accounting opens only when permissions exist and the "pw_facts_accounting"
            // entry equals "1"; a missing map, a missing key or any other value shows a toast
            // instead.
            if ((permissions != null) && ("1".equals(permissions.get("pw_facts_accounting")))) {
                intent = new Intent(WhatsNew.this, FactsAccounting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Toast.makeText(this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
            }
        }

        // Returns true for every id, so unmatched items are still reported as handled.
        return true;
    }

}
