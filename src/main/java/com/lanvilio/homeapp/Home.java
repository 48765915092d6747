/*
 * Serves as the landing screen after login. It copies session values from the MyApp application
 * object, picks a school, and starts a chain of background requests. A district-wide login or a
 * single school takes the first entry; otherwise the user picks one from a dialog. getColor
 * fetches the branding and applies it through setBranding. For a non-student user,
 * GetStudentsAsyncTask loads the family's students and then starts GetPermissionsAsyncTask, which
 * fills the permissions map that the click handler uses to gate one menu entry. The progress
 * dialog held in pgdialog is opened by getColor and dismissed by whichever later task ends the
 * chain. The tile rows open screens chosen by stored default-view preferences, and Back offers a
 * logout that blanks the stored login preferences.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps its session copy in plain fields filled in onCreate and read later by the
 * inner AsyncTasks on their worker and UI threads. The school, student and permission choices are
 * also pushed back into MyApp so other screens can read them after this one starts them.
 */
@SuppressLint("NewApi")
public class Home extends Activity {

    /**
     * Each tile comes in a pair of views, for example t1 and tr1, or t4 and trstg, which the
     * handler sends to the same destination. This lets either set of rows in the layout drive the
     * same navigation.
     */
    private ImageView sch, hom, set, fam, std, sclimg, img1, img2, img3, img4, img5, img6;
    private LinearLayout t1, t2, t3, t4, t5, custom, tr1, tr2, tr3, trstg, trfct, trtop, t6;
    private TextView text1, text2, text3, text4, text5, text6, tv1, tv2, tv3, tvhm, tvstg, tvfct, tvrw;
    private String district;
    private ProgressDialog pgdialog;
    public ProgressDialog pgdialog2;
    /**
     * These are parallel arrays: the same index describes the same student. GetStudentsAsyncTask
     * fills them only with rows whose GradeLevel is non-empty, so they can be shorter than the
     * server's Data1 list.
     */
    private String[] studentIDs, studentNames, studentSchoolCodes;
    /**
     * Both the students task and the permissions task reuse this field, so it holds the row count
     * of whichever Data1 array was parsed most recently.
     */
    private int len;
    /**
     * Set from the colour reply in getColor, and passed as the "web" extra when the header, school
     * name or school image is tapped.
     */
    public String HeaderLinkURL;
    private RelativeLayout myMain, imgView;
    private LinearLayout MyView, rowView;
    private TextView schoolname;
    /**
     * The four colour strings are rebuilt in setBranding as "#" plus the MyApp value. For example,
     * "1A2B3C" becomes "#1A2B3C" before it reaches Color.parseColor.
     */
    private String topColor, topText, midColor, midText, username, userType, userID, districtWide, familyID, userLName;
    private String[] schoolNames, schoolCodes, configSchoolIDs;
    private String loginTime, currentTime, uuID;
    private Set<String> mySet = new HashSet<String>();
    private MyApp MyApplication;
    /**
     * selectedConfigSchoolID starts at "0" until a school is chosen. selectedSchoolCode has its
     * spaces replaced by "%20" in place by the request tasks, so after a request it holds the URL
     * form rather than the raw code.
     */
    private String selectedSchoolName, selectedSchoolCode, selectedConfigSchoolID = "0", schoolCode;
    private Context context;
    /**
     * Stays null until GetPermissionsAsyncTask parses a successful reply. After that it maps each
     * permission key to the server value, or to "-1" when the value is missing, empty or JSON
     * null.
     */
    private HashMap<String, String> permissions;
    /**
     * Built in setBranding only when a real header image name is configured; it is the address
     * LoadImageFromWebOperations downloads from.
     */
    private String pathToPicture, selectedTermID, selectedYearID;
    private String myVersion;
    private Bitmap bMap;
    /**
     * True for large and extra-large screen layouts, as decided by isTablet; it selects the larger
     * text sizes in onCreate.
     */
    private boolean tablet;
    private String device, appVersion, OS;

    /**
     * Binds all views to one shared click handler, sizes the text for the platform level and
     * screen, then either starts the school, colour, student and permission chain or reports an
     * expired session.
     */
    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds the content; Android
        // rejects a feature request made after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);


        // This cast only succeeds when the manifest names MyApp as the application class. Every
        // session value below comes from that object.
        MyApplication = ((MyApp) getApplication());
        district = MyApplication.getDcode();
        userID = MyApplication.getPersonID();
        schoolname = (TextView) findViewById(R.id.widget35);
        myMain = (RelativeLayout) findViewById(R.id.main);
        imgView = (RelativeLayout) findViewById(R.id.imgholder);
        sclimg = (ImageView) findViewById(R.id.schoolimg);
        MyView = (LinearLayout) findViewById(R.id.body);
        rowView = (LinearLayout) findViewById(R.id.tableLayout1);
        t1 = (LinearLayout) findViewById(R.id.tableRow1);
        t1.setOnClickListener(handler);
        t2 = (LinearLayout) findViewById(R.id.tableRow2);
        t2.setOnClickListener(handler);
        t3 = (LinearLayout) findViewById(R.id.tableRow3);
        t3.setOnClickListener(handler);
        t4 = (LinearLayout) findViewById(R.id.tableRow4);
        t4.setOnClickListener(handler);
        t5 = (LinearLayout) findViewById(R.id.tableRow5);
        t5.setOnClickListener(handler);
        t6 = (LinearLayout) findViewById(R.id.tableRowfcts);
        t6.setOnClickListener(handler);
        tr1 = (LinearLayout) findViewById(R.id.tr1);
        tr1.setOnClickListener(handler);
        tr2 = (LinearLayout) findViewById(R.id.tr2);
        tr2.setOnClickListener(handler);
        tr3 = (LinearLayout) findViewById(R.id.tr3);
        tr3.setOnClickListener(handler);
        trstg = (LinearLayout) findViewById(R.id.trstg);
        trstg.setOnClickListener(handler);
        trtop = (LinearLayout) findViewById(R.id.trtop);
        trfct = (LinearLayout) findViewById(R.id.trfct);
        trfct.setOnClickListener(handler);
        tv1 = (TextView) findViewById(R.id.tv11);
        tv2 = (TextView) findViewById(R.id.tv21);
        tv3 = (TextView) findViewById(R.id.tv31);
        tvhm = (TextView) findViewById(R.id.tvhm);
        tvstg = (TextView) findViewById(R.id.tvstg);
        tvrw = (TextView) findViewById(R.id.tvrw);
        tvfct = (TextView) findViewById(R.id.tvfct);
        text6 = (TextView) findViewById(R.id.textfcts);
        text5 = (TextView) findViewById(R.id.textView51);
        text1 = (TextView) findViewById(R.id.textView11);
        text2 = (TextView) findViewById(R.id.textView21);
        text3 = (TextView) findViewById(R.id.textView31);
        text4 = (TextView) findViewById(R.id.textView41);
        img5 = (ImageView) findViewById(R.id.img5);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img6 = (ImageView) findViewById(R.id.imgfcts);
        tablet = isTablet(MyApplication);
        // Platform levels below 11 get the smaller sizes: 26sp for the school name and 9sp for the
        // tile labels. Newer levels get 34sp and 11sp.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            schoolname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            text6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            text5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else {
            schoolname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            text6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }
        // This block runs after the level check and overrides it. On a level 14 tablet, for
        // example, the school name first becomes 34sp and then 44sp. It also sizes the seven tv
        // labels, which keep their layout size on phones.
        if (tablet) {
            schoolname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
            text6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            tvhm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            tvstg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            tvfct.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            tvrw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
        }
        // A null district code in MyApp means there is no live session, so this branch loads the
        // session values and the else branch sends the user back to Login.
        if (MyApplication.getDcode() != null) {
            district = MyApplication.getDcode();
            userID = MyApplication.getPersonID();
            userType = MyApplication.getLoginType();
            schoolCode = MyApplication.getSelectedSchoolCode();
            districtWide = MyApplication.getDistrictwide();
            familyID = MyApplication.getSelectedFamilyID();
            uuID = MyApplication.getUUID();
            loginTime = MyApplication.getCurrenttime();
            selectedTermID = MyApplication.getSelectedTermID();
            selectedYearID = MyApplication.getDefaultYearID();
            // The config school IDs come from a static getter on MyApp, unlike the instance
            // getters around it. They are indexed in step with schoolNames and schoolCodes.
            configSchoolIDs = MyApp.getConfigSchoolIDs();
            selectedConfigSchoolID = MyApplication.getSelectedConfigSchoolID();
            schoolNames = MyApplication.getSchoolName();
            schoolCodes = MyApplication.getSchoolCode();
            // Any district-wide value other than null, "0" or empty counts as district-wide, so
            // "1" selects index 0 of each school array without asking. The three arrays are read
            // at index 0, so each needs at least one entry on this path.
            if (districtWide != null && !districtWide.equals("0") && !districtWide.isEmpty()) {
                selectedSchoolCode = schoolCodes[0];
                selectedSchoolName = schoolNames[0];
                selectedConfigSchoolID = configSchoolIDs[0];
                MyApplication.setSelectedSchoolCode(selectedSchoolCode);
                MyApplication.setSelectedSchoolName(selectedSchoolName);
                MyApplication.setSelectedConfigSchoolID(selectedConfigSchoolID);
                // getColor is started before the student or permission fetch because it creates
                // pgdialog, which those tasks dismiss later.
                new getColor(Home.this).execute("");
                // userType is dereferenced here, so the login type stored in MyApp must be
                // non-null. Only the exact value "Student" skips the family student lookup.
                if (!userType.equals("Student")) {
                    // Get the list of students in this family.
                    new GetStudentsAsyncTask().execute("");
                } else {
                    // A student login is its own selected student, so the person ID and login name
                    // are copied into the selected-student slots before permissions are fetched.
                    MyApplication.setSelectedStudentID(MyApplication.getPersonID());
                    MyApplication.setSelectedStudentname(MyApplication.getLoginPersonName());
                    // Go get the parents permissions
                    new GetPermissionsAsyncTask().execute("");
                }
            } else {
                // More than one school opens the chooser, and every fetch waits until the user
                // picks. Otherwise index 0 is taken directly, which needs at least one school in
                // the arrays.
                if (schoolNames.length > 1) {
                    // Let the user pick one of the schools
                    showAlert();
                } else
                   {
                    MyApplication.setSelectedSchoolCode(schoolCodes[0]);
                    selectedSchoolCode = schoolCodes[0];
                    MyApplication.setSelectedSchoolName(schoolNames[0]);
                    selectedSchoolName = schoolNames[0];
                    MyApplication.setSelectedConfigSchoolID(configSchoolIDs[0]);
                    selectedConfigSchoolID = configSchoolIDs[0];
                    new getColor(Home.this).execute("");
                    if (!userType.equals("Student")) {
                       // Get the list of students in this family.
                        new GetStudentsAsyncTask().execute("");
                   } else {
                        MyApplication.setSelectedStudentID(MyApplication.getPersonID());
                        MyApplication.setSelectedStudentname(MyApplication.getLoginPersonName());
                        // Go get the parents permissions
                        new GetPermissionsAsyncTask().execute("");
                    }
                }
            }
        } else {
            // if the session has expired
            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
            builder.setCancelable(true);
            builder.setMessage("Session Timeout");
            builder.setInverseBackgroundForced(true);
            // Tapping Ok closes the dialog and opens Login. FLAG_ACTIVITY_CLEAR_TOP reuses an
            // existing Login instance in the task and closes any activities above it.
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent loginScreen = new Intent(Home.this, Login.class);
                    loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginScreen);
                }
            });
            builder.show();
        }
    }

    /**
     * One listener serves every tile and header view and branches on the view ID. Shared
     * preferences are read on each click, so a default view changed in Settings applies on the
     * next tap without restarting this screen.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences prefs = getSharedPreferences("LANVILIO_HOME", Context.MODE_PRIVATE);
            String tmp;
            switch (v.getId()) {
                case R.id.tableRow1:
                case R.id.tr1:
                    // The stored school default view is matched against exact strings. The
                    // fallback "None", an empty value left by signOut, or any unknown text all
                    // reach the final else and open SchoolMain.
                    tmp = prefs.getString("defschoolview", "None");
                    if (tmp.equals("Week at a Glance")) {
                        Intent intent = new Intent(Home.this, WhatsNew.class);
                        // WhatsNew and Resources are shared between the school and student menus,
                        // and the "Type" string extra tells them which one opened them.
                        intent.putExtra("Type", "School");
                        startActivity(intent);
                    } else if (tmp.equals("Calendar")) {
                        Intent intent = new Intent(Home.this, SchoolCalendar.class);
                        startActivity(intent);
                    } else if (tmp.equals("Announcements")) {
                        Intent intent = new Intent(Home.this, SchoolAnnouncement.class);
                        startActivity(intent);
                    } else if (tmp.equals("Directory")) {
                        Intent intent = new Intent(Home.this, Directory.class);
                        startActivity(intent);
                    } else if (tmp.equals("Photo Gallery")) {
                        Intent intent = new Intent(Home.this, SchoolPhotoGallery.class);
                        startActivity(intent);
                    } else if (tmp.equals("Resources")) {
                        Intent intent = new Intent(Home.this, Resources.class);
                        intent.putExtra("Type", "School");
                        startActivity(intent);
                    } else if (tmp.equals("Web Forms")) {
                        Intent intent = new Intent(Home.this, SchoolWebForms.class);
                        startActivity(intent);
                    } else if (tmp.equals("Surveys")) {
                        Intent intent = new Intent(Home.this, SchoolSurveys.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Home.this, SchoolMain.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tableRow2:
                case R.id.tr2:
                    // The student default view works the same way. Anything that does not match,
                    // including the "None" fallback, opens StudentMain.
                    tmp = prefs.getString("defstudentview", "None");
                    if (tmp.equals("Week at a Glance")) {
                        Intent intent = new Intent(Home.this, WhatsNew.class);
                        intent.putExtra("Type", "Student");
                        startActivity(intent);
                    } else if (tmp.equals("Grade Book")) {
                        Intent intent = new Intent(Home.this, StudentGradebook.class);
                        // StudentGradebook serves two menu choices. The integer "Type" extra is 1
                        // for Grade Book here and 2 for Report Card below.
                        intent.putExtra("Type", 1);
                        startActivity(intent);
                    } else if (tmp.equals("Homework")) {
                        Intent intent = new Intent(Home.this, StudentHomework.class);
                        startActivity(intent);
                    } else if (tmp.equals("Lesson Plans")) {
                        Intent intent = new Intent(Home.this, StudentLessonPlan.class);
                        startActivity(intent);
                    } else if (tmp.equals("Report Card")) {
                        Intent intent = new Intent(Home.this, StudentGradebook.class);
                        intent.putExtra("Type", 2);
                        startActivity(intent);
                    } else if (tmp.equals("Resources")) {
                        Intent intent = new Intent(Home.this, Resources.class);
                        intent.putExtra("Type", "Student");
                        startActivity(intent);
                    } else if (tmp.equals("Attendance")) {
                        Intent intent = new Intent(Home.this, StudentAttendance.class);
                        startActivity(intent);
                    } else if (tmp.equals("Lunch")) {
                        Intent intent = new Intent(Home.this, StudentLunch.class);
                        startActivity(intent);
                    } else if (tmp.equals("Behavior")) {
                        Intent intent = new Intent(Home.this, StudentBehavior.class);
                        startActivity(intent);
                    } else if (tmp.equals("Schedule")) {
                        Intent intent = new Intent(Home.this, StudentSchedule.class);
                        startActivity(intent);
                    } else if (tmp.equals("Calendar")) {
                        Intent intent = new Intent(Home.this, StudentCalendar.class);
                        startActivity(intent);
                    } else if (tmp.equals("Announcements")) {
                        Intent intent = new Intent(Home.this, StudentAnnouncement.class);
                        startActivity(intent);
                    } else if (tmp.equals("Medical")) {
                        Intent intent = new Intent(Home.this, StudentMedical.class);
                        startActivity(intent);
                    } else if (tmp.equals("Course Request")) {
                        Intent intent = new Intent(Home.this, StudentSyllabus.class);
                        startActivity(intent);
                    } else if (tmp.equals("Syllabus")) {
                        Intent intent = new Intent(Home.this, StudentSyllabus.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Home.this, StudentMain.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tableRow3:
                case R.id.tr3:
                    // For the family menu, only the "FACTS Accounting" choice is gated. It opens
                    // only when the permissions map exists and holds exactly "1", so a tap before
                    // the permissions reply arrives shows the toast.
                    tmp = prefs.getString("deffamilyview", "None");
                    if (tmp.equals("Family Profile")) {
                        Intent intent = new Intent(Home.this, FamilyProfile.class);
                        startActivity(intent);
                    } else if (tmp.equals("Accounting")) {
                        Intent intent = new Intent(Home.this, FamilyAccounting.class);
                        startActivity(intent);
                    } else if (tmp.equals("FACTS Accounting")) {
                        if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
                            Intent intent = new Intent(Home.this, FactsAccounting.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Home.this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
                        }
                    } else if (tmp.equals("Service Hours")) {
                        Intent intent = new Intent(Home.this, FamilyServiceHours.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Home.this, FamilyMain.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tableRow4:
                case R.id.trstg:
                    Intent intent = new Intent(Home.this, Settings.class);
                    startActivity(intent);
                    break;
                case R.id.tableRow5:
                    // Starts a fresh instance of this activity on top of the current one, which
                    // runs onCreate again and repeats the whole school, colour, student and
                    // permission chain.
                    Intent intent6 = new Intent(Home.this, Home.class);
                    startActivity(intent6);
                    break;
                case R.id.tableRowfcts:
                case R.id.trfct:
                    // Uses the same gate as the family-menu branch. A null map, a "-1" value or a
                    // missing key all show the toast instead of opening the screen.
                    if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
                        Intent intent2 = new Intent(Home.this, FactsAccounting.class);
                        startActivity(intent2);
                    } else {
                        Toast.makeText(Home.this, "FACTS Accounting not accessible", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // These three views are registered with the handler only in getColor, and only
                // when HeaderLinkURL is non-empty, so this case is reached only after a colour
                // reply that carried a link.
                case R.id.widget35:
                case R.id.schoolimg:
                case R.id.trtop:
                    Intent wintent = new Intent(Home.this, SchoolWebsite.class);
                    wintent.putExtra("web", HeaderLinkURL);
                    startActivity(wintent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a modal list of schoolNames. The tapped index selects the same position in
     * schoolNames, schoolCodes and configSchoolIDs, so the three arrays must stay the same length
     * and order.
     */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setTitle("Select School");
        // The dialog cannot be cancelled, because nothing else starts the colour, student or
        // permission requests when several schools exist.
        builder.setCancelable(false);
        builder.setItems(schoolNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedSchoolName = schoolNames[which];
                selectedSchoolCode = schoolCodes[which];
                selectedConfigSchoolID = configSchoolIDs[which];
                // The school is pushed into MyApp before getColor runs, because getColor builds
                // its request URL from MyApp's selected config school ID and school code, not from
                // this activity's fields.
                if (selectedSchoolName != null) {
                    MyApplication.setSelectedSchoolCode(selectedSchoolCode);
                    MyApplication.setSelectedSchoolName(selectedSchoolName);
                    MyApplication.setSelectedConfigSchoolID(selectedConfigSchoolID);
                    // Fetch the app colors of the chosen school.
                    new getColor(Home.this).execute("");
                    // if this is a parent (not a student) get list of students.
                    if (!userType.equals("Student")) {
                        new GetStudentsAsyncTask().execute("");
                    } else {
                        MyApplication.setSelectedStudentID(MyApplication.getPersonID());
                        MyApplication.setSelectedStudentname(MyApplication.getLoginPersonName());
                        // Go get the parents permissions
                        new GetPermissionsAsyncTask().execute("");
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        // Showing a dialog on a finishing activity fails because its window is going away, so the
        // chooser is skipped in that case.
        if(!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Masks the screen-layout bits down to the size class and compares it with the large constant.
     * The size constants rise from small to extra-large, so both large and extra-large return
     * true, while normal and small return false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * Applies the colours saved by getColor and chooses among three header modes: school-name
     * text, a plain colour bar, or a downloaded banner image. Color.parseColor throws
     * IllegalArgumentException if a stored value is not a valid hex colour after the "#" prefix.
     */
    public void setBranding() {

        topColor = "#" + MyApplication.getTopColor();
        topText = "#" + MyApplication.getTopText();
        midColor = "#" + MyApplication.getMidColor();
        midText = "#" + MyApplication.getMidText();
        schoolname.setTextColor(Color.parseColor(topText));
        imgView.setBackgroundColor(Color.parseColor(topColor));
        // The whole content view is passed, so the colour change reaches every child view beneath
        // the activity's root rather than only the header.
        ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));

        String headerImage = MyApp.getHeaderBackgroundImage();
        // no header image configured: show the school name in the header
        if (headerImage == null || headerImage.equals("")) {
            rowView.setVisibility(View.GONE);
            MyView.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            sclimg.setVisibility(View.GONE);
            if (MyApplication.getSelectedSchoolName() != null) {
                schoolname.setText(MyApplication.getSelectedSchoolName().toString());
            }
        } else if (headerImage.equals("defaultimage")) {
            // hide image tab and display top color bar
            imgView.setVisibility(View.GONE);
            MyView.setVisibility(View.GONE);
            rowView.setVisibility(View.VISIBLE);
            rowView.setBackgroundColor(Color.parseColor(topText));
            // they have an image selected (need to get it from ftp)
        } else {
            // show image tab and set row view to invisible.
            rowView.setVisibility(View.GONE);
            MyView.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            schoolname.setVisibility(View.GONE);
            // Any other value is treated as a banner file name under the district's folder. Spaces
            // are then encoded, so "Spring Banner.png" becomes "Spring%20Banner.png" before
            // LoadImageFromWebOperations fetches it.
            pathToPicture = "https://" + district + ".client.schoolhost.example/FTP/" + district + "/Banner/" + MyApp.getHeaderBackgroundImage();
            pathToPicture = pathToPicture.replace(" ", "%20");
            new LoadImageFromWebOperations().execute("");
        }
    }

    /**
     * Back does not leave the screen directly. It asks for confirmation, and only the Yes button
     * logs out; No closes the dialog and nothing else happens.
     */
    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = new AlertDialog.Builder(Home.this).create();
        alertDialog.setTitle((String) getResources().getText(R.string.logout));
        alertDialog.setMessage("Are you sure you want to logout?");
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // signOut already starts Login and finishes this activity, so this finish call
                // repeats the same request.
                signOut();
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Blanks the stored login fields and the three default-view choices by writing empty strings
     * rather than removing the keys. commit writes them synchronously before Login starts.
     * NEW_TASK together with CLEAR_TASK clears the task, so Login becomes the only activity in it.
     */
    public void signOut() {
        SharedPreferences prefs = getSharedPreferences("LANVILIO_HOME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putString("district", "");
        editor.putString("family", "");
        editor.putString("defstudentview", "");
        editor.putString("defschoolview", "");
        editor.putString("deffamilyview", "");
        editor.commit();
        Intent loginScreen = new Intent(this, Login.class);
        loginScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginScreen);
        finish();
    }

    /**
     * Downloads the banner from pathToPicture on a worker thread into a Drawable, then shows it in
     * sclimg on the UI thread.
     */
    private class LoadImageFromWebOperations extends AsyncTask<String, Void, String> {
        private Drawable drawable;

        @Override
        protected void onPreExecute() {
            // The second progress dialog is created only for student logins, and onPostExecute
            // dismisses it under the same test. userType must therefore not change while the
            // download runs.
            if (userType.equals("Student")) {
                pgdialog2 = new ProgressDialog(Home.this);
                pgdialog2.setIndeterminate(true);
                pgdialog2.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
                pgdialog2.setMessage("Loading image...");
                pgdialog2.show();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
          try{
                // For an HTTP image URL, getContent yields a stream, which is decoded into a
                // Drawable here. Any failure, such as a network error or a bad URL, is printed and
                // leaves drawable null.
                drawable =  Drawable.createFromStream((InputStream) new URL(pathToPicture).getContent(), "src name");
            } catch (Exception e) {

                System.out.println("Exc=" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            // The camera placeholder is used only when the path is empty or the text "null". A
            // failed download with a real path still takes the first branch, and setting a null
            // drawable clears the image view.
            if (pathToPicture.toString() != null && !pathToPicture.toString().isEmpty() && !pathToPicture.toString().equals("null")) {
                sclimg.setImageDrawable(drawable); } else {
                sclimg.setImageResource(R.drawable.camera);
            }
            if (userType.equals("Student")) {
                pgdialog2.dismiss();
            }
        }
    }

    /**
     * Requests the permission flags for the selected user and school. It stores them in the
     * permissions field and in MyApp, and hides the accounting entry unless it is allowed. It also
     * closes pgdialog, which makes it the last step of the loading chain.
     */
    private class GetPermissionsAsyncTask extends AsyncTask<String, Void, String> {
        String page = "";
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            // Encodes spaces in the shared field in place. A code like "MAIN CAMPUS" is sent as
            // "MAIN%20CAMPUS", and the field keeps the encoded form afterwards.
            selectedSchoolCode = selectedSchoolCode.replace(" ", "%20");
            String theURL = "https://" + district + ".client.schoolhost.example/parentswebjsonwebservice/Login.ashx?";
            theURL = theURL + "Request=GetPWPermissions&";
            theURL = theURL + "DistrictCode=" + district + "&";
            theURL = theURL + "UserID=" + userID + "&";
            theURL = theURL + "SchoolCode=" + selectedSchoolCode + "&";
            theURL = theURL + "UserType=" + userType + "&";
            theURL = theURL + "Version=" + appVersion;
            Crashlytics.log("Home.GetPermissionsAsyncTask called for " + theURL);
            try {
                URL url = new URL(theURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                // The reply is read line by line and joined with no separators, which suits JSON
                // whose line breaks fall between tokens. An IOException leaves page empty or
                // partly read.
                String myPage = br.readLine();
                while (myPage != null) {
                    page += myPage;
                    myPage = br.readLine();
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String jstring) {

            // The branch is chosen by substring, and "Error" is tested first. Any reply containing
            // that word anywhere, even inside a success payload, is handled as an error, and an
            // empty page from a failed read falls through to the final else.
            if (page.contains("Error")) {
                //Either error or success is returned
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setCancelable(true);
                JSONObject jsono = new JSONObject();
                try {
                    jsono = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                // Kept when the page is not valid JSON or has no "Error Message" key, because each
                // failed step is logged and skipped instead of stopping the method.
                String eMessage = "Server Error";
                try {
                    eMessage = jsono.getString("Error Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                builder.setMessage(eMessage);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }
                Crashlytics.log("Home.GetPermissionsAsyncTask returned with error");
            } else if (page.contains("Success")){
                JSONObject jsono = new JSONObject();
                try {
                    jsono = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                try {
                    // The value is discarded. The call only checks that the key exists, and a
                    // missing key is logged without stopping the Data1 parse below.
                    jsono.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                try {
                    //get Data1 array
                    JSONArray ja_data = jsono.getJSONArray("Data1");
                    len = ja_data.length();
                    // A new map is created before the loop, so the old map is replaced even when
                    // Data1 is empty or the parse fails partway through.
                    permissions = new HashMap<String, String>();
                    // Each row writes the same keys, so with several rows the last row's values
                    // win. For example, a flag that is "1" in row 0 and "0" in row 1 ends up as
                    // "0".
                    for (int i = 0; i < len; i++) {
                        // getString throws JSONException when a key is absent, which aborts the
                        // loop and jumps to the catch below. The map is filled only after all
                        // reads for a row succeed, so a missing key in row 0 leaves it empty and
                        // the accounting rows are not hidden.
                        String pw_sch_dash_announcement = ja_data.getJSONObject(i).getString("pw_sch_dash_announcement").toString();
                        // A JSON null reaches here as the text "null", so it is treated like an
                        // empty value. Each of these three cases becomes "-1", and no other value
                        // is changed.
                        if (pw_sch_dash_announcement == null || pw_sch_dash_announcement.equals("null") || pw_sch_dash_announcement.isEmpty()) {
                            pw_sch_dash_announcement = "-1";
                        }
                        String pw_sch_calendar = ja_data.getJSONObject(i).getString("pw_sch_calendar").toString();
                        if (pw_sch_calendar == null || pw_sch_calendar.equals("null") || pw_sch_calendar.isEmpty()) {
                            pw_sch_calendar = "-1";
                        }
                        String pw_sch_directory_family = ja_data.getJSONObject(i).getString("pw_sch_directory_family").toString();
                        if (pw_sch_directory_family == null || pw_sch_directory_family.equals("null") || pw_sch_directory_family.isEmpty()) {
                            pw_sch_directory_family = "-1";
                        }
                        String pw_sch_directory_school = ja_data.getJSONObject(i).getString("pw_sch_directory_school").toString();
                        if (pw_sch_directory_school == null || pw_sch_directory_school.equals("null") || pw_sch_directory_school.isEmpty()) {
                            pw_sch_directory_school = "-1";
                        }
                        String pw_sch_directory_school_info = ja_data.getJSONObject(i).getString("pw_sch_directory_school_info").toString();
                        if (pw_sch_directory_school_info == null || pw_sch_directory_school_info.equals("null") || pw_sch_directory_school_info.isEmpty()) {
                            pw_sch_directory_school_info = "-1";
                        }
                        String pw_sch_classes = ja_data.getJSONObject(i).getString("pw_sch_classes").toString();
                        if (pw_sch_classes == null || pw_sch_classes.equals("null") || pw_sch_classes.isEmpty()) {
                            pw_sch_classes = "-1";
                        }
                        String pw_sch_photo = ja_data.getJSONObject(i).getString("pw_sch_photo").toString();
                        if (pw_sch_photo == null || pw_sch_photo.equals("null") || pw_sch_photo.isEmpty()) {
                            pw_sch_photo = "-1";
                        }
                        String pw_sch_resource = ja_data.getJSONObject(i).getString("pw_sch_resource").toString();
                        if (pw_sch_resource == null || pw_sch_resource.equals("null") || pw_sch_resource.isEmpty()) {
                            pw_sch_resource = "-1";
                        }
                        String pw_st_homework = ja_data.getJSONObject(i).getString("pw_st_homework").toString();
                        if (pw_st_homework == null || pw_st_homework.equals("null") || pw_st_homework.isEmpty()) {
                            pw_st_homework = "-1";
                        }
                        String pw_st_lesson = ja_data.getJSONObject(i).getString("pw_st_lesson").toString();
                        if (pw_st_lesson == null || pw_st_lesson.equals("null") || pw_st_lesson.isEmpty()) {
                            pw_st_lesson = "-1";
                        }
                        String pw_st_grades = ja_data.getJSONObject(i).getString("pw_st_grades").toString();
                        if (pw_st_grades == null || pw_st_grades.equals("null") || pw_st_grades.isEmpty()) {
                            pw_st_grades = "-1";
                        }
						String pw_st_grades_termProgress = ja_data.getJSONObject(i).getString("pw_st_grades_termProgress").toString();
                        if (pw_st_grades_termProgress == null || pw_st_grades_termProgress.equals("null") || pw_st_grades_termProgress.isEmpty()) {
                            pw_st_grades_termProgress = "-1";
                        }
                        String pw_st_reportcard = ja_data.getJSONObject(i).getString("pw_st_reportcard").toString();
                        if (pw_st_reportcard == null || pw_st_reportcard.equals("null") || pw_st_reportcard.isEmpty()) {
                            pw_st_reportcard = "-1";
                        }
                        String pw_st_transcripts = ja_data.getJSONObject(i).getString("pw_st_transcripts").toString();
                        if (pw_st_transcripts == null || pw_st_transcripts.equals("null") || pw_st_transcripts.isEmpty()) {
                            pw_st_transcripts = "-1";
                        }
                        String pw_st_attendance = ja_data.getJSONObject(i).getString("pw_st_attendance").toString();
                        if (pw_st_attendance == null || pw_st_attendance.equals("null") || pw_st_attendance.isEmpty()) {
                            pw_st_attendance = "-1";
                        }
                        String pw_st_behavior = ja_data.getJSONObject(i).getString("pw_st_behavior").toString();
                        if (pw_st_behavior == null || pw_st_behavior.equals("null") || pw_st_behavior.isEmpty()) {
                            pw_st_behavior = "-1";
                        }
                        String pw_st_library = ja_data.getJSONObject(i).getString("pw_st_library").toString();
                        if (pw_st_library == null || pw_st_library.equals("null") || pw_st_library.isEmpty()) {
                            pw_st_library = "-1";
                        }
                        String pw_st_schedule = ja_data.getJSONObject(i).getString("pw_st_schedule").toString();
                        if (pw_st_schedule == null || pw_st_schedule.equals("null") || pw_st_schedule.isEmpty()) {
                            pw_st_schedule = "-1";
                        }
                        String pw_st_lunch = ja_data.getJSONObject(i).getString("pw_st_lunch").toString();
                        if (pw_st_lunch == null || pw_st_lunch.equals("null") || pw_st_lunch.isEmpty()) {
                            pw_st_lunch = "-1";
                        }
                        String pw_st_lunch_ordering = ja_data.getJSONObject(i).getString("pw_st_lunch_ordering").toString();
                        if (pw_st_lunch_ordering == null || pw_st_lunch_ordering.equals("null") || pw_st_lunch_ordering.isEmpty()) {
                            pw_st_lunch_ordering = "-1";
                        }
                        String pw_rec_billing = ja_data.getJSONObject(i).getString("pw_rec_billing").toString();
                        if (pw_rec_billing == null || pw_rec_billing.equals("null") || pw_rec_billing.isEmpty()) {
                            pw_rec_billing = "-1";
                        }
                        String pw_facts_accounting = ja_data.getJSONObject(i).getString("pw_facts_accounting").toString();
                        if (pw_facts_accounting == null || pw_facts_accounting.equals("null") || pw_facts_accounting.isEmpty()) {
                            pw_facts_accounting = "-1";
                        }
						String pw_sch_surveys = ja_data.getJSONObject(i).getString("pw_sch_surveys").toString();
                        if (pw_sch_surveys == null || pw_sch_surveys.equals("null") || pw_sch_surveys.isEmpty()) {
                            pw_sch_surveys = "-1";
                        }
                        String pw_sch_onlineforms = ja_data.getJSONObject(i).getString("pw_sch_onlineforms").toString();
                        if (pw_sch_onlineforms == null || pw_sch_onlineforms.equals("null") || pw_sch_onlineforms.isEmpty()) {
                            pw_sch_onlineforms = "-1";
                        }
                        String pw_st_medical = ja_data.getJSONObject(i).getString("pw_st_medical").toString();
                        if (pw_st_medical == null || pw_st_medical.equals("null") || pw_st_medical.isEmpty()) {
                            pw_st_medical = "-1";
                        }
                        String pw_st_courseRequest = ja_data.getJSONObject(i).getString("pw_st_courseRequest").toString();
                        if (pw_st_courseRequest == null || pw_st_courseRequest.equals("null") || pw_st_courseRequest.isEmpty()) {
                            pw_st_courseRequest = "-1";
                        }
                        String pw_rec_dash_stuSrvHrs = ja_data.getJSONObject(i).getString("pw_rec_dash_stuSrvHrs").toString();
                        if (pw_rec_dash_stuSrvHrs == null || pw_rec_dash_stuSrvHrs.equals("null") || pw_rec_dash_stuSrvHrs.isEmpty()) {
                            pw_rec_dash_stuSrvHrs = "-1";
                        }
                        String pw_rec_dash_stuContacts = ja_data.getJSONObject(i).getString("pw_rec_dash_stuContacts").toString();
                        if (pw_rec_dash_stuContacts == null || pw_rec_dash_stuContacts.equals("null") || pw_rec_dash_stuContacts.isEmpty()) {
                            pw_rec_dash_stuContacts = "-1";
                        }
                        String pw_rec_dash_parSrvHrs = ja_data.getJSONObject(i).getString("pw_rec_dash_parSrvHrs").toString();
                        if (pw_rec_dash_parSrvHrs == null || pw_rec_dash_parSrvHrs.equals("null") || pw_rec_dash_parSrvHrs.isEmpty()) {
                            pw_rec_dash_parSrvHrs = "-1";
                        }
                        String pw_rec_dash_parSrvHrsEdit = ja_data.getJSONObject(i).getString("pw_rec_dash_parSrvHrsEdit").toString();
                        if (pw_rec_dash_parSrvHrsEdit == null || pw_rec_dash_parSrvHrsEdit.equals("null") || pw_rec_dash_parSrvHrsEdit.isEmpty()) {
                            pw_rec_dash_parSrvHrsEdit = "-1";
                        }
                        String pw_rec_dash_parPrefs = ja_data.getJSONObject(i).getString("pw_rec_dash_parPrefs").toString();
                        if (pw_rec_dash_parPrefs == null || pw_rec_dash_parPrefs.equals("null") || pw_rec_dash_parPrefs.isEmpty()) {
                            pw_rec_dash_parPrefs = "-1";
                        }
                        String pw_rec_reenroll = ja_data.getJSONObject(i).getString("pw_rec_reenroll").toString();
                        if (pw_rec_reenroll == null || pw_rec_reenroll.equals("null") || pw_rec_reenroll.isEmpty()) {
                            pw_rec_reenroll = "-1";
                        }
                        permissions.put("pw_sch_dash_announcement", pw_sch_dash_announcement);
                        permissions.put("pw_sch_calendar", pw_sch_calendar);
                        permissions.put("pw_sch_directory_family", pw_sch_directory_family);
                        permissions.put("pw_sch_directory_school", pw_sch_directory_school);
                        permissions.put("pw_sch_directory_school_info", pw_sch_directory_school_info);
                        permissions.put("pw_sch_classes", pw_sch_classes);
                        permissions.put("pw_sch_photo", pw_sch_photo);
                        permissions.put("pw_sch_resource", pw_sch_resource);
                        permissions.put("pw_st_homework", pw_st_homework);
                        permissions.put("pw_st_lesson", pw_st_lesson);
                        permissions.put("pw_st_grades", pw_st_grades);
						permissions.put("pw_st_grades_termProgress", pw_st_grades_termProgress);
                        permissions.put("pw_st_reportcard", pw_st_reportcard);
                        permissions.put("pw_st_transcripts", pw_st_transcripts);
                        permissions.put("pw_st_attendance", pw_st_attendance);
                        permissions.put("pw_st_behavior", pw_st_behavior);
                        permissions.put("pw_st_library", pw_st_library);
                        permissions.put("pw_st_schedule", pw_st_schedule);
                        permissions.put("pw_st_lunch", pw_st_lunch);
                        permissions.put("pw_st_lunch_ordering", pw_st_lunch_ordering);
                        permissions.put("pw_rec_billing", pw_rec_billing);
                        permissions.put("pw_facts_accounting", pw_facts_accounting);
                        permissions.put("pw_sch_surveys", pw_sch_surveys);
                        permissions.put("pw_sch_onlineforms", pw_sch_onlineforms);
                        permissions.put("pw_st_medical", pw_st_medical);
                        permissions.put("pw_st_courseRequest", pw_st_courseRequest);
                        permissions.put("pw_rec_dash_stuSrvHrs", pw_rec_dash_stuSrvHrs);
                        permissions.put("pw_rec_dash_stuContacts", pw_rec_dash_stuContacts);
                        permissions.put("pw_rec_dash_parSrvHrs", pw_rec_dash_parSrvHrs);
                        permissions.put("pw_rec_dash_parSrvHrsEdit", pw_rec_dash_parSrvHrsEdit);
                        permissions.put("pw_rec_dash_parPrefs", pw_rec_dash_parPrefs);
                        permissions.put("pw_rec_reenroll", pw_rec_reenroll);
						// The syllabus permission is not read from the reply; it is set to "1" for
						// every row.
						permissions.put("pw_st_syllabus", "1");
                    }

                    // MyApp receives the map only when Data1 had rows. With zero rows, the empty
                    // local map still replaces the field, and the check below then hides the
                    // accounting rows.
                    if (len > 0) {
                        // Share the permissions with the rest of the app.
                        MyApplication.setParentsWebPermissions(permissions);
                    } else {
                        Crashlytics.log("Home.GetPermissionsAsyncTask returned with zero length Data1");
                    }


                    // The FACTS rows stay visible only when the flag is exactly "1"; any
                    // other value, including "-1", hides both the tablet and phone versions of the
                    // entry.
                    if (permissions == null || !"1".equals(permissions.get("pw_facts_accounting"))) {
                        t6.setVisibility(View.GONE);
                        trfct.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                // neither error nor success was returned
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setCancelable(true);
                builder.setMessage("Server Error");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }
            }
            // Runs after all three branches, closing the loading dialog opened by getColor. If the
            // JSON parse fails above, the catch is local, so this line is still reached.
            pgdialog.dismiss();
            Crashlytics.log("Home.GetPermissionsAsyncTask returned missing Error and Success");
        }
    }

    /**
     * Fetches the students of the logged-in family and keeps only those with a grade level. It
     * stores them in the arrays, in MyApp and in the SCHOOL_CODE preferences, then hands off to
     * GetPermissionsAsyncTask. On any outcome that does not start that task, it closes pgdialog
     * itself.
     */
    private class GetStudentsAsyncTask extends AsyncTask<String, Void, String> {
        String page = "";
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... urls) {
            // loginTime must be non-null, because replace is called on it. Its spaces are encoded,
            // for example "1/5/2024 10:30 AM" is sent as "1/5/2024%2010:30%20AM".
            String str1 = loginTime.replace(" ", "%20");
            selectedSchoolCode = selectedSchoolCode.replace(" ", "%20");
            String theURL = "https://" + district + ".client.schoolhost.example/parentswebjsonwebservice/StudentData.ashx?";
            theURL = theURL + "Request=GetStudents&";
            theURL = theURL + "DistrictCode=" + district + "&";
            theURL = theURL + "ParentID=" + userID + "&";
            theURL = theURL + "SchoolCode=" + selectedSchoolCode + "&";
            theURL = theURL + "DistrictWide=" + districtWide + "&";
            theURL = theURL + "UserType=" + userType + "&";
            theURL = theURL + "FamilyID=" + familyID + "&";
            theURL = theURL + "UUID=" + uuID + "&";
            theURL = theURL + "LoginTime=" + str1;
            Crashlytics.log("Home.GetStudentsAsyncTask called for " + theURL);
            try {
                URL url = new URL(theURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String myPage = br.readLine();
                while (myPage != null) {
                    page += myPage;
                    myPage = br.readLine();
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String jstring) {
            if (page.contains("Error")) {
                //Either error or success is returned
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setCancelable(true);
                JSONObject jsono = new JSONObject();
                try {
                    jsono = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                // Error handling follows the same rule as the permissions task: "Error" is checked
                // before "Success", and parse or lookup failures only log and keep the fallback
                // text.
                String eMessage = "Network Error";
                // Checked before lookup so a reply that only mentions "Error" elsewhere still
                // shows a message; if the page failed to parse, the lookup finds no key and the
                // generic text stays.
                if (page.contains("Error Message")) {
                    try {
                        eMessage = jsono.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else {
                    eMessage = "Network Error";
                }
                builder.setMessage(eMessage);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }
                // The permissions task is not started on this path, so the loading dialog has to
                // be closed here.
                pgdialog.dismiss();
                Crashlytics.log("Home.GetStudentsAsyncTask returned with Error");
            } else if (page.contains("Success")){
                JSONObject jsono = new JSONObject();
                try {
                    jsono = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                try {
                    jsono.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                try {
                    //get Data1 array
                    JSONArray ja_data = jsono.getJSONArray("Data1");
                    // A missing key in any row throws JSONException and skips everything up to the
                    // catch, including the preference writes and the permissions request.
                    len = ja_data.length();
                    // These are the students which belong to the parent.
                    List<String> studentIds = new ArrayList<String>();
                    List<String> studentNms = new ArrayList<String>();
                    List<String> studentSchCode = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        String FirstName = ja_data.getJSONObject(i).getString("FirstName");
                        // The results of this call and the BirthDate call below are discarded;
                        // they only require the keys to be present in every row.
                        ja_data.getJSONObject(i).getString("LastName");
                        String SchoolCode = ja_data.getJSONObject(i).getString("SchoolCode");
                        String StudentID = ja_data.getJSONObject(i).getString("StudentID");
                        String GradeLevel = ja_data.getJSONObject(i).getString("GradeLevel");
                        ja_data.getJSONObject(i).getString("BirthDate");
                        // TextUtils.isEmpty is true for null or "", so only rows with an empty
                        // GradeLevel are dropped. For three rows where one has "", the arrays end
                        // up with two entries; a JSON null arrives as "null" and is kept.
                        if (!TextUtils.isEmpty(GradeLevel)) {
                            studentIds.add(StudentID);
                            studentNms.add(FirstName);
                            studentSchCode.add(SchoolCode);

                        }
                    }

                    // The three lists grow together in the loop, so the converted arrays keep the
                    // same index for the same student.
                    studentIDs =  studentIds.toArray(new String[studentIds.size()]);
                    studentNames = studentNms.toArray(new String[studentNms.size()]);
                    studentSchoolCodes = studentSchCode.toArray(new String[studentSchCode.size()]);
                    SharedPreferences prefs = getSharedPreferences("SCHOOL_CODE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Status_size records how many Status_n keys are valid. Keys left from a
                    // longer earlier list are not deleted, so with 3 students before and 2 now,
                    // Status_2 remains but Status_size says 2.
                    editor.putInt("Status_size", studentSchoolCodes . length);

                    for(int i = 0 ; i < studentSchoolCodes.length ; i ++)
                    {
                        editor.remove("Status_" + i);
                        editor.putString("Status_" + i, studentSchoolCodes[i]);
                    }
                    editor.commit();
                    // The first kept student becomes the selection, and its school code replaces
                    // the selected school in MyApp. With no kept students, MyApp keeps its earlier
                    // selection and lists.
                    if (studentIDs.length > 0) {
                        MyApplication.setSelectedStudentID(studentIDs[0]);
                        MyApplication.setSelectedStudentname(studentNames[0]);
                        MyApplication.setSelectedSchoolCode(studentSchoolCodes[0]);
                        MyApplication.setStudentID(studentIDs);
                        MyApplication.setStudentname(studentNames);
                    }
                    // Go get the parents permissions
                    new GetPermissionsAsyncTask().execute("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    // A parse failure means the permissions task never starts, so the dialog is
                    // closed here instead.
                    pgdialog.dismiss();
                }
            } else {
                // neither error nor success was returned
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setCancelable(true);
                builder.setMessage("Network Error");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // In the case with neither Error nor Success, for example an empty page
                        // after a network failure, OK closes this screen.
                        dialog.dismiss();
                        finish() ;
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }
                pgdialog.dismiss();
                Crashlytics.log("Home.GetStudentsAsyncTask returned missing Error and Success");
            }
        }
    }

    /**
     * Requests the colour and header settings for the school currently selected in MyApp. It
     * writes them back into MyApp, registers the header link views when a link exists, and then
     * calls setBranding to apply everything.
     */
    private class getColor extends AsyncTask<String, Void, String> {

        private Context mContext1;
        private Context mContext;
        private String page = "";
        /**
         * The four colour fields start from MyApp's current colours. A reply that fails to parse
         * therefore writes the old colours back through setColor instead of nulls.
         */
        private String DesignConfigID, ConfigSchoolID, HeaderColor = MyApplication.getTopColor(), HeaderTextColor = MyApplication.getTopText(), BodyColor = MyApplication.getMidColor(), BodyTextColor = MyApplication.getMidText(), LeftMenuHeaderColor, LeftMenuColor, LeftMenuBackground, LeftMenuHeaderBackgroundFrom, LeftMenuWidth, LeftMenuBorder, ButtonBackgroundFrom, HomePageGraphicURL, HeaderBackgroundImage;

        public getColor(Context context) {
            mContext1 = context;
        }

        /**
         * Runs on the UI thread before the request starts.
         */
        @Override
        protected void onPreExecute() {
            // This dialog is stored in the activity field pgdialog and dismissed by
            // GetPermissionsAsyncTask, or by GetStudentsAsyncTask when it does not start that task;
            // not by this task. A second getColor run replaces the field, leaving the earlier
            // dialog without a reference.
            pgdialog = new ProgressDialog(Home.this);
            pgdialog.setIndeterminate(true);
            pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
            pgdialog.setMessage("Loading please wait...");
            pgdialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The config school ID and school code come from MyApp, so callers must set the
            // selected school there before execute. onCreate and showAlert both do that just
            // before starting this task.
            String theURL = "https://" + district + ".client.schoolhost.example/parentswebjsonwebservice/Login.ashx?";
            theURL = theURL + "Request=GetAPPColors&";
            theURL = theURL + "ConfigSchoolID=" + MyApplication.getSelectedConfigSchoolID() + "&";
            theURL = theURL + "DistrictCode=" + district + "&";
            theURL = theURL + "UserID=" + userID + "&";
            theURL = theURL + "SchoolCode=" + MyApplication.getSelectedSchoolCode();

            try {
                URL url = new URL(theURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String myPage = br.readLine();
                while (myPage != null) {
                    page += myPage;
                    myPage = br.readLine();
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String jstring) {
            // On an error reply, only the message dialog is shown; setBranding and the link
            // listeners are skipped, so the header keeps its layout defaults.
            if (page.contains("Error")) {
                //Either error or success is returned
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setCancelable(true);
                JSONObject jsono = new JSONObject();
                try {
                    jsono = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String eMessage = "Server Error";
                if (page.contains("Error Message")) {
                    try {
                        eMessage = jsono.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    eMessage = "Server Error";
                }
                builder.setMessage(eMessage);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }
            } else if (page.contains("Success")){
                JSONObject jsono = new JSONObject();
                try {
                    jsono = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Starting with an empty array makes getJSONObject(0) throw JSONException when
                // Data1 was absent. That lands in the catch below, and the method goes on with the
                // fallback values.
                JSONArray ja_data = new JSONArray();
                try {
                    ja_data = jsono.getJSONArray("Data1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Only the first row is used. Any missing key aborts the remaining reads,
                    // leaving later colours as they were in MyApp and other fields null or
                    // unchanged; HeaderLinkURL, in particular, keeps any value from an earlier run.
                    DesignConfigID = ja_data.getJSONObject(0).getString("MobileDesignConfigID");
                    ConfigSchoolID = ja_data.getJSONObject(0).getString("ConfigSchoolID");
                    HeaderColor = ja_data.getJSONObject(0).getString("HeaderColor");
                    HeaderTextColor = ja_data.getJSONObject(0).getString("HeaderTextColor");
                    BodyColor = ja_data.getJSONObject(0).getString("BodyColor");
                    BodyTextColor = ja_data.getJSONObject(0).getString("BodyTextColor");
                    HomePageGraphicURL = ja_data.getJSONObject(0).getString("HomePageGraphicURL");
                    HeaderLinkURL = ja_data.getJSONObject(0).getString("HeaderLinkURL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // setColor always runs on the success path, either with the new colours or with
                // the MyApp values the fields started from.
                MyApplication.setColor(HeaderColor, HeaderTextColor, BodyColor, BodyTextColor);
                // When no graphic URL was parsed, this stores null, and setBranding then treats it
                // as no header image and shows the school name.
                MyApplication.setHeaderBackgroundImage(HomePageGraphicURL);
                // The header, school image and school name become tappable only when a non-empty
                // link is present, which keeps the handler from opening the website screen without
                // an address.
                if (HeaderLinkURL != null && !HeaderLinkURL.isEmpty()) {
                    sclimg.setOnClickListener(handler);
                    trtop.setOnClickListener(handler);
                    schoolname.setOnClickListener(handler);
                }
                // Branding is applied only here, after MyApp holds the new colours and image name,
                // because setBranding reads them back from MyApp rather than from this task's
                // fields.
                setBranding();
            }
        }
    }
}
