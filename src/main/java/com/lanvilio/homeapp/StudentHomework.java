/*
 * Shows a seven-day homework table for one student and opens a detail screen for any day whose
 * count is above zero. onCreate copies the session values held in MyApp into fields, wires the
 * date and student buttons, then starts hwController. The same task starts again after
 * CalendarDatePicker returns a date or a student is picked in showStudents. The task fetches two
 * variants of the weekly homework request in the background. onPostExecute merges them into shw,
 * counts entries per date in myMap and fills rows 0 to 6 in the order the dates first appear.
 * doInBackground reads district, selectedStudentID, schoolCode and selectedDate when it runs, so
 * they must be set before execute is called.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilio.project.StudentHW;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buttons, row views and student arrays are assigned only in the session branch of onCreate,
 * and every later method relies on that branch having run.
 */
public class StudentHomework extends BaseActivity {
    TextView header;
    Button date, selectedStudent;
    /**
     * Maps each date to its entry count for the current run. LinkedHashMap keeps keys in insertion
     * order, which is the order rows 0 to 6 are filled.
     */
    private Map<String, Integer> myMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /**
     * Short month-name format in the device's default locale, used by getMonth to turn a full
     * month name into its abbreviation.
     */
    private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
    TextView month0, day0, weekday0, hwamnt0;
    TextView month1, day1, weekday1, hwamnt1;
    TextView month2, day2, weekday2, hwamnt2;
    TextView month3, day3, weekday3, hwamnt3;
    TextView month4, day4, weekday4, hwamnt4;
    TextView month5, day5, weekday5, hwamnt5;
    TextView month6, day6, weekday6, hwamnt6;
    String[] termNames;
    String[] termIDs;
    String[] studentIDs;
    String[] studentNames;
    /**
     * Session values copied from MyApp in onCreate. selectedDate, selectedStudentID,
     * selectedStudentName and schoolCode also change later, through the date picker result and the
     * student picker.
     */
    private String schoolCode, userType, userID, district, uuID,loginTime, selectedDate, selectedStudentName, selectedStudentID,version;
    ProgressDialog pgdialog;
    /**
     * Merged homework list of the latest completed run. Row listeners read this field at click
     * time, so they pass the list from whichever run finished last.
     */
    private ArrayList<StudentHW> shw;
    private Context context;
    private MyApp MyApplication;
    /**
     * School codes read from the SCHOOL_CODE preferences, indexed like studentNames and
     * studentIDs, and filled only for logins other than Student.
     */
    private String[] schools;
    private TableLayout Table;
    private TableRow row0, row1, row2, row3, row4, row5, row6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studenthomework);
        View rootView = this.findViewById(android.R.id.content);
        // Runs after setContentView so the content view already holds the inflated layout.
        ColorChange.viewColorChange((ViewGroup) rootView);

        // The progress dialog opens before the session check. It is dismissed in
        // hwController.onPostExecute, or by the timeout path when no request starts.
        pgdialog = new ProgressDialog(this);
        pgdialog.setIndeterminate(true);
        Drawable draw = getResources().getDrawable(R.drawable.custom_progressbar);
        pgdialog.setIndeterminateDrawable(draw);
        pgdialog.setMessage("Loading Please wait...");
        pgdialog.show();

        MyApplication = (MyApp) StudentHomework.this.getApplication();

        // A missing district code is taken as no session, and the else branch at the end shows the
        // timeout alert instead of loading anything.
        if (MyApplication.getDcode() != null){
            district = MyApplication.getDcode();
            userID = MyApplication.getPersonID();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();
            selectedStudentID = MyApplication.getSelectedStudentID();
            selectedStudentName = MyApplication.getSelectedStudentname();
            version = MyApplication.getVersion();
            header = (TextView) findViewById(R.id.header);
            date = (Button) findViewById(R.id.date);
            selectedStudent= (Button)findViewById(R.id.selectstu);
            header.setText("Homework");

            // With no login type, the alert closes the screen only once OK is pressed. The setup
            // after this if chain still runs meanwhile, including the request at the bottom.
            if (MyApplication.getLoginType() == null){
                AlertDialog.Builder alert = new AlertDialog.Builder(StudentHomework.this);
                alert.setCancelable(true);
                alert.setTitle("Login");
                alert.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
                alert.setInverseBackgroundForced(true);
                alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        }
                );
                alert.show();
            }
            else if ( !MyApplication.getLoginType().equals("Student") ) {
                // Any login type other than Student gets the list of students. The picker button
                // stays only when there is more than one name to switch between.
                selectedStudentName = MyApplication.getSelectedStudentname();
                studentIDs = MyApplication.getStudentID();
                studentNames = MyApplication.getStudentname();
                // Schools are stored under Status_0 to Status_(n-1), with n under Status_size. A
                // missing count gives an empty array, and a missing entry becomes an empty string.
                SharedPreferences sp = getSharedPreferences("SCHOOL_CODE", 0);
                int size = sp.getInt("Status_size", 0);
                StudentHomework.this.schools= new String[size];
                for (int i = 0; i < size; i++)
                {
                    StudentHomework.this.schools[i]= sp.getString("Status_" + i, "");
                }
                if(studentNames.length>1) {
                    selectedStudent.setOnClickListener(handler);
                }
                else
                {
                    selectedStudent.setVisibility(View.GONE);
                }
            }else{
                // A Student login views its own homework, so the title uses the login person's
                // name rather than a selected student.
                selectedStudent.setVisibility(View.GONE);
                selectedStudentName = MyApplication.getLoginPersonName();
            }
            actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>" + selectedStudentName + "</font>"));
            // A fresh activity has no date yet, so it starts on today's date in yyyy-MM-dd form.
            // Locale.US keeps the digits ASCII for the URL.
            if (selectedDate == null) {
                SimpleDateFormat todaysdate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                selectedDate = todaysdate.format(new Date());
            }
            date.setOnClickListener(handler);

            // The action bar gets an up arrow, which onOptionsItemSelected handles as
            // android.R.id.home.
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            Table = (TableLayout) findViewById(R.id.table);
            row0 = (TableRow) findViewById(R.id.Row0);
            month0 = (TextView) findViewById(R.id.month0);
            day0 = (TextView) findViewById(R.id.day0);
            weekday0 = (TextView) findViewById(R.id.weekday0);
            hwamnt0 = (TextView) findViewById(R.id.hwamnt0);
            // INVISIBLE rather than GONE keeps each count cell's space in its row. onPostExecute
            // makes a cell visible only for a date with a count above zero.
            hwamnt0.setVisibility(View.INVISIBLE);

            row1 = (TableRow) findViewById(R.id.Row1);
            month1 = (TextView) findViewById(R.id.month1);
            day1 = (TextView) findViewById(R.id.day1);
            weekday1 = (TextView) findViewById(R.id.weekday1);
            hwamnt1 = (TextView) findViewById(R.id.hwamnt1);
            hwamnt1.setVisibility(View.INVISIBLE);

            row2 = (TableRow) findViewById(R.id.Row2);
            month2 = (TextView) findViewById(R.id.month2);
            day2 = (TextView) findViewById(R.id.day2);
            weekday2 = (TextView) findViewById(R.id.weekday2);
            hwamnt2 = (TextView) findViewById(R.id.hwamnt2);
            hwamnt2.setVisibility(View.INVISIBLE);

            row3 = (TableRow) findViewById(R.id.Row3);
            month3 = (TextView) findViewById(R.id.month3);
            day3 = (TextView) findViewById(R.id.day3);
            weekday3 = (TextView) findViewById(R.id.weekday3);
            hwamnt3 = (TextView) findViewById(R.id.hwamnt3);
            hwamnt3.setVisibility(View.INVISIBLE);

            row4 = (TableRow) findViewById(R.id.Row4);
            month4 = (TextView) findViewById(R.id.month4);
            day4 = (TextView) findViewById(R.id.day4);
            weekday4 = (TextView) findViewById(R.id.weekday4);
            hwamnt4 = (TextView) findViewById(R.id.hwamnt4);
            hwamnt4.setVisibility(View.INVISIBLE);

            row5 = (TableRow) findViewById(R.id.Row5);
            month5 = (TextView) findViewById(R.id.month5);
            day5 = (TextView) findViewById(R.id.day5);
            weekday5 = (TextView) findViewById(R.id.weekday5);
            hwamnt5 = (TextView) findViewById(R.id.hwamnt5);
            hwamnt5.setVisibility(View.INVISIBLE);

            row6 = (TableRow) findViewById(R.id.Row6);
            month6 = (TextView) findViewById(R.id.month6);
            day6 = (TextView) findViewById(R.id.day6);
            weekday6 = (TextView) findViewById(R.id.weekday6);
            hwamnt6 = (TextView) findViewById(R.id.hwamnt6);
            hwamnt6.setVisibility(View.INVISIBLE);



            // The constructor does not store the context argument. The task reaches the activity's
            // fields through its enclosing instance.
            hwController cont = new hwController(this);
            cont.execute("");
        } else {
            // No request starts on this path, so the progress dialog is closed here rather than in
            // onPostExecute.
            pgdialog.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(StudentHomework.this);
            alert.setCancelable(true);
            alert.setMessage("Session Timeout");
            alert.setInverseBackgroundForced(true);
            alert.setNeutralButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                            Intent nextScreen = new Intent(StudentHomework.this, Login.class);
                            // If Login is already in the task, CLEAR_TOP closes the activities
                            // above it, this one included.
                            nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(nextScreen);

                        }
                    });
            alert.show();
        }

    }

    /**
     * One listener serves both buttons and routes by view id. Views with other ids are ignored.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectstu:
                    showStudents();
                    break;
                case R.id.date:
                    showDatePicker();
                    break;
            }

        }
    };
    /**
     * Opens the date picker with request code 0. The chosen date comes back in onActivityResult.
     */
    public void showDatePicker(){
        Intent myIntent = new Intent(this, CalendarDatePicker.class);
        this.startActivityForResult(myIntent, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            selectedDate = data.getStringExtra("seldate");
            hwController cont = new hwController(this);
            cont.execute("");
        }
    }
    /**
     * AsyncTask that performs the two weekly homework requests off the main thread and fills the
     * table on it. An AsyncTask instance can run only once, so every reload creates a new one.
     * Both responses are kept in its own fields rather than passed through the result value.
     */
    public class hwController extends AsyncTask<String, Void, String> {
        /**
         * Raw bodies of the two responses. Each stays empty when its request fails before reading.
         */
        private String resultHtml = "";
        private String resultNonHtml = "";
        String urlHtml = null;
        String urlNonHtml = null;

        public hwController(Context c) {
        }


        /**
         * Both URLs carry the same parameters and differ only in the Request value. Values are
         * appended as they are, except LoginTime, whose spaces become %20.
         */
        protected String doInBackground(String... aurl) {
            String urlLoginTime = loginTime.replace(" ", "%20");
            String URLTermId= MyApplication.getSelectedTermID();

            // The host name begins with the district code, so each district is reached through its
            // own subdomain.
            urlHtml = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
            urlHtml+="Request=GetWeeklyHomeworkWithHTML&";
            urlHtml+="DistrictCode="+district+"&";
            urlHtml+="StudentID="+selectedStudentID+"&";
            urlHtml+="SchoolCode="+schoolCode+"&";
            urlHtml+="DistrictWide="+districtWide+"&";
            urlHtml+="ClassID=1&";
            urlHtml+="UserType="+userType+"&";
            urlHtml+="UserID="+userID+"&";
            urlHtml+="LocalDate="+selectedDate+"&";
            urlHtml+="UUID="+uuID+"&";
            urlHtml+="LoginTime="+urlLoginTime+"&";
            urlHtml+="TermID="+URLTermId+"&";
            urlHtml+="Version="+version;

            urlNonHtml = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
            urlNonHtml+="Request=GetWeeklyHomework&";
            urlNonHtml+="DistrictCode="+district+"&";
            urlNonHtml+="StudentID="+selectedStudentID+"&";
            urlNonHtml+="SchoolCode="+schoolCode+"&";
            urlNonHtml+="DistrictWide="+districtWide+"&";
            urlNonHtml+="ClassID=1&";
            urlNonHtml+="UserType="+userType+"&";
            urlNonHtml+="UserID="+userID+"&";
            urlNonHtml+="LocalDate="+selectedDate+"&";
            urlNonHtml+="UUID="+uuID+"&";
            urlNonHtml+="LoginTime="+urlLoginTime+"&";
            urlNonHtml+="TermID="+URLTermId+"&";
            urlNonHtml+="Version="+version;
            // The requests run one after the other. An IOException in the first skips the second,
            // and any failure leaves the bodies as read up to that point.
            try {
                URL urlObjectHtml;
                urlObjectHtml = new URL(urlHtml);

                HttpURLConnection urlConnectionHtml = (HttpURLConnection) urlObjectHtml.openConnection();

                InputStream isHtml = urlConnectionHtml.getInputStream();
                BufferedReader rdHtml = new BufferedReader(new InputStreamReader(isHtml));

                String lineHtml = rdHtml.readLine();

                // readLine drops the line breaks, so the body is joined into one string, which the
                // JSON parser reads the same way.
                while (lineHtml != null) {
                    resultHtml += lineHtml;
                    lineHtml = rdHtml.readLine();
                }

                rdHtml.close();

                URL urlObjectNonHtml = new URL(urlNonHtml);

                HttpURLConnection urlConnectionNonHtml = (HttpURLConnection) urlObjectNonHtml.openConnection();

                InputStream isNonHtml = urlConnectionNonHtml.getInputStream();
                BufferedReader rdNonHtml = new BufferedReader(new InputStreamReader(isNonHtml));

                String lineNonHtml = rdNonHtml.readLine();

                while (lineNonHtml != null) {
                    resultNonHtml += lineNonHtml;
                    lineNonHtml = rdNonHtml.readLine();
                }

                rdNonHtml.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The return value is not used; onPostExecute reads resultHtml and resultNonHtml
            // instead.
            return "";
        }

        /**
         * Runs on the main thread. The branch is chosen by substring search on the raw HTML body:
         * Success anywhere means data, then Error, otherwise a generic message. The plain response
         * is read only in the Success branch.
         */
        protected void onPostExecute(String rslt) {
            // Closed before any branch, so the dialog never stays open after a run.
            pgdialog.dismiss();

            if (resultHtml.contains("Success")) {
                JSONArray jArr = null;
                // jsonrootHtml starts as an empty object, so a failed parse ends in a caught
                // JSONException at getJSONArray rather than a null dereference. jsonrootNonHtml
                // stays null when its parse fails, which skips the merge.
                JSONObject jsonrootHtml = new JSONObject(), jsonrootNonHtml = null;

                try {
                    jsonrootHtml = new JSONObject(resultHtml);
                    jsonrootNonHtml = new JSONObject(resultNonHtml);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shw = new ArrayList<StudentHW>();
                try {

                    // entries from the plain response already present in the HTML response are skipped
                    Set<String> eliminateDuplicate = new HashSet<String>();

                    jArr = jsonrootHtml.getJSONArray("Data1");
                    // HTML entries fill indexes 0 to n-1 in the server's order.
                    shw = new ArrayList<StudentHW>(jArr.length());
                    for (int i = 0; i < jArr.length(); i++) {
                        String tempday = jArr.getJSONObject(i).getString("Homework_date");
                        String dayname = jArr.getJSONObject(i).getString("Homework_day");
                        String tempdue = jArr.getJSONObject(i).getString("Homework_duedate");
                        String temptitle = jArr.getJSONObject(i).getString("Homework_title");
                        String tempdesc = jArr.getJSONObject(i).getString("Homework_summary");
                        String tempitems = jArr.getJSONObject(i).getString("Homework_item");
                        String tempstud = jArr.getJSONObject(i).getString("student");
                        String tempcid = jArr.getJSONObject(i).getString("Class");
                        String temphwtyp = jArr.getJSONObject(i).getString("HWType");
                        String tempcls = jArr.getJSONObject(i).getString("Class_name");

                        // The key joins date, day name, due date, title and class name with no
                        // separator. Summary, items, student, class id and type are left out, so
                        // two entries that differ only there count as one.
                        eliminateDuplicate.add(tempday+dayname+tempdue+temptitle+tempcls);
                        shw.add(i, new StudentHW(tempday, dayname, tempdue, temptitle, tempdesc, tempitems, tempstud,tempcid,temphwtyp,tempcls));
                    }

                    if(jsonrootNonHtml != null) {
                        jArr = jsonrootNonHtml.getJSONArray("Data1");

                        for (int i = 0; i < jArr.length(); i++) {
                            String tempday = jArr.getJSONObject(i).getString("Homework_date");
                            String dayname = jArr.getJSONObject(i).getString("Homework_day");
                            String tempdue = jArr.getJSONObject(i).getString("Homework_duedate");
                            String temptitle = jArr.getJSONObject(i).getString("Homework_title");
                            String tempdesc = jArr.getJSONObject(i).getString("Homework_summary");
                            String tempitems = jArr.getJSONObject(i).getString("Homework_item");
                            String tempstud = jArr.getJSONObject(i).getString("student");
                            String tempcid = jArr.getJSONObject(i).getString("Class");
                            String temphwtyp = jArr.getJSONObject(i).getString("HWType");
                            String tempcls = jArr.getJSONObject(i).getString("Class_name");

                            // Set.add returns false for a key already seen, so only new
                            // combinations go in. Each goes in at position i, shifting later
                            // entries, not at the end. Example: HTML gave A, B, C and plain entry
                            // 1 is new, so the list becomes A, X, B, C.
                            if (eliminateDuplicate.add(tempday + dayname + tempdue + temptitle + tempcls)){
                                shw.add(i, new StudentHW(tempday, dayname, tempdue, temptitle, tempdesc, tempitems, tempstud,tempcid,temphwtyp,tempcls));
                            }

                        }
                    }

                } catch (JSONException e) {
                    // Reading stops at the failing entry. Entries added before it stay in shw and
                    // are still counted.
                    e.printStackTrace();
                }

                // The map is a field reused by every run, so without clearing, counts from an
                // earlier date or student would carry over.
                myMap.clear();

                // the first entry of a date counts as zero, each further one adds one
                for (int i = 0; i < shw.size(); i++) {
                    // Homework_date is expected in dash-separated year-month-day form, because
                    // getMonth and getDay split it on "-".
                    String key = shw.get(i).getHw_date();
                    // Example: for dates A, A, A, B in shw the map ends as A=2, B=0, with A first
                    // in key order because it was inserted first.
                    if (myMap.containsKey(key)) {
                        int count = myMap.get(key) + 1;
                        myMap.put(key, count);
                    } else {
                        myMap.put(key, 0);
                    }
                }

                // Both lists follow myMap's key order, so index k in weekDates and hwAmounts
                // refers to the same date.
                List<String> weekDates = new ArrayList<String>(7);
                List<Integer> hwAmounts = new ArrayList<Integer>(7);

                for (String key : myMap.keySet()) {
                    weekDates.add(key);
                    hwAmounts.add(myMap.get(key));
                }

                // The rows read indexes 0 to 6 directly. The response is expected to cover at
                // least seven distinct dates; a reply that could not be read leaves the rows as
                // they are.
                if (weekDates.size() < 7) {
                    return;
                }
                // datime0 is final because the click listeners below capture it. Each of the seven
                // blocks repeats this pattern for its own index.
                final String datime0 = weekDates.get(0);
                String mstr0 = getMonth(datime0);
                month0.setText(mstr0);
                String dd0 = getDay(datime0);
                day0.setText(dd0);
                // The cell shows the map value itself, so a date with a single entry shows 0 and
                // stays hidden.
                String mamnt0 = String.valueOf(hwAmounts.get(0));
                hwamnt0.setText(mamnt0);
                // Only a count above zero makes the row and its count cell open the detail screen.
                // Otherwise the cell is hidden and the row is marked not clickable.
                if (hwAmounts.get(0) > 0) {
                    hwamnt0.setVisibility(View.VISIBLE);
                    row0.setClickable(true);
                    row0.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            // The whole merged list goes to StdHWDetail along with this row's date
                            // string. ArrayList is Serializable, so the Serializable overload of
                            // putExtra is used.
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime0);
                            startActivity(intent);
                        }
                    });
                    // The count cell gets its own listener with the same intent, so tapping the
                    // cell and tapping the rest of the row both open the detail screen.
                    hwamnt0.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime0);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Rows are reused across runs, so a zero count resets the visibility and
                    // clickability left by an earlier run.
                    hwamnt0.setVisibility(View.INVISIBLE);
                    row0.setClickable(false);
                }

                // Same steps as row 0, for the second distinct date.
                final String datime1 = weekDates.get(1);
                String mstr1 = getMonth(datime1);
                month1.setText(mstr1);
                String dd1 = getDay(datime1);
                day1.setText(dd1);
                String mamnt1 = String.valueOf(hwAmounts.get(1));
                hwamnt1.setText(mamnt1);
                if (hwAmounts.get(1) > 0) {
                    hwamnt1.setVisibility(View.VISIBLE);
                    row1.setClickable(true);
                    row1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime1);
                            startActivity(intent);
                        }
                    });
                    hwamnt1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime1);
                            startActivity(intent);
                        }
                    });
                } else {
                    hwamnt1.setVisibility(View.INVISIBLE);
                    row1.setClickable(false);
                }

                // Same steps as row 0, for the third distinct date.
                final String datime2 = weekDates.get(2);
                String mstr2 = getMonth(datime2);
                month2.setText(mstr2);
                String dd2 = getDay(datime2);
                day2.setText(dd2);
                String mamnt2 = String.valueOf(hwAmounts.get(2));
                hwamnt2.setText(mamnt2);
                if (hwAmounts.get(2) > 0) {
                    hwamnt2.setVisibility(View.VISIBLE);
                    row2.setClickable(true);
                    row2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime2);
                            startActivity(intent);
                        }
                    });
                    hwamnt2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime2);
                            startActivity(intent);
                        }
                    });
                } else {
                    hwamnt2.setVisibility(View.INVISIBLE);
                    row2.setClickable(false);
                }

                // Same steps as row 0, for the fourth distinct date.
                final String datime3 = weekDates.get(3);
                String mstr3 = getMonth(datime3);
                month3.setText(mstr3);
                String dd3 = getDay(datime3);
                day3.setText(dd3);
                String mamnt3 = String.valueOf(hwAmounts.get(3));
                hwamnt3.setText(mamnt3);
                if (hwAmounts.get(3) > 0) {
                    hwamnt3.setVisibility(View.VISIBLE);
                    row3.setClickable(true);
                    row3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime3);
                            startActivity(intent);
                        }
                    });
                    hwamnt3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime3);
                            startActivity(intent);
                        }
                    });
                } else {
                    hwamnt3.setVisibility(View.INVISIBLE);
                    row3.setClickable(false);
                }

                // Same steps as row 0, for the fifth distinct date.
                final String datime4 = weekDates.get(4);
                String mstr4 = getMonth(datime4);
                month4.setText(mstr4);
                String dd4 = getDay(datime4);
                day4.setText(dd4);
                String mamnt4 = String.valueOf(hwAmounts.get(4));
                hwamnt4.setText(mamnt4);
                if (hwAmounts.get(4) > 0) {
                    hwamnt4.setVisibility(View.VISIBLE);
                    row4.setClickable(true);
                    row4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime4);
                            startActivity(intent);
                        }
                    });
                    hwamnt4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime4);
                            startActivity(intent);
                        }
                    });
                } else {
                    hwamnt4.setVisibility(View.INVISIBLE);
                    row4.setClickable(false);
                }

                // Same steps as row 0, for the sixth distinct date.
                final String datime5 = weekDates.get(5);
                String mstr5 = getMonth(datime5);
                month5.setText(mstr5);
                String dd5 = getDay(datime5);
                day5.setText(dd5);
                String mamnt5 = String.valueOf(hwAmounts.get(5));
                hwamnt5.setText(mamnt5);
                if (hwAmounts.get(5) > 0) {
                    hwamnt5.setVisibility(View.VISIBLE);
                    row5.setClickable(true);
                    row5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime5);
                            startActivity(intent);
                        }
                    });
                    hwamnt5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime5);
                            startActivity(intent);
                        }
                    });
                } else {
                    hwamnt5.setVisibility(View.INVISIBLE);
                    row5.setClickable(false);
                }

                // Index 6 is the last row. Dates past the seventh distinct one are counted in
                // myMap but never shown.
                final String datime6 = weekDates.get(6);
                String mstr6 = getMonth(datime6);
                month6.setText(mstr6);
                String dd6 = getDay(datime6);
                day6.setText(dd6);
                String mamnt6 = String.valueOf(hwAmounts.get(6));
                hwamnt6.setText(mamnt6);
                if (hwAmounts.get(6) > 0) {
                    hwamnt6.setVisibility(View.VISIBLE);
                    row6.setClickable(true);
                    row6.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime6);
                            startActivity(intent);
                        }
                    });
                    hwamnt6.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(StudentHomework.this, StdHWDetail.class);
                            intent.putExtra("selectedObj", shw);
                            intent.putExtra("selectedDate", datime6);
                            startActivity(intent);
                        }
                    });
                } else {
                    hwamnt6.setVisibility(View.INVISIBLE);
                    row6.setClickable(false);
                }
            } else if (resultHtml.contains("Error")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentHomework.this);
                builder.setCancelable(true);

                JSONObject jsonroot = new JSONObject();
                try {
                    jsonroot = new JSONObject(resultHtml);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String errMsg = "Server Error";

                // Checked on the raw text, so the key lookup is tried only when that exact phrase
                // appears in the body.
                if (resultHtml.contains("Error Message")) {
                    try {
                        errMsg = jsonroot.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errMsg = "Server Error";
                }

                builder.setMessage(errMsg);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {
                            // The empty handler still closes the dialog, because pressing an
                            // AlertDialog button dismisses it.
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            }
                        });

                // The response can arrive after the user has left the screen. This check avoids
                // showing a dialog on an activity that is finishing.
                if (!isFinishing()) {
                    builder.show();
                }

            } else {
                // Reached by any body with neither Success nor Error, including an empty one after
                // a failed request.
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentHomework.this);
                builder.setCancelable(true);
                builder.setMessage("Server Error");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                if (!isFinishing()) {
                    builder.show();
                }
            }
        }


        /**
         * Takes the second dash-separated field as a month number, looks up its full name in the
         * default locale and reparses it with the MMM format to get the short name. For a middle
         * field of 03 in an English locale, months[2] is March and the result is Mar. A
         * ParseException returns null. A field outside 1 to 12 throws
         * ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
         */
        public String getMonth(String hwDate) {
            String parsedDate = null;
            Date date;
            String[] str = hwDate.split("-");
            int mind = Integer.parseInt(str[1]);
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] months = dfs.getMonths();
            String mName = months[mind - 1];
            try {
                date = monstr.parse(mName);
                parsedDate = monstr.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return parsedDate;
        }

        /**
         * Returns the third dash-separated field as text, unparsed, so a leading zero stays: a day
         * field of 07 is shown as 07.
         */
        public String getDay(String hwDate) {
            String[] str = hwDate.split("-");
            return str[2];
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts StudentMain with CLEAR_TOP. If StudentMain is already in the task,
        // the screens above it, this one included, are closed.
        switch (item.getItemId()){
            case android.R.id.home:
                Intent nextScreen = new Intent(this, StudentMain.class);
                nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextScreen);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Lists studentNames. The chosen index picks the name, the ID and the school code, so
     * studentNames, studentIDs and schools must line up entry for entry.
     */
    public void showStudents() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Student");
        builder.setCancelable(true);


        builder.setItems(studentNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedStudentName = studentNames[item];
                selectedStudentID = studentIDs[item];
                // A null ID changes no stored value and starts no request. Otherwise the choice is
                // saved in MyApp, the title is updated and the table reloads for the same
                // selectedDate.
                if(selectedStudentID!=null) {
                    MyApplication.setSelectedStudentname(selectedStudentName);
                    MyApplication.setSelectedStudentID(selectedStudentID);
                    schoolCode =StudentHomework.this.schools[item ];
                    MyApplication.setSelectedSchoolCode(schoolCode);
                    actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>" + selectedStudentName + "</font>"));
                    hwController cont = new hwController(StudentHomework.this);
                    cont.execute("");
                }

            }
        });

        AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }
}
