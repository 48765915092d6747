/*
 * Shows one student's class grades for one term, either as a gradebook summary or as report-card
 * grades, chosen by the integer "Type" extra. onCreate copies the session out of MyApp. getTerms
 * then fetches the term list, picks the default term and starts gradesController, which fetches
 * the grade rows and binds them to the list through GradeAdapter. Choosing another term or student
 * in the pick dialogs updates the shared selection fields and MyApp, then runs gradesController
 * again. The report-card button builds an MD5-hashed request and opens it in ReportView. Both
 * tasks read JSON bodies that carry an "Error" or "Success" marker and a "Data1" array.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.student;
import com.lanvilio.project.studentgrades;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click handlers and the two AsyncTasks share this activity's fields. selectedYearID,
 * selectedTermID, selectedStudentID and schoolCode are read whenever a request URL is built, so
 * they must be set before a task or the report button runs.
 */
@SuppressLint("SimpleDateFormat")
public class StudentGradebook extends BaseActivity {
    ListView list;
    GradeAdapter adapter;
    ProgressDialog pgdialog;
    /**
     * Row count of the last parsed Data1 array. Both getTerms and gradesController write it.
     */
    private int len;
    /**
     * Value of the "Type" extra. 1 gives the gradebook layout and request, 2 gives the report-card
     * ones.
     */
    private int typechk;
    private MyApp MyApplication;
    /**
     * defaultTermID comes from the term list. selectedYearID and selectedTermID are the pair sent
     * with every grade and report request.
     */
    private int defaultTermID, selectedYearID, selectedTermID;
    private String selectedStudentID, selectedStudentName, district, password,
            username, loginTime, URL;
    private String userID, userType;
    private String districtWide;
    private String uuID;
    private String schoolCode;
    /**
     * Parallel arrays: the same index holds one student's ID, name and school code, and
     * showStudents relies on that.
     */
    String[] studentIDs;
    String[] studentNames;
    String[] schools;
    private String familyID;
    private ArrayList<student> studentObjects;
    private ArrayList<studentgrades> stgrades;
    private Date time;
    /**
     * utctime is taken from getUTCDate once, in onCreate, and every report hash made on this
     * screen reuses it. reporthash holds the last 32-digit hex digest.
     */
    private String utctime, reporthash;
    Button selectedStudent;
    Button schoolrcard;
    Button term;
    TextView header;

    /**
     * Parallel lists filled by getTerms. Entry i of each list describes the same term, and
     * showTerms reads all three at the clicked position.
     */
    List<String> termNames;
    List<Integer> termIDs, yearIDs;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.studentgradebook);
        ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));

        // The progress dialog stays up through getTerms and the first gradesController run. It is
        // dismissed when grades arrive or when either task hits an error.
        pgdialog = new ProgressDialog(StudentGradebook.this);
        pgdialog.setIndeterminate(true);

        pgdialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.custom_progressbar));

        pgdialog.setMessage("Loading Please wait...");
        pgdialog.show();

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // getExtras must be non-null here. A missing "Type" key gives 0, which takes the
        // report-card branch below.
        typechk = data.getInt("Type");

        MyApplication = (MyApp) getApplication();
        // A null district code means the session data in MyApp is gone, so the else branch sends
        // the user back to Login.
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
            selectedStudentID = MyApplication.getSelectedStudentID();
            selectedStudent = (Button) findViewById(R.id.selectstu);
            term = (Button) findViewById(R.id.term);
            header = (TextView) findViewById(R.id.header);
            schoolrcard = (Button) findViewById(R.id.schoolreportcard);

            // Gradebook mode hides the report-card button. Any other type hides the term button,
            // so in that mode only the default term picked by getTerms is shown.
            if (typechk == 1) {
                header.setText("Grade Book");
                schoolrcard.setVisibility(View.GONE);
            } else {
                header.setText("Report Card");
                term.setVisibility(View.GONE);
            }

            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);

            list = (ListView) findViewById(R.id.listView1);
            // With no login type there is no student to show, and the dialog's OK closes the
            // activity. The code after this if/else still runs.
            if (MyApplication.getLoginType() == null) {
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        StudentGradebook.this);
                adb.setCancelable(true);
                adb.setTitle("Login");
                adb.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
                adb.setInverseBackgroundForced(true);
                adb.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                StudentGradebook.this.finish();
                            }
                        });
                adb.show();
            } else {

                // A non-student login carries a list of students. Their school codes come from the
                // SharedPreferences file "SCHOOL_CODE" under keys Status_0 to Status_(size-1); a
                // size of 0 leaves an empty array.
                if (!MyApplication.getLoginType().equals("Student")) {

                    selectedStudentName = MyApplication
                            .getSelectedStudentname();
                    studentIDs = MyApplication.getStudentID();
                    studentNames = MyApplication.getStudentname();
                    SharedPreferences prefs = getSharedPreferences("SCHOOL_CODE", 0);
                    int size = prefs.getInt("Status_size", 0);
                    schools = new String[size];
                    for (int k = 0; k < size; k++)
                        schools[k] = prefs.getString("Status_" + k, "");
                    // The student picker is offered only when there are at least two names. A
                    // student login hides it and uses the logged-in person's name instead.
                    if (studentNames != null && studentNames.length > 1)
                        selectedStudent.setOnClickListener(handler);
                    else
                        selectedStudent.setVisibility(View.GONE);
                } else {
                    selectedStudent.setVisibility(View.GONE);
                    selectedStudentName = MyApplication.getLoginPersonName();
                }
            }
            // The title shows the selected student's name in the topText color. getTerms then
            // starts the load chain that ends in gradesController.
            actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName + "</font>"));
            new getTerms(this).execute("");
            utctime = getUTCDate();

            schoolrcard.setOnClickListener(handler);
            term.setOnClickListener(handler);
        } else {
            // The progress dialog is dismissed first, because no task will run to close it on this
            // path.
            pgdialog.dismiss();
            AlertDialog.Builder adb = new AlertDialog.Builder(
                    StudentGradebook.this);
            adb.setCancelable(true);
            adb.setMessage("Session Timeout");
            adb.setInverseBackgroundForced(true);
            adb.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(StudentGradebook.this,
                            Login.class);
                    // CLEAR_TOP removes the activities above an existing Login in the back stack,
                    // so the user starts over from that screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            adb.show();
        }
    }

    /**
     * One listener serves all three buttons and dispatches on the view id.
     */
    View.OnClickListener handler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectstu:
                    showStudents();
                    break;

                case R.id.term:
                    showTerms();
                    break;

                case R.id.schoolreportcard:

                    // The report request is signed with an MD5 hash of its parameters and the current UTC time
                    String UrlDistricturl = "/LanviLio/Reports/ReportCard/GetReportCard.cfmSchool=" + schoolCode + "&";

                    // The hashed string lists the same parameters, in the same order, as the query
                    // built below. A fixed string and utctime are appended after them.
                    UrlDistricturl = UrlDistricturl + "District=" + district + "&";
                    UrlDistricturl = UrlDistricturl + "StudentID=" + selectedStudentID + "&";
                    UrlDistricturl = UrlDistricturl + "YearID=" + selectedYearID + "&";
                    UrlDistricturl = UrlDistricturl + "TermID=" + selectedTermID + "&";
                    UrlDistricturl = UrlDistricturl + "GradeLevelOverride=&" + "UserID=" + userID
                            + "&";
                    UrlDistricturl = UrlDistricturl + "UserType=" + userType;
                    UrlDistricturl = UrlDistricturl + "REPORT_SECRET_PLACEHOLDER" + utctime;
                    // MD5 gives 16 bytes. BigInteger with signum 1 reads them as a non-negative
                    // number, so the hex text never gets a minus sign.
                    MessageDigest md = null;
                    try {
                        md = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    md.reset();
                    md.update(UrlDistricturl.getBytes());
                    byte[] digest = md.digest();
                    BigInteger bigInt = new BigInteger(1, digest);
                    reporthash = bigInt.toString(16);
                    // toString(16) drops leading zeros, so the hex is left-padded to 32 digits.
                    // For example, a digest whose first byte is 0x0a prints as 31 digits and gets
                    // one '0' added in front.
                    while (reporthash.length() < 32) {
                        reporthash = "0" + reporthash;
                    }

                    Intent intent = new Intent(StudentGradebook.this, ReportView.class);
                    // The URL opened in ReportView carries the same parameters as the hashed
                    // string, plus reportHash, and ReportView gets a fixed "Report Card" title.
                    URL = "https://" + district + ".client.schoolportal.example/LanviLio/Reports/ReportCard/GetReportCard.cfm"
                            + "?School=" + schoolCode + "&" + "District=" + district + "&"
                            + "StudentID=" + selectedStudentID + "&" + "YearID=" + selectedYearID
                            + "&" + "TermID=" + selectedTermID + "&" + "GradeLevelOverride=&"
                            + "UserID=" + userID + "&" + "UserType=" + userType + "&"
                            + "reportHash=" + reporthash;

                    intent.putExtra("URL", URL);
                    intent.putExtra("Title", "Report Card");
                    startActivity(intent);
                    break;

            }
        }
    };

    /**
     * Lists the terms kept by getTerms. If termNames has not been filled yet, the dialog shows an
     * empty list.
     */
    public void showTerms() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Term");
        builderSingle.setCancelable(true);

        builderSingle.setItems(termNames == null ? new String[]{} : termNames.toArray(new CharSequence[termNames.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Year and term are read at the same index as the clicked name. A term ID of 0 is
                // still stored in MyApp, but it neither changes the button label nor reloads the
                // grades.
                selectedYearID = yearIDs.get(which);
                selectedTermID = termIDs.get(which);
                MyApplication.setSelectedTermID(String.valueOf(selectedTermID));
                if (selectedTermID != 0) {
                    term.setText(termNames.get(which));
                    new gradesController(StudentGradebook.this).execute("");

                }
            }
        });

        final AlertDialog optionDialog = builderSingle.create();
        // The dialog is only shown while the activity is not finishing, so a late call after
        // leaving the screen opens nothing.
        if (!isFinishing()) {
            optionDialog.show();
        }
    }

    public void showStudents() {

        int numStudents = MyApplication.getStudentID().length;

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                StudentGradebook.this);
        builderSingle.setTitle("Select Student");
        builderSingle.setCancelable(true);
        // The clicked index picks the name, ID and school code from the parallel arrays. When the
        // ID is non-null, the choice is written to MyApp, the title is updated and the grades
        // reload for the new student under the current term.
        builderSingle.setItems(studentNames,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedStudentName = studentNames[which];
                        selectedStudentID = studentIDs[which];
                        schoolCode = schools[which];
                        if (selectedStudentID != null) {
                            MyApplication.setSelectedStudentname(selectedStudentName);
                            MyApplication.setSelectedStudentID(selectedStudentID);
                            MyApplication.setSelectedSchoolCode(schoolCode);
                            actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName + "</font>"));
                            new gradesController(StudentGradebook.this)
                                    .execute("");
                        }
                    }
                });

        final AlertDialog optionDialog = builderSingle.create();
        if (!isFinishing()) {
            optionDialog.show();
        }

    }

    /**
     * The up button returns to StudentMain with CLEAR_TOP, which drops the activities stacked
     * above it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(StudentGradebook.this, StudentMain.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            default:

                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Fetches one term's grades for the selected student and binds them to the list. The response
     * body is kept in the field page, not in the task's result.
     */
    public class gradesController extends AsyncTask<String, Void, String> {

        private Context mContext;
        private String page = "";

        public gradesController(Context context) {
            this.mContext = context;

        }

        @Override
        protected String doInBackground(String... params) {

            String request;
            // A typechk of 2 asks for report-card grades. Any other value asks for the gradebook
            // summary.
            if (typechk == 2)
                request = "GetStudentReportCardGrades";
            else
                request = "GetStudentGradebookSummary";
            // Only the spaces in the login time are escaped, as %20. Every other value goes into
            // the query as it is.
            String time = loginTime.replace(" ", "%20");
            String urls = "https://" + district + "."
                    + "client.schoolportal.example/"
                    + "parentswebjsonwebservice/StudentData.ashx?";
            urls = urls + "Request=" + request + "&";
            urls = urls + "DistrictCode=" + district + "&";
            urls = urls + "StudentID=" + selectedStudentID + "&";
            urls = urls + "YearID=" + selectedYearID + "&";
            urls = urls + "TermID=" + selectedTermID + "&";
            urls = urls + "UserID=" + userID + "&";
            urls = urls + "UserType=" + userType + "&";
            urls = urls + "SchoolCode=" + schoolCode + "&";
            urls = urls + "UUID=" + uuID + "&";
            urls = urls + "LoginTime=" + time;

            try {
                URL url = new URL(urls);
                HttpURLConnection client = (HttpURLConnection) url
                        .openConnection();
                InputStream is = client.getInputStream();
                BufferedReader bRead = new BufferedReader(
                        new InputStreamReader(is));
                // readLine strips line breaks, so the lines are joined with no separator. On an
                // IOException, page keeps whatever was read, often nothing, and onPostExecute then
                // shows Network Error.
                String liner = bRead.readLine();
                while (liner != null) {
                    page = page + liner;
                    liner = bRead.readLine();
                }
                bRead.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The return value is not used; onPostExecute reads page instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            pgdialog.dismiss();

            JSONObject jRootObject;
            // These are plain substring tests, checked in order. Any body containing "Error" is
            // handled as a failure, even if it also contains "Success". An empty body falls to the
            // last branch, which closes the activity.
            if (page.contains("Error")) {
                // The old rows are cleared so that a failed reload does not leave the previous
                // student's or term's grades on screen.
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        StudentGradebook.this);
                adb.setCancelable(true);
                // If the body is not valid JSON, the empty object is kept, getString throws, and
                // the message falls back to Network Error.
                jRootObject = new JSONObject();
                try {
                    jRootObject = new JSONObject(page);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                String msg;
                if (page.contains("Error Message")) {
                    try {
                        msg = jRootObject.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "Network Error";
                    }
                } else {
                    msg = "Network Error";
                }

                adb.setMessage(msg);
                adb.setInverseBackgroundForced(true);
                adb.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }

                        });
                adb.show();

            } else if (page.contains("Success")) {
                jRootObject = new JSONObject();
                try {
                    jRootObject = new JSONObject(page);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    jRootObject.getString("Success");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONArray values;
                // stgrades starts empty, so a missing or malformed Data1 still gives the adapter
                // an empty list. A JSONException in the middle of the loop keeps the rows parsed
                // so far.
                stgrades = new ArrayList<studentgrades>();
                try {
                    values = jRootObject.getJSONArray("Data1");
                    len = values.length();
                    stgrades = new ArrayList<studentgrades>(len);
                    String classid, classname, score, grade, gradecolor;
                    for (int i = 0; i < len; i++) {
                        classid = values.getJSONObject(i).getString("ClassID");
                        classid = values.getJSONObject(i).getString("ClassID")
                                .toString();

                        classname = values.getJSONObject(i).getString(
                                "ClassName");
                        classname = values.getJSONObject(i)
                                .getString("ClassName").toString();

                        // In gradebook mode the score is the "Average" field and the grade is
                        // "LetterGrade". In report-card mode the score is "ReportCardGrade" and
                        // the grade is null. Any missing key throws and ends the loop.
                        if (typechk == 1)
                            score = values.getJSONObject(i).getString("Average") == null ? null : values.getJSONObject(i).getString("Average").toString();
                        else
                            score = values.getJSONObject(i).getString("ReportCardGrade") == null ? null : values.getJSONObject(i).getString("ReportCardGrade").toString();

                        gradecolor = values.getJSONObject(i).getString(
                                "GradeColor") == null ? null : values.getJSONObject(i).getString("GradeColor").toString();

                        if (typechk == 1)
                            grade = values.getJSONObject(i).getString("LetterGrade") == null ? null : values.getJSONObject(i).getString("LetterGrade").toString();
                        else
                            grade = null;
                        stgrades.add(i, new studentgrades(typechk, classname,
                                gradecolor, grade, score,
                                classid));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is built on each load, replacing the one bound to the list.
                adapter = new GradeAdapter(StudentGradebook.this,
                        R.layout.gradeadapter, stgrades, typechk);
                list.setAdapter(adapter);
            } else {
                // An unrecognized body shows Network Error, and the dialog's OK closes this
                // screen.
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        StudentGradebook.this);
                adb.setCancelable(true);
                adb.setMessage("Network Error");
                adb.setInverseBackgroundForced(true);
                adb.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                StudentGradebook.this.finish();
                            }
                        });
                adb.show();
            }
        }
    }

    /**
     * Fetches the term list for the selected student, keeps the terms up to the default one, and
     * starts the first grade load.
     */
    private class getTerms extends AsyncTask<String, Void, String> {

        private Context mContext;
        String page = "";

        public getTerms(Context context) {
            mContext = context;
        }

        protected String doInBackground(String... arg0) {

            String urls = "https://" + district + "."
                    + "client.schoolportal.example/";
            urls = urls + "parentswebjsonwebservice/StudentData.ashx?";
            urls = urls + "Request=GetTermList&";
            urls = urls + "DistrictCode=" + district + "&";
            // Only the district and the student are sent. Year and term IDs come back in the
            // response.
            urls = urls + "StudentID=" + selectedStudentID;
            try {
                URL url = new URL(urls);
                HttpURLConnection client = (HttpURLConnection) url
                        .openConnection();
                InputStream is = client.getInputStream();

                BufferedReader bRead = new BufferedReader(
                        new InputStreamReader(is));
                String liner = bRead.readLine();
                while (liner != null) {
                    page = page + liner;
                    liner = bRead.readLine();
                }
                bRead.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";

        }

        @Override
        protected void onPreExecute() {

        }

        protected void onPostExecute(String result) {

            JSONObject jRootObject;
            // The error and unknown-response paths dismiss the progress dialog here, because no
            // grade load follows. The success path leaves it up for gradesController to close.
            if (page.contains("Error")) {
                pgdialog.dismiss();
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        StudentGradebook.this);
                adb.setCancelable(true);
                jRootObject = new JSONObject();
                try {
                    jRootObject = new JSONObject(page);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                String msg;
                if (page.contains("Error Message")) {
                    try {
                        msg = jRootObject.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "Network Error";
                    }
                } else {
                    msg = "Network Error";
                }

                adb.setMessage(msg);
                adb.setInverseBackgroundForced(true);
                adb.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }

                        });
                adb.show();

            } else if (page.contains("Success")) {
                jRootObject = new JSONObject();
                try {
                    jRootObject = new JSONObject(page);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    jRootObject.getString("Success");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONArray values;
                try {
                    values = jRootObject.getJSONArray("Data1");
                    len = values.length();
                    termNames = new ArrayList<String>();
                    yearIDs = new ArrayList<Integer>();
                    termIDs = new ArrayList<Integer>();
                    String termname;
                    // Each row carries its own DefaultTermID. A row is kept when its TermID is at
                    // or below that default, and the row whose TermID equals it sets the button
                    // label. For example, with TermIDs 1, 2 and 3 and a default of 2, terms 1 and
                    // 2 are listed, 3 is dropped, and the label shows term 2's name.
                    for (int i = 0; i < len; i++) {

                        termname = values.getJSONObject(i).getString("Name");
                        defaultTermID = values.getJSONObject(i).getInt(
                                "DefaultTermID");
                        selectedYearID = values.getJSONObject(i).getInt(
                                "YearID");
                        selectedTermID = values.getJSONObject(i).getInt(
                                "TermID");

                        if (defaultTermID == selectedTermID)
                            term.setText(termname);

                        if (defaultTermID >= selectedTermID) {

                            termNames.add(termname);
                            yearIDs.add(selectedYearID);
                            termIDs.add(selectedTermID);
                        }

                    }
                    // After the loop, the selection is the last row's default term, paired with
                    // the last row's YearID. Both defaults are stored in MyApp before the grade
                    // load starts.
                    selectedTermID = defaultTermID;
                    MyApplication.setDefaultTermID(String
                            .valueOf(defaultTermID));
                    MyApplication.setSelectedTermID(String
                            .valueOf(selectedTermID));
                    MyApplication.setDefaultYearID(String.valueOf(selectedYearID));
                    new gradesController(StudentGradebook.this).execute("");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure ends the load chain here, so the progress dialog is closed.
                    pgdialog.dismiss();
                }
            } else {
                pgdialog.dismiss();
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        StudentGradebook.this);
                adb.setCancelable(true);
                adb.setMessage("Network Error");
                adb.setInverseBackgroundForced(true);
                adb.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                StudentGradebook.this.finish();
                            }
                        });
                // The dialog is shown only while the activity is not finishing, and its OK closes
                // the screen.
                if (!isFinishing()) {
                    adb.show();
                }
            }
        }

    }

}
