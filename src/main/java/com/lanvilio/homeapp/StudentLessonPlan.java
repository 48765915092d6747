/*
 * Shows one week of lesson plans for a student as seven date rows, each with a count badge.
 * onCreate checks for a live session, copies the query values from the MyApp application object,
 * binds the row views and starts lpController. That task fetches two JSON replies for the same
 * query off the main thread, one with HTML formatting and one without. It merges them into slp,
 * leaving out duplicate lessons, then counts lessons per date and fills the rows. Picking another
 * student or date changes the shared fields and runs a new task. A row with lessons opens
 * StudentLP with the whole list and that row's date.
 */
package com.lanvilio.homeapp;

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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilio.project.StudentLessonplan;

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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentLessonPlan extends BaseActivity {
	private Context context;
    private MyApp MyApplication;

    TextView header;
    String[] studentIDs;
    String[] studentNames;
    String[] termIDs;
    String[] termNames;
    /**
     * Filled from shared preferences only for non-Student logins; showStudents reads it with the
     * same index as studentNames and studentIDs, so position i of all three arrays must describe
     * the same student.
     */
    private String[] schools;

    /**
     * Copied from MyApp in onCreate (selectedStudentID and schoolCode also change in showStudents)
     * and read by lpController as request parameters, so they must be set before any task runs.
     */
    private String district, userID, userType, schoolCode, uuID, loginTime, selectedStudentID;
    /**
     * selectedDate holds the LocalDate request parameter. onCreate sets it to today as yyyy-MM-dd,
     * and onActivityResult replaces it with the picker's "seldate" value.
     */
    private String version, selectedStudentName,selectedDate;
    Button date, selectedStudent;
    private int len;
    /**
     * Maps each lesson date to a number, in the order each date first appears in slp; this
     * insertion order decides which of the seven rows a date lands in. The synchronized wrapper
     * guards single calls only; the shown code uses it solely from onPostExecute on the main
     * thread.
     */
    private Map<String,Integer> myMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

    /**
     * Merged lesson list from both replies; putExtra with an ArrayList resolves to the
     * Serializable overload, so every StudentLessonplan element must be serializable when
     * StudentLP is started.
     */
    private ArrayList<StudentLessonplan> slp;
    /**
     * Shown once in onCreate and dismissed by the first onPostExecute or by the session-timeout
     * branch; later reruns from the date or student pickers do not show it again.
     */
    ProgressDialog pgdialog;

    private TableLayout Table;
    TableRow row0,row1,row2,row3,row4,row5,row6;
    TextView month0,day0,weekday0;
    TextView month1,day1,weekday1;
    TextView month2,day2,weekday2;
    TextView month3,day3,weekday3;
    TextView month4,day4,weekday4;
    TextView month5,day5,weekday5;
    TextView month6,day6,weekday6;
    /**
     * Each hwamnt view shows the per-date number from myMap and starts invisible; onPostExecute
     * makes it visible only when that number is above zero.
     */
    TextView hwamnt0,hwamnt1,hwamnt2,hwamnt3,hwamnt4,hwamnt5,hwamnt6;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentlessonplan);
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(rootView);

        // The progress dialog is shown before the session check. On the timeout path no task runs,
        // so that path dismisses it itself.
        pgdialog = new ProgressDialog(StudentLessonPlan.this);
        pgdialog.setIndeterminate(true);
        pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
        pgdialog.setMessage("Loading Please wait...");
        pgdialog.show();

        MyApplication = (MyApp) getApplication();

        // A null district code counts as an expired session: nothing is loaded and the user is
        // sent back to Login.
        if(MyApplication.getDcode()!=null) {
            district = MyApplication.getDcode();
            userID = MyApplication.getPersonID();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();
            selectedStudentID = MyApplication.getSelectedStudentID();
            studentIDs = MyApplication.getStudentID();
            studentNames = MyApplication.getStudentname();
            selectedStudentName = MyApplication.getSelectedStudentname();
            version = MyApplication.getVersion();

            header = (TextView) findViewById(R.id.header);
            date = (Button) findViewById(R.id.date);
            selectedStudent = (Button) findViewById(R.id.selectstu);
            header.setText("Lesson Plans");

            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);

            // The format must match what the LocalDate parameter receives. The date comes from the
            // device's default time zone.
            if(null == selectedDate)
                selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

                // show() does not block, so after this dialog appears the remaining setup below,
                // including starting lpController, still runs until the user presses OK and
                // finish() is called.
                if(MyApplication.getLoginType()== null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudentLessonPlan.this);
                    builder.setCancelable(true);
                    builder.setTitle("Login");
                    builder.setMessage("Error: No information found. Please contact your school for assistance.");
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            StudentLessonPlan.this.finish();
                        }
                    });
                    builder.show();
                } else {

                    // Non-Student logins may manage several students, so the student list and the
                    // per-student school codes are loaded for showStudents.
                    if(!MyApplication.getLoginType().equals("Student")){
                        selectedStudentName = MyApplication.getSelectedStudentname();
                        studentIDs = MyApplication.getStudentID();
                        studentNames = MyApplication.getStudentname();

                        // Reads a count under "Status_size" and then entries "Status_0" to
                        // "Status_{count-1}"; a missing count gives an empty array and a missing
                        // entry gives an empty string.
                        SharedPreferences SP = getSharedPreferences("SCHOOL_CODE", 0);
                        {
                            int size_status = SP.getInt("Status_size", 0);
                            schools = new String[size_status];
                            for (int j = 0; j < size_status; j++) {
                                schools[j] = SP.getString("Status_" + j, "");
                            }
                        }

                        // The picker button only makes sense when there is more than one student
                        // to choose from; with one it is removed from the layout.
                        if(studentNames.length>1) {
                            selectedStudent.setOnClickListener(handler);
                        } else {
                            selectedStudent.setVisibility(View.GONE);
                        }

                    } else {
                        // A Student login always views its own plans, so the picker is hidden and
                        // the title uses the logged-in person's name.
                        selectedStudent.setVisibility(View.GONE);
                        selectedStudentName = MyApplication.getLoginPersonName();
                    }

                }
            // topText is an inherited colour value used to tint the title; the name is inserted
            // into HTML as-is.
            actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" +selectedStudentName+ "</font>"));
            date.setOnClickListener(handler);

            Table = (TableLayout) findViewById(R.id.table);
            row0 = (TableRow) findViewById(R.id.Row0);
            month0 = (TextView) findViewById(R.id.month0);
            day0 = (TextView) findViewById(R.id.day0);
            weekday0 = (TextView) findViewById(R.id.weekday0);
            hwamnt0 = (TextView) findViewById(R.id.hwamnt0);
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

            // A fresh task instance is needed on every load, because an AsyncTask can be executed
            // only once; it must start after the fields above are set, since doInBackground reads
            // them.
            new lpController(this).execute("");
        } else {
            // No task will run on this path, so the dialog shown at the top of onCreate has to be
            // closed here.
            pgdialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Session Timeout");
            builder.setInverseBackgroundForced(true);
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent i = new Intent(StudentLessonPlan.this, Login.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing Login
                    // instance instead of stacking a second one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
            builder.show();
        }
	}

    /**
     * Shared by the student button and the date button; the view id chooses the action.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.selectstu) {
                showStudents();
            } else if (id == R.id.date) {
                showDatePicker();
            }
        }
    };

    public void showDatePicker(){
        Intent intent = new Intent(this,CalendarDatePicker.class);
        // Request code 0 is not checked in onActivityResult, which handles any OK result as a
        // picked date.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves selectedDate and the table unchanged.
        if(resultCode==RESULT_OK) {
            selectedDate = data.getStringExtra("seldate");
            new lpController(this).execute("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes to StudentMain, clearing what sits above it in the task, rather than
        // simply finishing this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, StudentMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void showStudents() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Student");
        builder.setCancelable(true);
        // The tapped index selects the name, the ID and the school code from three parallel
        // arrays, so they must be the same length and order.
        builder.setItems(studentNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedStudentName = studentNames[item];
                selectedStudentID = studentIDs[item];
                // A null ID at the chosen index ignores the choice; nothing is saved and no reload
                // happens.
                if(selectedStudentID!=null) {
                    MyApplication.setSelectedStudentname(selectedStudentName);
                    MyApplication.setSelectedStudentID(selectedStudentID);
                    schoolCode = schools[item];
                    // The choice is also written back to MyApp, so other screens that read the
                    // selected student see the same one.
                    MyApplication.setSelectedSchoolCode(schoolCode);

                    actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName + "</font>"));
                    new lpController(StudentLessonPlan.this).execute("");
                }
            }
        });
        builder.create().show();
    }
    /**
     * Short month pattern in the default locale, shared by getMonth; it is only used from
     * onPostExecute, which runs on the main thread.
     */
    private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");

    /**
     * Results go into resultHtml and resultNonHtml rather than the return value, so onPostExecute
     * reads these fields and ignores its argument.
     */
    public class lpController extends AsyncTask<String,Void,String>{
        private String resultHtml = "";
        private String resultNonHtml = "";

        String urlHtml = null;
        String urlNonHtml = null;

        /**
         * The Context argument is not stored; the task reaches the activity's fields and views
         * through the enclosing instance.
         */
        public lpController(Context context){
        }
        protected String doInBackground(String... params){

            // Only spaces in the login time are encoded as %20; every other value is appended to
            // the query without URL encoding.
            String finalLoginTime = loginTime.replace(" ", "%20");

            // The two URLs differ only in the Request value: one asks for lesson plans with HTML
            // markup, the other for plain ones. districtWide is an inherited field, and ClassID is
            // always sent empty.
            urlHtml = "https://" + district + ".client.districtportal.example/parentswebjsonwebservice/StudentData.ashx?";
            urlHtml += "Request=GetWeeklyLessonPlansWithHTML" + "&";
            urlHtml += "DistrictCode=" + district + "&";
            urlHtml += "StudentID=" + selectedStudentID + "&";
            urlHtml += "SchoolCode=" + schoolCode + "&";
            urlHtml += "DistrictWide=" + districtWide + "&";
            urlHtml += "ClassID=" + "" + "&";
            urlHtml += "UserType=" + userType + "&";
            urlHtml += "UserID=" + userID + "&";
            urlHtml += "LocalDate=" + selectedDate + "&";
            urlHtml += "UUID=" + uuID + "&";
            urlHtml += "LoginTime=" + finalLoginTime + "&";
            urlHtml += "Version=" + version;

            urlNonHtml = "https://" + district + ".client.districtportal.example/parentswebjsonwebservice/StudentData.ashx?";
            urlNonHtml += "Request=GetWeeklyLessonPlans" + "&";
            urlNonHtml += "DistrictCode=" + district + "&";
            urlNonHtml += "StudentID=" + selectedStudentID + "&";
            urlNonHtml += "SchoolCode=" + schoolCode + "&";
            urlNonHtml += "DistrictWide=" + districtWide + "&";
            urlNonHtml += "ClassID=" + "" + "&";
            urlNonHtml += "UserType=" + userType + "&";
            urlNonHtml += "UserID=" + userID + "&";
            urlNonHtml += "LocalDate=" + selectedDate + "&";
            urlNonHtml += "UUID=" + uuID + "&";
            urlNonHtml += "LoginTime=" + finalLoginTime + "&";
            urlNonHtml += "Version=" + version;

            // Both requests share one try block. If the first throws, the second is never made and
            // resultNonHtml stays empty; if the second throws, resultHtml keeps its full text.
            try {
                URL url = new URL(urlHtml);
                InputStream in = null;
                in = ((HttpURLConnection)url.openConnection()).getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                while(line != null){
                    // Lines are joined without separators, which is harmless for JSON whose line
                    // breaks are only whitespace.
                    resultHtml += line;
                    line = reader.readLine();
                }
                reader.close();

                url = new URL(urlNonHtml);
                in = null;
                in = ((HttpURLConnection)url.openConnection()).getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                line = reader.readLine();
                while(line != null){
                    resultNonHtml += line;
                    line = reader.readLine();
                }
                reader.close();
                reader.close();

            } catch (IOException e) {
                // After an IOException the result strings may be empty or partial. onPostExecute
                // then shows "Network Error" unless the text happens to contain "Success" or
                // "Error".
                e.printStackTrace();
            }
            return "";
        }
        /**
         * Runs on the main thread, so it can touch the views directly.
         */
        protected void onPostExecute(String result){
            pgdialog.dismiss();
            // "Success" is checked as a substring of the raw reply text, not as a parsed JSON
            // field.
            if (resultHtml.contains("Success")) {
                JSONObject responseHtml = new JSONObject();
                // If the HTML reply fails to parse, the plain one is not parsed either.
                // responseHtml stays empty, getJSONArray throws, and slp ends up empty. If only
                // the plain reply fails, responseNonHtml stays null and its merge step is skipped.
                JSONObject responseNonHtml = null;
                try {
                    responseHtml = new JSONObject(resultHtml);
                    responseNonHtml = new JSONObject(resultNonHtml);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                slp = new ArrayList<>();
                try {
                    // Lessons are identified by date, title and class name joined with no
                    // separator; the same concatenation is used in both loops so the keys compare
                    // equal.
                    HashSet<String> set = new HashSet <String>();
                    JSONArray jsonArray = responseHtml.getJSONArray("Data1");
                    slp = new ArrayList<>(jsonArray.length());
                    for(int j=0; j< jsonArray.length(); j++){
                        String lessondate = jsonArray.getJSONObject(j).getString("Lesson_date");
                        String lessonday = jsonArray.getJSONObject(j).getString("Lesson_day");
                        String lessontitle = jsonArray.getJSONObject(j).getString("Lesson_title");
                        String lessonsummary = jsonArray.getJSONObject(j).getString("Lesson_summary");
                        String classname = jsonArray.getJSONObject(j).getString("Class_name");

                        set.add(lessondate+lessontitle+classname);
                        // Entries from the HTML reply go in first, in reply order, and take
                        // precedence over the plain reply.
                        slp.add(j,new StudentLessonplan(lessondate,lessonday,lessontitle,lessonsummary,classname));
                    }

                    if(responseNonHtml!=null) {
                        JSONArray jsonNonHtml = responseNonHtml.getJSONArray("Data1");
                        for(int j=0; j< jsonNonHtml.length(); j++){
                            String lessondate = jsonNonHtml.getJSONObject(j).getString("Lesson_date");
                            String lessonday = jsonNonHtml.getJSONObject(j).getString("Lesson_day");
                            String lessontitle = jsonNonHtml.getJSONObject(j).getString("Lesson_title");
                            String lessonsummary = jsonNonHtml.getJSONObject(j).getString("Lesson_summary");
                            String classname = jsonNonHtml.getJSONObject(j).getString("Class_name");

                            // only lessons not already present in the first response are added
                            boolean isAdded = set.add(lessondate+lessontitle+classname);
                            if(isAdded) {
                                // Inserts at index j rather than appending, so later entries shift
                                // right. For example, with [h0,h1,h2] a new plain lesson at j=1
                                // gives [h0,p1,h1,h2]. j must not exceed the current list size.
                                slp.add(j,new StudentLessonplan(lessondate,lessonday,lessontitle,lessonsummary,classname));
                            }

                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Clearing keeps dates from a previous student or week out of this count.
                myMap.clear();
                int k=0;
                String strTemp = null;
                // The first time a date is seen it is stored as 0, and each further lesson on it
                // adds 1, so the value is one less than the lesson count. For example, dates A, A,
                // B give A=1 and B=0.
                for(k=0; k < slp.size(); k++){
                    strTemp = slp.get(k).getLesson_date().toString();
                    if (myMap.containsKey(strTemp))
                        myMap.put(strTemp, myMap.get(strTemp) + 1);
                    else
                        myMap.put(strTemp, 0);
                }

                // keys and values are filled side by side in the map's insertion order, so
                // keys.get(i) and values.get(i) always describe the same date.
                ArrayList<String> keys = new ArrayList<>(7);
                ArrayList<Integer> values = new ArrayList<>(7);

                for (String key : myMap.keySet()) {
                    keys.add(key);
                    values.add(myMap.get(key));
                }

                // The seven fixed rows (Row0 to Row6) take the first seven dates in their map
                // order; a reply that could not be read leaves them as they are.
                if (keys.size() < 7) {
                    return;
                }
                // Each lesson date is expected as yyyy-MM-dd; getMonth and getDay split it on "-".
                // The date is copied into a final local so the click listeners capture this row's
                // date.
                final String datime0 = keys.get(0);
                    month0.setText(getMonth(datime0));
                    day0.setText(getDay(datime0));
                    hwamnt0.setText("" + values.get(0));

                    // Given the count above, a value above 0 means the date has at least two
                    // lessons. Both the row and its badge then open StudentLP with the full merged
                    // list and this date.
                    if(values.get(0) > 0 ) {
                        hwamnt0.setVisibility(View.VISIBLE);
                        row0.setClickable(true);
                        row0.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime0);
                                startActivity(intent);
                            }
                        });
                        hwamnt0.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime0);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt0.setVisibility(View.INVISIBLE);
                        row0.setClickable(false);
                    }
                final String datime1 = keys.get(1);
                    month1.setText(getMonth(datime1));
                    day1.setText(getDay(datime1));
                    hwamnt1.setText("" + values.get(1));

                    if(values.get(1) > 0 ) {
                        hwamnt1.setVisibility(View.VISIBLE);
                        row1.setClickable(true);
                        row1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime1);
                                startActivity(intent);
                            }
                        });

                        hwamnt1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime1);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt1.setVisibility(View.INVISIBLE);
                        row1.setClickable(false);
                    }
                final String datime2 = keys.get(2);
                    month2.setText(getMonth(datime2));
                    day2.setText(getDay(datime2));
                    hwamnt2.setText("" + values.get(2));

                    if(values.get(2) > 0 ) {
                        hwamnt2.setVisibility(View.VISIBLE);
                        row2.setClickable(true);
                        row2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime2);
                                startActivity(intent);
                            }
                        });
                        hwamnt2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime2);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt2.setVisibility(View.INVISIBLE);
                        row2.setClickable(false);
                    }
                final String datime3 = keys.get(3);
                    month3.setText(getMonth(datime3));
                    day3.setText(getDay(datime3));
                    hwamnt3.setText(""+values.get(3));

                    if(values.get(3) > 0 ) {
                        hwamnt3.setVisibility(View.VISIBLE);
                        row3.setClickable(true);
                        row3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime3);
                                startActivity(intent);
                            }
                        });
                        hwamnt3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime3);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt3.setVisibility(View.INVISIBLE);
                        row3.setClickable(false);
                    }
                final String datime4 = keys.get(4);
                    month4.setText(getMonth(datime4));
                    day4.setText(getDay(datime4));
                    hwamnt4.setText(""+values.get(4));

                    if(values.get(4) > 0 ) {
                        hwamnt4.setVisibility(View.VISIBLE);
                        row4.setClickable(true);
                        row4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime4);
                                startActivity(intent);
                            }
                        });

                        hwamnt4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime4);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt4.setVisibility(View.INVISIBLE);
                        row4.setClickable(false);
                    }
                final String datime5 = keys.get(5);
                    month5.setText(getMonth(datime5));
                    day5.setText(getDay(datime5));
                    hwamnt5.setText(""+values.get(5));

                    if(values.get(5) > 0 ) {
                        hwamnt5.setVisibility(View.VISIBLE);
                        row5.setClickable(true);
                        row5.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime5);
                                startActivity(intent);
                            }
                        });
                        hwamnt5.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime5);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt5.setVisibility(View.INVISIBLE);
                        row5.setClickable(false);
                    }
                // Only the first seven dates are shown; any further dates in keys are not placed
                // in a row.
                final String datime6 = keys.get(6);
                    month6.setText(getMonth(datime6));
                    day6.setText(getDay(datime6));
                    hwamnt6.setText(""+values.get(6));

                    if(values.get(6) > 0 ) {
                        hwamnt6.setVisibility(View.VISIBLE);
                        row6.setClickable(true);
                        row6.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime6);
                                startActivity(intent);
                            }
                        });
                        hwamnt6.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StudentLessonPlan.this, StudentLP.class);
                                intent.putExtra("selectedObj", slp);
                                intent.putExtra("selectedDate", datime6);
                                startActivity(intent);
                            }
                        });
                    } else {
                        hwamnt6.setVisibility(View.INVISIBLE);
                        row6.setClickable(false);
                    }
            } else {
                // A reply without "Success" but containing "Error" is a server-side failure; its
                // own message is shown when it has one.
                if (resultHtml.contains("Error")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudentLessonPlan.this);
                    builder.setCancelable(true);
                    JSONObject responseHtml = new JSONObject();
                    try {
                        responseHtml = new JSONObject(resultHtml);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String errorMsg = "Server Error";
                    // The message is read from the "Error Message" key; if that key is absent or
                    // the text did not parse, the "Server Error" default remains.
                    if (resultHtml.contains("Error Message")) {
                        try {
                            errorMsg = responseHtml.getString("Error Message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        errorMsg = "Server Error";
                    }


                    builder.setMessage(errorMsg);
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler is empty because an AlertDialog button dismisses the
                            // dialog by itself.
                            ;
                        }
                    });
                    builder.show();
                } else {
                    // Neither "Success" nor "Error" appears, which includes the empty reply left
                    // after an IOException.
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudentLessonPlan.this);
                    builder.setCancelable(true);
                    builder.setMessage("Network Error");
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                }
            }
        }

        /**
         * Takes the middle part of the date as a 1-based month, looks up that month's full name in
         * the default locale, then reparses and formats it with the short pattern. For example, a
         * middle part of "03" gives index 2, so "March" becomes "Mar". It returns null if parsing
         * fails.
         */
        public String getMonth(String strDate){
            String[] parts = strDate.split("-");
            String mydate = parts[1];
            int mymnth = Integer.parseInt(mydate);
            String [] months = new DateFormatSymbols().getMonths();
            String mon = months[mymnth-1];
            Date dtest;
            String monresult =null;
            try {
                dtest = monstr.parse(mon);
                monresult = monstr.format(dtest);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return monresult;
        }

        /**
         * Returns the third part of the date unchanged, so "05" keeps its leading zero; the input
         * must have at least three dash-separated parts.
         */
        public String getDay(String strDate){
            String[] parts = strDate.split("-");
            return parts[2];
        }
    }
}
