/*
 * Settings screen for a signed-in session. onCreate checks the application object for a district
 * code, colors the action bar from its stored values and fills the default-view labels from the
 * LANVILIO_HOME preferences. When the permissions map is usable, it calls buildViews to derive the
 * three choice arrays. The shared click handler shows those arrays as pick lists and writes each
 * choice to both the application object and preferences. The remember-me toggle saves or blanks
 * the stored login in the same preferences file, and signOut clears login and default views before
 * restarting at Login. Without a district code, only a timeout dialog is shown.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("CommitPrefEdits")
public class Settings extends BaseActivity {
    /**
     * defschoolview, defstudentview and deffamilyview show the saved default view names and are
     * rewritten whenever a pick-list item is chosen.
     */
    private TextView version, schoolname, logout, defschoolview, defstudentview, deffamilyview;

    private String topColor, midColor, topText, midText;

    private TableRow row2, row3, row4, row5, row6, row7, row8;

    public String username;

    private ActionBar actionBar;

    private MyApp MyApplication;

    /**
     * Choice arrays for the three pick lists, assigned only by buildViews and indexed directly by
     * the dialog's which argument.
     */
    private String[] schlist, stulist, famlist;

    private ArrayList<String> schoolViews, studentViews, familyViews;

    /**
     * Permission flags taken from the application object; a feature counts as allowed only when
     * its value is the string "1".
     */
    HashMap<String, String> pw_permissions;

    @Override
    @TargetApi(14)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ColorChange.viewColorChange((ViewGroup) this
                .findViewById(android.R.id.content));

        TextView app_version = findViewById(R.id.appVersionTextView);
        app_version.setText(getString(R.string.app_version, "2.5.7"));

        MyApplication = (MyApp) this.getApplication();

        // A null district code is treated as an expired session: all setup below is skipped and
        // only the Session Timeout dialog in the else branch is shown.
        if (MyApplication.getDcode() != null) {

            pw_permissions = MyApplication.getParentsWebPermissions();

            // A '#' is prepended so the values can be passed to Color.parseColor and used inside
            // the HTML font tag.
            topColor = "#" + MyApplication.getTopColor();
            topText = "#" + MyApplication.getTopText();
            midColor = "#" + MyApplication.getMidColor();
            midText = "#" + MyApplication.getMidText();

            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
            // The title is colored through an HTML font tag because Html.fromHtml turns it into a
            // styled CharSequence that setTitle accepts.
            String title = "<font color='" + topText + "'>Home" + "</font>";
            actionBar.setTitle(Html.fromHtml(title));

            row4 = (TableRow) this.findViewById(R.id.tableRow4);
            row3 = (TableRow) this.findViewById(R.id.tableRow3);
            row2 = (TableRow) this.findViewById(R.id.tableRow2);
            row6 = (TableRow) this.findViewById(R.id.tableRow6);
            row5 = (TableRow) this.findViewById(R.id.tableRow5);
            row7 = (TableRow) this.findViewById(R.id.tableRow7);
            row8 = (TableRow) this.findViewById(R.id.tableRow8);
            ToggleButton rememberMe = (ToggleButton) findViewById(R.id.tt);
            schoolname = (TextView) findViewById(R.id.textView12);
            // With no selected school, the label keeps whatever text the layout gives it.
            if (MyApplication.getSelectedSchoolName() != null)
                schoolname.setText(MyApplication.getSelectedSchoolName().toString());

            logout = (TextView) this.findViewById(R.id.logout);

            defschoolview = (TextView) findViewById(R.id.textView22);
            defstudentview = (TextView) findViewById(R.id.textView32);
            deffamilyview = (TextView) findViewById(R.id.textView42);

            // buildViews needs a non-null, non-empty map with no null values; otherwise the user
            // is told to try later and sent to Login, and the choice arrays are not built.
            if (pw_permissions != null && !pw_permissions.containsValue(null) && !pw_permissions.isEmpty()) {
                buildViews();
            }
            else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(true);
                alert.setMessage("Please try later");
                alert.setInverseBackgroundForced(true);
                alert.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent myIntent = null;
                                myIntent = new Intent(Settings.this, Login.class);
                                // CLEAR_TOP reuses a Login already in the back stack and drops the
                                // activities above it, this one included.
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(myIntent);
                            }
                        });
                alert.show();
            }

            row2.setOnClickListener(handler);
            row3.setOnClickListener(handler);
            row4.setOnClickListener(handler);
            row5.setOnClickListener(handler);
            row7.setOnClickListener(handler);
            logout.setOnClickListener(handler);

            // Mode 0 is MODE_PRIVATE; this same LANVILIO_HOME file holds the remember-me switch,
            // the saved login and the default views throughout this class.
            SharedPreferences preferences = getSharedPreferences(
                    "LANVILIO_HOME", 0);
            // switch is written as 1 when remember-me is on and 2 when it is off; 0 (never
            // written) leaves the toggle in its layout state.
            int switchValue = preferences.getInt("switch", 0);
            // The toggle is set before its listener is attached below, so restoring the saved
            // state does not fire the listener and rewrite the stored login.
            if (switchValue == 2) {
                rememberMe.setChecked(false);
            }

            // signOut writes empty strings for these keys, so an empty value is shown as None, the
            // same as a missing key.
            String schoolView = preferences.getString("defschoolview", "None");
            if (schoolView != null && !schoolView.equals("")) {
                defschoolview.setText(schoolView);
            }
            else
                defschoolview.setText("None");

            String studentView = preferences.getString("defstudentview", "None");
            if (studentView != null && !studentView.equals("")) {
                defstudentview.setText(studentView);
            }
            else
                defstudentview.setText("None");

            String familyView = preferences.getString("deffamilyview", "None");
            if (familyView != null && !familyView.equals("")) {
                deffamilyview.setText(familyView);
            }
            else
                deffamilyview.setText("None");

            // Same view as rememberMe, looked up again by the same id.
            ToggleButton toggle = (ToggleButton) findViewById(R.id.tt);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning remember-me off blanks the stored username, password, district and
                    // family so they cannot be restored on the next launch; commit writes
                    // synchronously before the listener returns.
                    if (!isChecked) {

                        SharedPreferences preferences = getSharedPreferences(
                                "LANVILIO_HOME", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("switch", 2);
                        editor.putString("username", "");
                        editor.putString("password", "");
                        editor.putString("district", "");
                        editor.putString("family", "");
                        editor.commit();

                    } else {

                        // Turning it on copies the current session's username, password, district
                        // code and selected family id from the application object.
                        SharedPreferences preferences = getSharedPreferences(
                                "LANVILIO_HOME", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("switch", 1);
                        editor.putString("username",
                                MyApplication.getUsername());
                        editor.putString("password",
                                MyApplication.getPassword());
                        editor.putString("district", MyApplication.getDcode());
                        editor.putString("family",
                                MyApplication.getSelectedFamilyID());
                        editor.commit();
                    }
                }
            });
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(true);
            alert.setMessage("Session Timeout");
            alert.setInverseBackgroundForced(true);
            alert.setNeutralButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent myIntent = null;
                            myIntent = new Intent(Settings.this, Login.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(myIntent);
                        }
                    });
            alert.show();
        }
    }

    /**
     * Derives the pick-list contents from pw_permissions in a fixed order, each list ending with
     * None so a default can be cleared. For example, if only pw_sch_calendar is "1", schlist
     * becomes [Week at a Glance, Calendar, None]. It must run after pw_permissions is assigned and
     * before any row click reads the arrays.
     */
    public void buildViews() {
        schoolViews = new ArrayList<>();
        // Week at a Glance is offered for the school when any one of the calendar, announcement or
        // lunch ordering flags is "1".
        if (("1").equals(pw_permissions.get("pw_sch_calendar")) || ("1").equals(pw_permissions.get("pw_sch_dash_announcement")) || ("1").equals(pw_permissions.get("pw_st_lunch_ordering"))) {
            schoolViews.add("Week at a Glance");
        }
        if (("1").equals(pw_permissions.get("pw_sch_dash_announcement"))) {
            schoolViews.add("Announcements");
        }
        if (("1").equals(pw_permissions.get("pw_sch_calendar"))) {
            schoolViews.add("Calendar");
        }
        if (("1").equals(pw_permissions.get("pw_sch_directory_school")) || ("1").equals(pw_permissions.get("pw_sch_directory_family"))) {
            schoolViews.add("Directory");
        }
        if (("1").equals(pw_permissions.get("pw_sch_photo"))) {
            schoolViews.add("Photo Gallery");
        }
        if (("1").equals(pw_permissions.get("pw_sch_resource"))) {
            schoolViews.add("Resources");
        }
        if (("1").equals(pw_permissions.get("pw_sch_surveys"))) {
            schoolViews.add("Surveys");
        }
        if (("1").equals(pw_permissions.get("pw_sch_onlineforms"))) {
            schoolViews.add("Web Forms");
        }
        schoolViews.add("None");

        // toArray fills the pre-sized array and returns it; the order of the adds above is the
        // order shown in the dialog.
        schlist = new String[schoolViews.size()];
        schlist = schoolViews.toArray(schlist);

        studentViews = new ArrayList<>();
        // For students, Week at a Glance needs any one of the grades, attendance, behavior,
        // medical, lesson, homework, announcement or calendar flags.
        if (("1").equals(pw_permissions.get("pw_st_grades")) || ("1").equals(pw_permissions.get("pw_st_attendance")) || ("1").equals(pw_permissions.get("pw_st_behavior")) ||
                ("1").equals(pw_permissions.get("pw_st_medical")) || ("1").equals(pw_permissions.get("pw_st_lesson")) || ("1").equals(pw_permissions.get("pw_st_homework")) || ("1").equals(pw_permissions.get("pw_sch_dash_announcement")) ||
                ("1").equals(pw_permissions.get("pw_sch_calendar"))) {
            studentViews.add("Week at a Glance");
        }
        if (("1").equals(pw_permissions.get("pw_sch_dash_announcement"))) {
            studentViews.add("Announcements");
        }
        if (("1").equals(pw_permissions.get("pw_st_attendance"))) {
            studentViews.add("Attendance");
        }
        if (("1").equals(pw_permissions.get("pw_st_behavior"))) {
            studentViews.add("Behavior");
        }
        if (("1").equals(pw_permissions.get("pw_sch_calendar"))) {
            studentViews.add("Calendar");
        }
        if (("1").equals(pw_permissions.get("pw_st_courseRequest"))) {
            studentViews.add("Course Request");
        }
        if (("1").equals(pw_permissions.get("pw_st_grades"))) {
            studentViews.add("Grade Book");
        }
        if (("1").equals(pw_permissions.get("pw_st_homework"))) {
            studentViews.add("Homework");
        }
        if (("1").equals(pw_permissions.get("pw_st_lesson"))) {
            studentViews.add("Lesson Plans");
        }
        if (("1").equals(pw_permissions.get("pw_st_lunch"))) {
            studentViews.add("Lunch");
        }
        if (("1").equals(pw_permissions.get("pw_st_medical"))) {
            studentViews.add("Medical");
        }
        if (("1").equals(pw_permissions.get("pw_st_reportcard"))) {
            studentViews.add("Report Card");
        }
        if (("1").equals(pw_permissions.get("pw_sch_resource"))) {
            studentViews.add("Resources");
        }
        if (("1").equals(pw_permissions.get("pw_st_schedule"))) {
            studentViews.add("Schedule");
        }
        studentViews.add("None");

        stulist = new String[studentViews.size()];
        stulist = studentViews.toArray(stulist);

        familyViews = new ArrayList<>();
        // Family Profile is added without a permission check, so famlist always has at least two
        // entries.
        familyViews.add("Family Profile");
        if (("1").equals(pw_permissions.get("pw_rec_billing"))) {
            familyViews.add("Accounting");
        }
        if (("1").equals(pw_permissions.get("pw_rec_dash_parSrvHrs"))) {
            familyViews.add("Service Hours");
        }
        familyViews.add("None");

        famlist = new String[familyViews.size()];
        famlist = familyViews.toArray(famlist);
    }

    /**
     * One listener shared by the table rows and the logout label, dispatching on the clicked
     * view's id.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.tableRow2) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Settings.this);
                builder.setTitle("Choose your default view");

                // which is the index of the tapped item, so it maps straight into schlist; the
                // choice goes to the application object for this session and to preferences so
                // onCreate can show it next time.
                builder.setItems(schlist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (schlist[which] != null) {
                            MyApplication.setDefaultSchoolView(schlist[which]);
                            SharedPreferences preferences = getSharedPreferences("LANVILIO_HOME", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("defschoolview", schlist[which]);
                            editor.commit();
                            defschoolview.setText(schlist[which]);
                        }
                    }
                });
                builder.show();

            } else if (id == R.id.tableRow3) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        Settings.this);
                builder1.setTitle("Choose your default view");

                // Same flow as the school list, using stulist and the defstudentview key.
                builder1.setItems(stulist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (stulist[which] != null) {
                            MyApplication.setDefaultStudentView(stulist[which]);
                            SharedPreferences preferences = getSharedPreferences("LANVILIO_HOME", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("defstudentview", stulist[which]);
                            editor.commit();
                            defstudentview.setText(stulist[which]);
                        }
                    }
                });
                builder1.show();

            } else if (id == R.id.tableRow4) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(
                        Settings.this);
                builder2.setTitle("Choose your default view");

                // Same flow with famlist and the deffamilyview key, except that the session value
                // is set through MyApp's static setter.
                builder2.setItems(famlist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (famlist[which] != null) {
                            MyApp.setDefaultFamilyView(famlist[which]);
                            SharedPreferences preferences = getSharedPreferences("LANVILIO_HOME", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("deffamilyview", famlist[which]);
                            editor.commit();
                            deffamilyview.setText(famlist[which]);
                        }
                    }
                });
                builder2.show();

            } else if (id == R.id.tableRow7) {
                Intent myintent1 = new Intent(Settings.this,
                        Help.class);
                startActivity(myintent1);

            } else if (id == R.id.tableRow5) {
                // WebHelp receives the help topic and the title to display through these extras.
                Intent intent = new Intent(Settings.this, WebHelp.class);
                intent.putExtra("selectedHelp", "Subscription");
                intent.putExtra("Title", "Settings");
                startActivity(intent);

            } else if (id == R.id.logout) {

                // The No button's handler is empty; the dialog still closes because AlertDialog
                // dismisses itself after a button's listener runs.
                final AlertDialog diaBox = new AlertDialog.Builder(Settings.this).create();
                diaBox.setTitle((String) getResources().getText(R.string.logout));
                diaBox.setMessage("Are you sure you want to logout?");
                diaBox.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                diaBox.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // signOut clears the stored login and starts Login in a fresh task before
                        // this activity finishes.
                        signOut();
                        finish();
                    }
                });

                diaBox.show();
            }
        }
    };

    /**
     * Every branch returns true, so the menu event is consumed here even for ids not matched
     * below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and returns to Home,
        // clearing the activities above it.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        if (itemId == R.id.school) {
            Intent myintent = new Intent(Settings.this,
                    SchoolMain.class);
            myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent);

        } else if (itemId == R.id.main) {
            Intent myintent1 = new Intent(Settings.this,
                    Home.class);
            myintent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent1);

        } else if (itemId == R.id.student) {
            Intent myintent2 = new Intent(Settings.this,
                    StudentMain.class);
            myintent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent2);

        } else if (itemId == R.id.family) {
            Intent myintent3 = new Intent(Settings.this,
                    FamilyMain.class);
            myintent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent3);

        } else if (itemId == R.id.facts) {
            // This check reads permissions, not pw_permissions; the accounting screen opens only
            // when pw_facts_accounting is "1", otherwise a toast is shown.
            if (permissions != null && ("1").equals(permissions.get("pw_facts_accounting"))) {
                Intent factsIntent = new Intent(Settings.this, FactsAccounting.class);
                factsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(factsIntent);
            } else {
                Toast.makeText(this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    /**
     * Blanks the saved login, district, family and all three default views, which onCreate then
     * shows as None, but leaves the switch value unchanged. NEW_TASK with CLEAR_TASK discards the
     * whole back stack, so Back from Login cannot return to signed-in screens.
     */
    public void signOut() {
        SharedPreferences pref1 = getSharedPreferences(
                "LANVILIO_HOME", 0);
        SharedPreferences.Editor e1 = pref1.edit();

        e1.putString("username", "");
        e1.putString("password", "");
        e1.putString("district", "");
        e1.putString("family", "");
        e1.putString("defstudentview", "");
        e1.putString("defschoolview", "");
        e1.putString("deffamilyview", "");
        e1.commit();

        Intent intent = new Intent(Settings.this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Back launches Home in a new task with CATEGORY_HOME instead of finishing this activity;
     * other keys return false and are left unhandled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent intent = new Intent(Settings.this, Home.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }

        return false;
    }

}
