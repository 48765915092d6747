/*
 * Sends one add or remove of a single lunch item for one student to the ordering service and
 * closes itself straight away. onCreate takes the item, the Save flag, the date and the item id
 * from the intent, starts a lunchAddController, sets a RESULT_CANCELED result and finishes, so it
 * shows no screen of its own. The task sends a SaveWebLunchOrderMethodOne request in the
 * background and reports only errors, as a dialog or, once the activity is finishing, a toast.
 */
package com.lanvilio.homeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.project.StudentLunchOrder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LunchOrder extends BaseActivity {
    String[] studentNames;
    String[] studentIDs;
    String[] termNames;
    String[] termIDs;
    private String userID, defaultTermID, schoolCode, uuID,
            userType, district, selectedStudentID, familyID,
            selectedStudentName, selectedYearID, selectedTermID, save, loginTime,
            ItemID, Date, StudentID;
    /**
     * The tapped item passed as selectedObj; only its student ID is read here.
     */
    private StudentLunchOrder slo;
    private int len;
    private MyApp MyApplication;
    ListView list;
    TextView header;

    public LunchOrder() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication = (MyApp) getApplication();

        district = MyApplication.getDcode();
        userID = MyApplication.getPersonID();
        userType = MyApplication.getLoginType();
        schoolCode = MyApplication.getSelectedSchoolCode();
        uuID = MyApplication.getUUID();
        loginTime = MyApplication.getCurrenttime();
        selectedStudentID = MyApplication.getSelectedStudentID();
        selectedStudentName = MyApplication.getSelectedStudentname();

        // The extras come from LunchMenuAdapter's intent: Save is "0" for add and "1" for remove,
        // and Date and ItemID are the item's own values. slo must be present, since its student ID
        // is read next.
        slo = (StudentLunchOrder) getIntent().getSerializableExtra("selectedObj");
        save = getIntent().getStringExtra("Save");
        ItemID = getIntent().getStringExtra("ItemID");
        Date = getIntent().getStringExtra("Date");
        StudentID = slo.getStudentID();


        // The task starts before finish, and its onPostExecute still runs after the activity is
        // finishing.
        new lunchAddController(this)
                .execute("");

        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // RESULT_CANCELED goes back to any caller whatever the request's outcome, since the result
        // is set before the reply arrives.
        setResult(Activity.RESULT_CANCELED, i);
        finish();

    }

    public class lunchAddController extends AsyncTask<String, Void, String> {

        private Context mContext;
        /**
         * Reply text; it stays empty when the request throws, which ends in the "Network Error"
         * toast.
         */
        private String page = "";

        public lunchAddController(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {
            String ltt;
            ltt = loginTime.replace(" ", "%20");

            // The query holds the user, student, date, item and session values, with Save last;
            // spaces in the login time were turned into %20 just above, e.g. "a b" becomes
            // "a%20b".
            String SB_URL = "https://" + district + ".client.lunchportal.example/parentswebjsonwebservice/OnlineOrdering.ashx?";
            SB_URL += "Request=" + "SaveWebLunchOrderMethodOne" + "&";
            SB_URL += "UserID=" + userID + "&";
            SB_URL += "StudentID=" + StudentID + "&";
            SB_URL += "DistrictCode=" + district + "&";
            SB_URL += "Date=" + Date + "&";
            SB_URL += "ItemID=" + ItemID + "&";
            SB_URL += "UserType=" + userType + "&";
            SB_URL += "UUID=" + uuID + "&";
            SB_URL += "LoginTime=" + ltt + "&";
            SB_URL += "Save=" + save;

            try {
                URL url = new URL(SB_URL);

                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String nextLine = reader.readLine();
                while (nextLine != null) {
                    page += nextLine;
                    nextLine = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            String msg = "Network Error";
            JSONObject json = new JSONObject();

            // The reply is classed by substring, "Error" first. An "Error Message" key gives the
            // shown text; otherwise msg stays "Network Error", as it also does when the reply
            // fails to parse.
            if (page.contains("Error")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LunchOrder.this);

                builder
                        .setCancelable(true);


                try {
                    json = new JSONObject(page);

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (page.contains("Error Message")) {
                    try {
                        msg = json.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    msg = "Network Error";
                }
                builder
                        .setMessage(msg);
                builder
                        .setInverseBackgroundForced(true);


                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                // This screen finishes in onCreate, so the message comes as a toast once it has.
                if (!isFinishing()) {
                    builder.show();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            } else if (page.contains("Success")) {
                // A success reply is parsed and its Success value read, without showing anything.
                try {
                    json = new JSONObject(page);

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                try {
                    String msg1 = json.getString("Success");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
