/*
 * Shows one kind of medical record for the selected student, chosen by the integer extra
 * "selectedObj" on the launching intent. onCreate copies session values from the application
 * object, then picks a request name and heading from that code and starts the getMedicals task.
 * The task reads the whole HTTP response into its page field on a background thread. Back on the
 * UI thread it parses the "Data1" array into StdMed rows for the adapter, whose rows open
 * StdMedReport when tapped. The request and typechk fields must be set before the task runs,
 * because the task reads both.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.StdMed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits actionBar and topText from BaseActivity, and uses them when setting the action bar
 * title.
 */
public class StudentMedicalEvents extends BaseActivity {

    private TextView title;

    private String username;
    private String password;
    private String userID;
    private String userType;
    private String loginTime;
    private String schoolCode;
    private String districtWide;
    private String familyID;
    private String district;
    private String studentID;
    private String uuID;
    public String general;
    private String event;
    private String details;
    private String selectedStudentName;

    private String conditions;
    private String allergies;
    private String shot;
    private String medication;

    /**
     * The server request name chosen in onCreate from typechk; doInBackground sends it as the
     * Request query parameter.
     */
    private String request;

    private MyApp MyApplication;

    /**
     * Null until the first successful response is shown; the error path clears it only when it
     * already exists.
     */
    private StdMedArrayAdapter adapter;

    /**
     * Rows shown in the list; each successful response replaces it with a new list before a new
     * adapter wraps it.
     */
    private ArrayList<StdMed> sm = new ArrayList<StdMed>();

    /**
     * Code 1 to 7 from the "selectedObj" extra; it decides both the request sent and which JSON
     * fields are read for each row.
     */
    private int typechk;

    /**
     * Number of entries in the "Data1" array of the last successful response.
     */
    private int len;

    private List<List<StdMed>> smgen = new ArrayList<List<StdMed>>();

    private String version;

    Button selectstudent;

    ListView list;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.studentmedicalevents);

        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        ColorChange.viewColorChange(root);

        MyApplication = (MyApp)getApplication();
        // A null district code is treated as an expired session: only the timeout dialog is set
        // up, and its OK button returns to Login with CLEAR_TOP.
        if (MyApplication.getDcode() != null) {

            district = MyApplication.getDcode();
            username = MyApplication.getUsername();
            password = MyApplication.getPassword();
            userID = MyApplication.getPersonID();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            districtWide = MyApplication.getDistrictwide();
            familyID = MyApplication.getSelectedFamilyID();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();
            studentID = MyApplication.getSelectedStudentID();
            version = MyApplication.getVersion();

            title = (TextView) findViewById(R.id.title);

            list = (ListView) findViewById(R.id.View1);

            Bundle extras = getIntent().getExtras();

            // getExtras returns null when the intent carries no extras, so callers must supply a
            // bundle; a missing key reads as 0, which matches no branch below, so nothing is
            // fetched.
            typechk = extras.getInt("selectedObj");

            // With no login type, the dialog's OK button dismisses it and finishes this activity.
            if (MyApplication.getLoginType() ==  null){

                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setCancelable(true);
                dlg.setTitle("Login");
                dlg.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
                dlg.setInverseBackgroundForced(true);
                dlg.setNeutralButton("OK", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finish();

                    }
                });
                dlg.show();
            } else {

                // Any login type other than "Student" shows the selected student's name; a
                // "Student" login shows the logged-in person's own name.
                if (!MyApplication.getLoginType().equals("Student")) {

                    selectedStudentName = MyApplication.getSelectedStudentname();

                } else {

                    selectedStudentName = MyApplication.getLoginPersonName();
                }

            }

            // The student's name is wrapped in a font tag so it is drawn in the inherited topText
            // colour.
            actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName + "</font>"));

            // typechk selects which kind of medical data is shown
            if (typechk == 1) {

                // Code 1 hands off to StudentMedicalProfile without any fetch; this activity is
                // not finished, so it stays beneath it on the back stack.
                Intent intent = new Intent(this, StudentMedicalProfile.class);
                startActivity(intent);

            } else if (typechk == 2) {

                // Codes 2 to 7 all follow this shape: set request and the heading first, then run
                // the task, since doInBackground reads request when it builds the URL.
                request = "GetMedicalConditions";
                title.setText("Medical Conditions");
                getMedicals getMed = new getMedicals(this);
                getMed.execute("");

            } else if (typechk == 3) {

                request = "GetMedicalAllergies";
                title.setText("Allergies");
                getMedicals getMed = new getMedicals(this);
                getMed.execute("");

            } else if (typechk == 4) {

                request = "GetMedicalShotRecord";
                title.setText("Shot Record");
                getMedicals getMed = new getMedicals(this);
                getMed.execute("");

            } else if (typechk == 5) {

                request = "GetMedicalMedications";
                title.setText("Medications");
                getMedicals getMed = new getMedicals(this);
                getMed.execute("");

            } else if (typechk == 6) {

                request = "GetMedicalEvents";
                title.setText("Medical Events");
                getMedicals getMed = new getMedicals(this);
                getMed.execute("");

            } else if (typechk == 7) {

                request = "GetOTCMedications";
                title.setText("OTC Medications");
                getMedicals getOTCM = new getMedicals(this);
                getOTCM.execute("");

            }

        } else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setCancelable(true);
            dlg.setMessage("Session Timeout");
            dlg.setInverseBackgroundForced(true);
            dlg.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent login = new Intent(StudentMedicalEvents.this, Login.class );
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                }
            });
            dlg.show();
        }
    }

    /**
     * Its output lives in the page field rather than in the value doInBackground returns, so
     * onPostExecute reads page directly.
     */
    private class getMedicals extends AsyncTask<String, Void, String> {
        /**
         * Starts empty and gathers the response lines; if the connection fails it stays empty,
         * which sends onPostExecute to its final "Network Error" branch.
         */
        String page="";
        private Context mContext;
        public getMedicals(Context context){

            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Only spaces in the login time are percent-encoded, for example "8:30 AM" becomes
            // "8:30%20AM"; every other value is appended to the URL exactly as stored.
            String loginTime1 = loginTime.replace(" ", "%20");

            // The host name starts with the district code, so each district's request goes to its
            // own subdomain.
            String url = "https://" + district + ".client.schoolportal.example/parentswebjsonwebservice/StudentData.ashx?";
            url += "Request=" + request + "&";
            url += "DistrictCode=" + district + "&";
            url += "studentID=" + studentID + "&";
            url += "UserID=" + userID + "&";
            url += "UserType=" + userType + "&";
            url += "SchoolCode=" + schoolCode + "&";
            url += "DistrictWide=" + districtWide + "&";
            url += "FamilyID=" + familyID  + "&";
            url += "UUID=" + uuID  + "&";
            url += "LoginTime=" + loginTime1 + "&";
            url += "Version=" + version;

            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url)
                        .openConnection();

                InputStream stream = c.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                // readLine drops line terminators, so the lines are joined with nothing between
                // them; this is harmless for a JSON body.
                String buffer = reader.readLine();

                while (buffer != null) {
                    page += buffer;
                    buffer = reader.readLine();
                }

                reader.close();

            } catch (IOException e) {
                // On an IOException, page keeps whatever lines were read before the failure.
                e.printStackTrace();
            }

            // Always returns an empty string, so the result parameter of onPostExecute carries
            // nothing.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // "Error" is tested before "Success", so a body that contains both words is handled as
            // an error. Any rows already on screen are cleared before the dialog opens.
            if (page.contains("Error")) {

                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

                AlertDialog.Builder dlg = new AlertDialog.Builder(StudentMedicalEvents.this);
                dlg.setCancelable(true);
                JSONObject jsonObject = new JSONObject();

                try {
                    // If page is not valid JSON, jsonObject stays the empty object built above, so
                    // the lookup below throws and the message stays "Network Error".
                    jsonObject = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String errmsg = "Network Error";

                // The server's text is shown only when the body has an "Error Message" key; for
                // example {"Error Message":"No records"} displays "No records".
                if (page.contains("Error Message")) {

                    try {
                        errmsg = jsonObject.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    errmsg = "Network Error";
                }

                dlg.setMessage(errmsg);
                dlg.setInverseBackgroundForced(true);
                dlg.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dlg.show();
            } else if (page.contains("Success")) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The value is discarded; a missing "Success" key only prints a stack trace,
                    // and parsing carries on.
                    jsonObject.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // If "Data1" is missing, the exception skips the reassignment below and sm
                    // keeps its previous contents. If a field is missing partway through, sm holds
                    // only the rows parsed before it.
                    JSONArray jsonMainNode1 = jsonObject.getJSONArray("Data1");

                    len = jsonMainNode1.length();

                    // Sized to len; add(i, ...) always appends, because at each step i equals the
                    // list's current size.
                    sm = new ArrayList<StdMed>(len);

                    for (int i = 0; i < len; i++) {

                        if (typechk == 2) {

                            conditions = jsonMainNode1.getJSONObject(i).getString("Condition").toString();

                            sm.add(i, new StdMed(conditions, typechk));
                        } else if (typechk == 3) {

                            allergies = jsonMainNode1.getJSONObject(i).getString("Allergy").toString();

                            sm.add(i, new StdMed(allergies, typechk));
                        } else if (typechk == 4) {

                            // Shot records get four labelled lines, for example "Code: " followed
                            // by the server value.
                            String Code = "Code: " + jsonMainNode1.getJSONObject(i).getString("Code").toString();
                            String Name = "Name: " + jsonMainNode1.getJSONObject(i).getString("Name").toString();
                            String Date = "Date: " + jsonMainNode1.getJSONObject(i).getString("Date").toString();
                            String Comments = "Comments: " + jsonMainNode1.getJSONObject(i).getString("Comments").toString();

                            sm.add(i, new StdMed(Code, Name, Date, Comments, typechk));

                        } else if (typechk == 5) {

                            // Medications get three labelled lines: admission, medication name and
                            // comments.
                            String Admissible = "Admission: " + jsonMainNode1.getJSONObject(i).getString("Admissible").toString();
                            String Medication = "Medication: " + jsonMainNode1.getJSONObject(i).getString("Medication").toString();
                            String Comments = "Comments: " + jsonMainNode1.getJSONObject(i).getString("Comments").toString();

                            sm.add(i, new StdMed(Admissible, Medication, Comments, typechk));
                        } else if (typechk == 6) {

                            // Medical events keep the date and comments unlabelled and pass them
                            // to the three-argument constructor.
                            String Date = jsonMainNode1.getJSONObject(i).getString("Date").toString();
                            String Details = jsonMainNode1.getJSONObject(i).getString("Comments").toString();

                            sm.add(i, new StdMed(Date, Details, typechk));
                        } else if (typechk == 7) {

                            String OTCID = "OTC ID: " + jsonMainNode1.getJSONObject(i).getString("OTCID").toString();
                            String MedicationName = "Medication Name: " + jsonMainNode1.getJSONObject(i).getString("MedicationName").toString();
                            String StudentMedicationAllowed = "Allowed: " + jsonMainNode1.getJSONObject(i).getString("StudentMedicationAllowed").toString();
                            String StudentMedicationNote = "Note: " + jsonMainNode1.getJSONObject(i).getString("StudentMedicationNote").toString();

                            // Argument order differs from the order the fields were read:
                            // medication name, allowed flag, OTC ID, then note.
                            sm.add(i, new StdMed(MedicationName, StudentMedicationAllowed, OTCID, StudentMedicationNote, typechk));
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is built for every successful response and attached to the list,
                // which replaces any earlier rows.
                adapter = new StdMedArrayAdapter(StudentMedicalEvents.this, R.layout.stdmedarrayadapter, sm);

                list.setAdapter(adapter);

            } else {

                // Reached when the body contains neither keyword, which includes an empty page
                // left by a failed connection.
                AlertDialog.Builder dlg = new AlertDialog.Builder(StudentMedicalEvents.this);
                dlg.setCancelable(true);
                dlg.setMessage("Network Error");
                dlg.setInverseBackgroundForced(true);
                dlg.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:


                // The home button returns to StudentMedical; CLEAR_TOP removes the activities
                // above it if it is already on the stack.
                Intent intent = new Intent(this, StudentMedical.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps its own reference to the row list it was given, so getView and the click handler read
     * rows from the same list the adapter displays.
     */
    public class StdMedArrayAdapter extends ArrayAdapter<StdMed> {
        private final Context context;
        private final ArrayList<StdMed> values;

        public StdMedArrayAdapter(Context context, int viewResourceId,
                                  ArrayList<StdMed> values) {
            super(context, viewResourceId, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row view from the same layout the adapter was built with.
            final View rowView = inflater.inflate(R.layout.stdmedarrayadapter, parent, false);

            TextView label = (TextView) rowView.findViewById(R.id.label);

            ColorChange.viewChange(rowView);

            if (values.get(position).getDetails().toString() != null){
                // The row label shows the entry's details text in bold.
                label.setTypeface(Typeface.DEFAULT_BOLD);
                label.setText(values.get(position).getDetails().toString());
            }

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Tapping a row opens StdMedReport with the row's typechk and the StdMed
                    // itself. Because it is passed through putExtra, StdMed must be Serializable
                    // or Parcelable.
                    Intent intent = new Intent(rowView.getContext(), StdMedReport.class);
                    intent.putExtra("typechk", values.get(position).getTypechk());
                    intent.putExtra("selectedObj", values.get(position));
                    // Started from the adapter's context, which is this activity, as set when the
                    // adapter is created.
                    context.startActivity(intent);

                }
            });

            return rowView;
        }

    }

}
