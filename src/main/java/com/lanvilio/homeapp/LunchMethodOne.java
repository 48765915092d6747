/*
 * Sends a whole day's lunch order for the selected students to the online ordering service in one
 * or more background requests, then leaves the screen at once. onCreate reads session values from
 * MyApp and the item list from the intent. It splits lists of more than seven items into batches
 * of seven and starts one lunchOneController per batch, or one for the whole list. Each task
 * builds a request whose OrderItemDetails parameter is a percent-encoded JSON array of its items
 * and reads the reply as text. On the reply it shows the service's error message as a dialog or
 * toast, or a "Network Error" toast when no known reply came back.
 */
package com.lanvilio.homeapp;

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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LunchMethodOne extends BaseActivity {
    String[] studentNames;
    String[] studentIDs;
    String[] termNames;
    String[] termIDs;
    private String userID, defaultTermID, schoolCode, uuID, selectedDate,
            userType, district, selectedStudentID, familyID, selectedFamilyID,
            selectedStudentName, selectedYearID, selectedTermID, save, loginTime,
            prev, next, ItemID, Date, StudentID, back;
    private ArrayList<StudentLunchOrder> slo;
    private int len;
    private MyApp MyApplication;
    ListView list;

    LunchMenuAdapter adapter;
    TextView header;
    /**
     * Stays empty when the order has seven items or fewer; then a single task sends slo whole.
     */
    ArrayList<ArrayList<StudentLunchOrder>> partitions = new ArrayList<ArrayList<StudentLunchOrder>>();

    public LunchMethodOne() {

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
        selectedFamilyID = MyApplication.getSelectedFamilyID();


        // The selectedObj extra must be an ArrayList of StudentLunchOrder, and getExtras() is
        // expected to be non-null.
        slo = (ArrayList<StudentLunchOrder>) getIntent().getExtras().getSerializable("selectedObj");
        // Split larger orders into batches of seven items
        if (slo.size() > 7) {
            // Batches are taken in index steps of seven, and the last one holds the rest, e.g. 16
            // items give sublists 0–6, 7–13 and 14–15; each is copied into its own ArrayList
            // rather than kept as a view of slo.
            for (int i = 0, n = slo.size(); i < n; i += 7) {
                partitions.add(new ArrayList(slo.subList(i, Math.min(n, i + 7))));


            }
        }
        selectedDate = getIntent().getStringExtra("selectedDate");
        ItemID = getIntent().getStringExtra("ItemID");
        back = getIntent().getStringExtra("Back");


        if (partitions.size() > 0) {
            for (int i = 0; i < partitions.size(); i++) {

                // The clone goes into slo before the task is built, so each task ends up with its
                // own batch list.
                slo = (ArrayList<StudentLunchOrder>) partitions.get(i).clone();

                new lunchOneController(this)
                        .execute("");

            }
        } else {
            new lunchOneController(this)
                    .execute("");
        }

        // Both branches run right after the tasks start, without waiting for replies. A Back extra
        // of "Back" opens StudentLunch with FLAG_ACTIVITY_CLEAR_TOP, and any other value finishes
        // this screen; the extra must be present, since equals is called on it.
        if (back.equals("Back")) {
            Intent intent = new Intent(this, StudentLunch.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    public class lunchOneController extends AsyncTask<String, Void, String> {

        private Context mContext;
        /**
         * Raw reply text; it stays empty when the connection or read throws, which sends
         * onPostExecute to its final toast branch.
         */
        private String page = "";
        // This task's batch, taken when the task is made: onCreate moves slo on to the next
        // batch before the tasks run.
        private ArrayList<StudentLunchOrder> slo = LunchMethodOne.this.slo;

        public lunchOneController(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {

            String ltt;
            // Spaces in the login time become %20 so the value fits in the query string, e.g. "a
            // b" becomes "a%20b".
            ltt = loginTime.replace(" ", "%20");


            StringBuilder SB_URL = new StringBuilder("https://" + district + ".client.lunchportal.example/parentswebjsonwebservice/OnlineOrdering.ashx?");

            SB_URL.append("Request=" + "saveordersinprecheckout" + "&");
            SB_URL.append("DistrictCode=" + district + "&");
            SB_URL.append("UserID=" + userID + "&");
            SB_URL.append("UserType=" + userType + "&");
            SB_URL.append("UUID=" + uuID + "&");
            SB_URL.append("LoginTime=" + ltt + "&");
            // %5b, %7b, %22 and %7d are percent-encoded [, {, " and }, so OrderItemDetails carries
            // a JSON array with one object per item.
            SB_URL.append("OrderItemDetails=%5b");

            // first turns true after the first object, so a comma goes before every object but the
            // first: three items give {..},{..},{..}.
            boolean first = false;

            for (int i = 0; i < slo.size(); i++) {
                if (first) {
                    SB_URL.append(",");
                } else {
                    first = true;
                }
                SB_URL.append("%7b");
                SB_URL.append("%22Count%22:" + "%22" + slo.get(i).getLunchOrderCount() + "%22" + ",");
                SB_URL.append("%22ItemID%22:" + "%22" + slo.get(i).getLunchId() + "%22" + ",");
                // Price is the line total, unit price times count, as Double.toString writes it,
                // e.g. UnitPrice "2.5" and Count "3" give "7.5"; both values must parse as
                // numbers.
                SB_URL.append("%22Price%22:" + "%22" + String.valueOf(Double.parseDouble(slo.get(i).getPrice().toString())
                        * Double.parseDouble(slo.get(i).getLunchOrderCount().toString())) + "%22" + ",");
                SB_URL.append("%22SchoolCode%22:" + "%22" + schoolCode + "%22" + ",");
                SB_URL.append("%22UnitPrice%22:" + "%22" + slo.get(i).getPrice() + "%22" + ",");
                SB_URL.append("%22StudentID%22:" + "%22" + slo.get(i).getStudentID() + "%22" + ",");
                SB_URL.append("%22Date%22:" + "%22" + selectedDate + "%22" + ",");


                // For non-student logins, the family is found by the index of the item's student
                // among MyApp's student IDs. With several family IDs, the family at that same
                // index is used when both arrays have the same length, and otherwise the selected
                // family; with a single family ID, that one is used. If no student ID matches,
                // familyID keeps the value it held before.
                if (!MyApplication.getLoginType().equals("Student")) {


                    for (int s = 0; s < MyApplication.getStudentID().length; s++) {
                        if (MyApplication.getStudentID()[s].equals(slo.get(i).getStudentID())) {

                            if (MyApplication.getFamilyID().length > 1) {
                                if (MyApplication.getStudentID().length == MyApplication.getFamilyID().length) {

                                    familyID = MyApplication.getFamilyID()[s];
                                } else {

                                    familyID = selectedFamilyID;
                                }
                            } else {
                                familyID = MyApplication.getFamilyID()[0];
                            }
                        }
                    }
                } else {
                    // A student login always uses the selected family.
                    familyID = MyApplication.getSelectedFamilyID();
                }

                SB_URL.append("%22FamilyID%22:" + "%22" + familyID + "%22");

                SB_URL.append("%7d");
            }


            SB_URL.append("%5d");


            try {
                URL url = new URL(SB_URL.toString());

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


            // Replies are classed by substring, with "Error" checked before "Success", so a reply
            // holding both is treated as an error.
            if (page.contains("Error")) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LunchMethodOne.this);

                builder
                        .setCancelable(true);

                try {
                    json = new JSONObject(page);

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // The service's own text is shown when the reply has an "Error Message" key; if
                // the reply does not parse, json stays empty, getString throws, and msg remains
                // "Network Error".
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

                // show it; this screen closes once the day is sent, and then the message comes as
                // a toast
                if (!isFinishing()) {
                    builder.show();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            } else if (page.contains("Success")) {
                // A success reply is parsed and its Success value read, but nothing is shown to
                // the user.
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
