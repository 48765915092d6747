/*
 * Shows one day's lunch menu for the chosen students and lets a parent change how many of each
 * item to order. onCreate copies session values from the application object and the date range
 * from the launching intent, then starts LunchController. LunchController fetches orders for a
 * window of days around selectedDate, builds student header rows and item rows into stdl, and
 * binds them through LunchMenuAdapter. Prev and Next swap selectedDate for the previousdate or
 * nextdate the last fetch stored, then fetch again. Row taps either open LunchOrder (lunch method
 * "0") or gather items in chklist (method "1"), which LunchMethodOne receives whenever the screen
 * is left while lunchmethod is 1.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lanvilio.project.LunchEvents;
import com.lanvilio.project.StudentLunchOrder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LunchMenu extends BaseActivity {

    private ActionBar actionBar;
    ListView list;
    private MyApp MyApplication;
    LunchMenuAdapter adapter;
    /**
     * Each color holds "#" plus the stored hex value, so Color.parseColor can read it directly.
     * The adapter also uses topColor and topText for header rows.
     */
    private String topColor, topText, midColor, midText;
    /**
     * Session values are copied once in onCreate and later placed, unescaped, into the request URL
     * that LunchController builds on a background thread.
     */
    private String district, username, password, userID, userType, schoolCode, districtWide, familyID, uuID, loginTime, selectedStudentID, selectedTermID;
    /**
     * In the row listener, a "pw_st_lunch_ordering" value of "0" blocks edits. The menu opens the
     * accounting screen only when "pw_facts_accounting" is exactly "1".
     */
    private HashMap<String, String> permissions;
    /**
     * Rebuilt on every successful fetch and shared with the adapter as its backing list. Header
     * rows are marked by a fullPrice of "-1", and each is followed by that student's item rows.
     */
    private ArrayList<StudentLunchOrder> stdl;
    private TextView head, view, date, balancedue;
    private Button prev, next;
    /**
     * All dates here are "yyyy-MM-dd" strings. previousdate and nextdate are the Prev and Next
     * targets set by the most recent fetch, and selectedDate is the day being shown.
     */
    private String stdID, selectedDate, nextdate, previousdate, nxtDate, prevDate, startDate, endDate, curDate, total;
    private String firstname, back;

    private Context context;
    /**
     * beglunchdate and endlunchdate bound the range where edits are allowed, inclusive at both
     * ends, since after and before are false on equality.
     */
    private Date beglunchdate, endlunchdate, currentdate, seldate, nxtdate, prevdate;
    /**
     * Comes from the intent extras. onCreate reads it only to decide whether lunchmethod starts as
     * 1.
     */
    private ArrayList<LunchEvents> lunchevents;

    private boolean bool;
    private int check = 0;

    /**
     * Items changed under lunch method "1", without duplicates. The list is sent to LunchMethodOne
     * when leaving, and Prev and Next clear it right after that start.
     */
    private ArrayList<StudentLunchOrder> chklist = new ArrayList<StudentLunchOrder>();

    /**
     * One parser for every "yyyy-MM-dd" string in this class, used by the activity and by the
     * adapter.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pgdialog is shown before any work starts. It is dismissed either by onPostExecute or by
        // the session-timeout branch, so each path has to reach one of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lunchmenu);

        ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
        pgdialog.show();
        MyApplication = (MyApp) getApplication();

        // A null district code means the application has lost its session. The else branch then
        // shows a timeout dialog that returns to Login with CLEAR_TOP.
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
            selectedTermID = MyApplication.getSelectedTermID();
            permissions = MyApplication.getParentsWebPermissions();

            head = (TextView) findViewById(R.id.head);
            head.setText("Lunch Menu");

            prev = (Button) findViewById(R.id.prev);
            next = (Button) findViewById(R.id.next);

            date = (TextView) findViewById(R.id.date);
            view = (TextView) findViewById(R.id.view);

            topColor = "#" + MyApplication.getTopColor();
            topText = "#" + MyApplication.getTopText();

            midColor = "#" + MyApplication.getMidColor();
            midText = "#" + MyApplication.getMidText();

            // The Up arrow is shown without the app icon. Its tap arrives in onOptionsItemSelected
            // as android.R.id.home.
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
            // The title "Done" is colored with topText through an HTML font tag, because the
            // action bar title takes a styled CharSequence.
            actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Done</font>"));

            // The intent must carry selectedObj, selectedDate, StartDate, EndDate and CurrentDate.
            // A missing extras bundle makes getExtras() return null and these calls throw. Before
            // any fetch, Prev and Next point at the selected date.
            lunchevents = (ArrayList<LunchEvents>) getIntent().getExtras().getSerializable("selectedObj");
            selectedDate = getIntent().getExtras().getString("selectedDate");
            previousdate = nextdate = selectedDate;
            startDate = getIntent().getExtras().getString("StartDate");
            endDate = getIntent().getExtras().getString("EndDate");
            curDate = getIntent().getExtras().getString("CurrentDate");
            bool = getIntent().getExtras().getBoolean("Boolean");

            prev.setText("Prev");
            next.setText("Next");
            // On API 15 and below, the button text is set to black explicitly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                prev.setTextColor(Color.BLACK);
                next.setTextColor(Color.BLACK);
            }
            // A ParseException is only printed. The failed Date stays null, and the format call
            // and the after/before comparisons below then throw.
            try {
                beglunchdate = myFormat.parse(startDate);
                endlunchdate = myFormat.parse(endDate);
                currentdate = myFormat.parse(curDate);
                seldate = myFormat.parse(selectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd, yyyy");
            String seldateText = df.format(seldate);
            date.setText(seldateText);

            // Outside the start..end range the day is labelled historical. Row taps for such days
            // are refused later with "Items are not available to modify".
            if (beglunchdate.after(seldate) || endlunchdate.before(seldate)) {
                view.setText("Historical View");
            } else {
                view.setText("Tap Menu Item");
            }

            list = (ListView) findViewById(R.id.listView1);

            // This request runs in the background. previousdate and nextdate stay the selected
            // date until it returns, so Prev and Next reload this day until onPostExecute has run.
            new LunchController(LunchMenu.this).execute();

            // lunchmethod becomes 1 if any event has method "1". It is never reset to 0 here, and
            // a null lunch method on an event would throw.
            for(int i = 0; i < lunchevents.size(); i++)
            {
                if(lunchevents.get(i).getLunchMethod().equals("1"))
                    lunchmethod = 1;
            }

            // One shared listener serves both buttons and tells them apart by view ID.
            prev.setOnClickListener(handler);
            next.setOnClickListener(handler);

        } else {
            pgdialog.dismiss();
            AlertDialog.Builder ab = new AlertDialog.Builder(this);

            ab.setCancelable(true);

            ab.setMessage("Session Timeout");
            ab.setInverseBackgroundForced(true);

            ab.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Intent intent = new Intent(LunchMenu.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            ab.show();
        }

    }

    @Override
    protected void onActivityResult(int request_Code, int result_Code, Intent data) {
        // Request code 1 matches the startActivityForResult calls the adapter makes when it opens
        // LunchOrder.
        if (request_Code == 1) {
            if (result_Code == RESULT_OK) {
                String result = data.getStringExtra("result");
            }
        }
    }

    /**
     * Prev and Next differ only in the target date and the "Back" extra, which is "Previous" or
     * "Next". With lunchmethod 1, LunchMethodOne starts with chklist and the old selectedDate
     * before the date is changed, so it receives the day being left.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prev:
                    if(lunchmethod == 1) {
                        Intent i = new Intent(LunchMenu.this, LunchMethodOne.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("selectedObj", chklist);
                        i.putExtra("selectedDate", selectedDate);
                        back="Previous";
                        i.putExtra("Back", back);
                        startActivity(i);
                    }
                    // The list is cleared so items from the day being left do not carry over into
                    // the next day's selection.
                    chklist.clear();
                    // previousdate is the date of the first record in the last response. If no
                    // fetch has finished yet, it still equals selectedDate, and the same day
                    // reloads.
                    selectedDate = previousdate;

                    try {
                        seldate = myFormat.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd, yyyy");
                    String seldateText = df.format(seldate);
                    date.setText(seldateText);
                    // The argument is ignored by doInBackground, which reads its inputs from
                    // activity fields. pgdialog is not shown again for this reload.
                    new LunchController(LunchMenu.this).execute("");

                    break;
                case R.id.next:
                    if(lunchmethod == 1) {
                        Intent i = new Intent(LunchMenu.this, LunchMethodOne.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("selectedObj", chklist);
                        i.putExtra("selectedDate", selectedDate);
                        back="Next";
                        i.putExtra("Back", back);
                        startActivity(i);
                    }
                    chklist.clear();
                    // nextdate is the last record's date, or selectedDate when that record had no
                    // later lunch day. In that case Next was already disabled by onPostExecute.
                    selectedDate = nextdate;
                    try {
                        seldate = myFormat.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat dff = new SimpleDateFormat("EEE, MMM dd, yyyy");
                    String seldateText1 = dff.format(seldate);
                    date.setText(seldateText1);
                    new LunchController(LunchMenu.this).execute("");

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one row per StudentLunchOrder and holds the tap rules for changing order counts. Each
     * row's listener captures its position and views, so edits update both the row text and the
     * shared record.
     */
    public class LunchMenuAdapter extends ArrayAdapter<StudentLunchOrder> {
        private String StudentID, Date, save, DistrictCode, ItemID;
        private MyApp MyApplication;
        private String todayDate;
        private ArrayList<StudentLunchOrder> values;
        private Context context;
        public ArrayAdapter<StudentLunchOrder> adapter;
        private String district, userID, loginTime, uuID;
        private Date slctdDate, tdayDate;
        private Double cal = 0.00;
        private String selectedDate, bdue = " Due: $";
        private TextView balancedue;
        private int mposition;

        /**
         * Keeps a reference to the list it is given, which is the activity's stdl.
         * setLunchOrderCount calls therefore change the records the activity holds.
         */
        public LunchMenuAdapter(Context context, int resource, ArrayList<StudentLunchOrder> values, String selectedDate) {
            super(context, resource, values);
            this.context = context;
            this.values = values;
            this.selectedDate = selectedDate;
        }

        @SuppressLint({"ViewHolder", "SimpleDateFormat"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row and does not reuse convertView, so listeners and
            // colors are always set on a fresh view.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.lunchmenuadapter, parent, false);
            TextView menu = (TextView) rowView.findViewById(R.id.lunchmenu);
            final TextView price = (TextView) rowView.findViewById(R.id.price);
            final TextView count = (TextView) rowView.findViewById(R.id.count);
            balancedue = (TextView) rowView.findViewById(R.id.balancedue);

            ColorChange.viewChange(rowView);

            // Header rows carry the student's first name as their menu text. An empty or null
            // value triggers a "No lunch menu" toast each time that row is drawn.
            if (values.get(position).getLunchMenu() != null && !values.get(position).getLunchMenu().isEmpty() && !(values.get(position).getLunchMenu().toString().equals(null))) {
                if(values.get(position).getLunchMenu() != null)
                    menu.setText(values.get(position).getLunchMenu().toString());

                // The price is shown with two decimals: "2.5" becomes "2.50". Text that is not a
                // number throws NumberFormatException here.
                if(values.get(position).getPrice() != null)
                    price.setText(String.format("%.2f", (Double.parseDouble(values.get(position).getPrice().toString()))));

                if(values.get(position).getLunchOrderCount() != null)
                    count.setText(values.get(position).getLunchOrderCount().toString());
            } else {
                Toast.makeText(context, "No lunch menu", Toast.LENGTH_SHORT).show();
            }

            // Unpaid rows of the student matching stdID add price × count to totalSum. For
            // example, 2.50 × 2 adds 5.00. Header rows have price "0" and add nothing.
            if (values.get(position).getStudentID().toString().equals(stdID)) {
                if (values.get(position).getPaid().toString().equals("false")) {
                    cal = (Double.parseDouble(values.get(position).getPrice()) * Double.parseDouble(values.get(position).getLunchOrderCount()));
                    totalSum += cal;
                }
            }
            // Header rows have their price, count and balance views hidden, and show the name bold
            // and right-aligned in the action bar colors. Disabling the row means taps on it are
            // not delivered as clicks.
            if (values.get(position).getFullPrice().toString().equals("-1")) {
                balancedue.setVisibility(View.INVISIBLE);
                price.setVisibility(View.INVISIBLE);
                count.setVisibility(View.INVISIBLE);

                menu.setGravity(Gravity.RIGHT);

                menu.setTextColor(Color.parseColor(topText));
                menu.setBackgroundColor(Color.parseColor(topColor));
                rowView.setBackgroundColor(Color.parseColor(topColor));
                menu.setTypeface(null, Typeface.BOLD);
                rowView.setEnabled(false);
            }
            // "Today" comes from the server record and not the device clock, so the past-day check
            // follows the server's date.
            todayDate = values.get(position).getTodayDate();
            try {
                slctdDate = myFormat.parse(selectedDate);
                tdayDate = myFormat.parse(todayDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The checks run in order: permission, lunch date range, past day, paid item, student
            // login, then the current count. Each refusal also disables the row, so later taps on
            // it do nothing until the list is rebuilt.
            rowView.setOnClickListener(new View.OnClickListener() {
                String textType;

                @SuppressLint({"SetTextI18n", "DefaultLocale"})
                @Override
                public void onClick(View v) {
                    // A missing permission key counts as allowed, because only an explicit "0" or
                    // a null map leads to the final else.
                    if (permissions != null && !"0".equals(permissions.get("pw_st_lunch_ordering"))) {
                        if (beglunchdate.after(slctdDate) || endlunchdate.before(slctdDate)) {
                            rowView.setEnabled(false);
                            Toast.makeText(context, "Items are not available to modify", Toast.LENGTH_SHORT).show();
                        } else if (slctdDate.before(tdayDate)) {
                            rowView.setEnabled(false);
                            Toast.makeText(context, "You are not allowed to modify items for past days", Toast.LENGTH_SHORT).show();
                        } else if (values.get(position).getPaid().toString().equals("true")) {
                            rowView.setEnabled(false);
                            Toast.makeText(context, "You are not allowed to modify items that have been paid for", Toast.LENGTH_SHORT).show();
                        } else if (userType.toString().equals("Student")) {
                            rowView.setEnabled(false);
                            Toast.makeText(context, "Note: You must be logged in as Parent to order/purchase lunch.", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(count.getText().toString()) == 0) {
                            count.setText("1");
                            values.get(position).setLunchOrderCount(String.valueOf(1));
                            save = "0";
                            Date = values.get(position).getDate();
                            ItemID = values.get(position).getLunchId();
                            // Method "0" sends the single changed record to LunchOrder for result
                            // code 1. Method "1" only adds the record to chklist, which contains()
                            // keeps free of duplicates.
                            if (values.get(position).getLunchMethod().toString().equals("0")) {
                                Intent intent = new Intent(rowView.getContext(), LunchOrder.class);
                                intent.putExtra("selectedObj", (Serializable) values.get(position));
                                intent.putExtra("Save", save);
                                intent.putExtra("Date", Date);
                                intent.putExtra("ItemID", ItemID);
                                startActivityForResult(intent, 1);
                            } else if (values.get(position).getLunchMethod().toString().equals("1")) {
                                if(!chklist.contains(values.get(position)))
                                    chklist.add(values.get(position));
                            }
                            if (price.toString().equals("0"))
                                rowView.setEnabled(false);
                        } else if (Integer.parseInt(count.getText().toString()) > 0) {
                            AlertDialog.Builder ab = new AlertDialog.Builder(context);
                            ab.setMessage("Do you want to add/remove the item?");
                            ab.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The new count comes from the row text, not from the record.
                                    // For example, "2" becomes 3 in both the text and the record.
                                    int temp = Integer.parseInt(count.getText().toString()) + 1;
                                    count.setText(String.valueOf(temp));
                                    values.get(position).setLunchOrderCount(String.valueOf(temp));
                                    save = "0";
                                    Date = values.get(position).getDate();
                                    ItemID = values.get(position).getLunchId();
                                    if (values.get(position).getLunchMethod().toString().equals("0")) {
                                        Intent intent = new Intent(rowView.getContext(), LunchOrder.class);
                                        intent.putExtra("selectedObj", (Serializable) values.get(position));
                                        intent.putExtra("Save", save);
                                        intent.putExtra("Date", Date);
                                        intent.putExtra("ItemID", ItemID);
                                        startActivityForResult(intent, 1);
                                    } else if (values.get(position).getLunchMethod().toString().equals("1")) {
                                        if(!chklist.contains(values.get(position)))
                                            chklist.add(values.get(position));
                                        dialog.dismiss();
                                    }
                                }
                            });
                            ab.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    int temp = Integer.parseInt(count.getText().toString()) - 1;
                                    count.setText(String.valueOf(temp));
                                    values.get(position).setLunchOrderCount(String.valueOf(temp));
                                    save = "1";
                                    Date = values.get(position).getDate();
                                    ItemID = values.get(position).getLunchId();
                                    if (values.get(position).getLunchMethod().toString().equals("0")) {
                                        Intent intent = new Intent(rowView.getContext(), LunchOrder.class);
                                        intent.putExtra("selectedObj", (Serializable) values.get(position));
                                        intent.putExtra("Save", save);
                                        intent.putExtra("Date", Date);
                                        intent.putExtra("ItemID", ItemID);
                                        startActivityForResult(intent, 1);
                                    } else if (values.get(position).getLunchMethod().toString().equals("1")) {
                                        if(!chklist.contains(values.get(position)))
                                            chklist.add(values.get(position));
                                        // A method-1 removal also sets lunchmethod, so leaving the
                                        // screen afterwards goes through LunchMethodOne with
                                        // chklist.
                                        lunchmethod = 1;
                                        dialog.dismiss();
                                    }
                                }
                            });
                            AlertDialog alertDialog = ab.create();
                            alertDialog.show();
                        }
                    } else {
                        rowView.setEnabled(false);
                        Toast.makeText(context, "Items are not available to modify", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return rowView;
        }
    }

    /**
     * Each execute uses a new instance, so page starts empty. doInBackground fills page, and
     * onPostExecute reads it on the main thread.
     */
    public class LunchController extends AsyncTask<String, Void, String> {
        private String page = "";
        private Context mContext;

        public LunchController(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only spaces in the login time are percent-encoded. Every other value enters the
            // query exactly as stored.
            String newloginTime = loginTime.replace(" ", "%20");

            // The host name starts with the district code, so each district's request goes to its
            // own subdomain.
            String theUrl = "https://" + district + ".client.school-portal.example/parentswebjsonwebservice/StudentData.ashx?";

            theUrl += "Request=GetStudentLunchOrder&";
            theUrl += "DistrictCode=" + district + "&";
            theUrl += "UserID=" + userID + "&";
            theUrl += "UserType=" + userType + "&";
            theUrl += "SchoolCode=" + schoolCode + "&";
            theUrl += "DistrictWide=" + districtWide + "&";
            theUrl += "FamilyID=" + familyID + "&";
            theUrl += "StudentID=" + selectedStudentID + "&";
            // The server returns records for a range of days around Date. onPostExecute uses the
            // first and last of them as the Prev and Next targets.
            theUrl += "TimePeriod=App3Day&";
            theUrl += "Date=" + selectedDate + "&";
            theUrl += "StartDate=" + startDate + "&";
            theUrl += "LastDate=" + endDate + "&";
            theUrl += "UUID=" + uuID + "&";
            theUrl += "LoginTime=" + newloginTime;

            try {
                URL url = new URL(theUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // An IOException here is only printed, leaving page empty or partial.
                // onPostExecute then shows "Network Error" and closes the screen, unless the
                // partial text contains "Error".
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String nextLine = bufferedReader.readLine();

                while (nextLine != null) {
                    // Lines are joined without separators, which keeps a JSON body parseable
                    // because JSON does not depend on line breaks.
                    page += nextLine;
                    nextLine = bufferedReader.readLine();
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is always empty. The response travels through the page field instead.
            return "";
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            // Dismissed on every outcome, including the initial load started in onCreate.
            pgdialog.dismiss();

            // "Error" is tested before "Success", so a body that contains both is handled as an
            // error. The previous rows are cleared so a stale day is not shown.
            if (page.contains("Error")) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

                AlertDialog.Builder ab = new AlertDialog.Builder(LunchMenu.this);
                ab.setCancelable(true);
                String errMessage = "Network Error";
                JSONObject jObject = new JSONObject();
                try {
                    // If parsing fails, jObject stays empty and getString below throws. The dialog
                    // then keeps the default "Network Error" text.
                    jObject = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (page.contains("Error Message")) {
                    try {
                        errMessage = jObject.getString("Error Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errMessage = "Network Error";
                }
                ab.setMessage(errMessage);
                ab.setInverseBackgroundForced(true);

                // OK only closes the dialog. The screen stays open with an empty list, so Prev and
                // Next can still retry.
                ab.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ab.show();

            } else if (page.contains("Success")) {
                JSONObject jObject = new JSONObject();
                try {
                    jObject = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String success = null;
                try {
                    success = jObject.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A fresh list replaces the old one. Rows are appended at pos, which always equals
                // the list size, so add(pos, …) appends in response order.
                stdl = new ArrayList<StudentLunchOrder>(0);
                try {
                    JSONArray array = jObject.getJSONArray("Data1");
                    int length = array.length();
                    // Reset on each fetch so the first student in the response always gets a
                    // header row.
                    prevstdid = "";
                    String studID, grade, lunchDate, todaydate, lunchMenu, lunchId, lunchOrderCount, paid, itemNumber, lunchId1, price, fullPrice, reducedPrice, lunchMethod, lunchOrdering;
                    int pos = 0;
                    for (int i = 0; i < length; i++) {
                        // getString throws on a missing key rather than returning null. A JSON
                        // null comes back as the text "null", which the LunchID1 check below
                        // relies on. A thrown JSONException ends the loop, but the rows added so
                        // far are still shown.
                        if (array.getJSONObject(i).getString("StudentID") != null) {
                            studID = array.getJSONObject(i).getString("StudentID").toString();
                            grade = array.getJSONObject(i).getString("Grade").toString();
                            lunchDate = array.getJSONObject(i).getString("Date").toString();
                            // The server date carries a time after "T". Keeping only the part
                            // before it gives a "yyyy-MM-dd" string that can be compared with
                            // selectedDate.
                            lunchDate = lunchDate.split("T", 2)[0];
                            todaydate = array.getJSONObject(i).getString("TodayDate").toString();
                            lunchMenu = array.getJSONObject(i).getString("LunchMenu").toString();
                            lunchId = array.getJSONObject(i).getString("LunchID").toString();
                            lunchOrderCount = array.getJSONObject(i).getString("LunchOrderCount").toString();
                            paid = array.getJSONObject(i).getString("Paid").toString();
                            itemNumber = array.getJSONObject(i).getString("ItemNumber").toString();
                            lunchId1 = array.getJSONObject(i).getString("LunchID1").toString();
                            price = array.getJSONObject(i).getString("Price").toString();
                            fullPrice = array.getJSONObject(i).getString("FullPrice").toString();
                            reducedPrice = array.getJSONObject(i).getString("ReducedPrice").toString();
                            lunchMethod = array.getJSONObject(i).getString("LunchMethod").toString();
                            lunchOrdering = array.getJSONObject(i).getString("LunchOrdering").toString();

                            // The window's first and last records define the Prev and Next
                            // targets. A "null" LunchID1 on the last record means there is no
                            // later lunch day, so Next is disabled. A single record is both.
                            if(i == 0)
                                previousdate=lunchDate;
                            if(i == length-1) {
                                if(!lunchId1.equals("null")) {
                                    nextdate=lunchDate;
                                    next.setEnabled(true);
                                }
                                else {
                                    nextdate=selectedDate;
                                    next.setEnabled(false);
                                }
                            }

                            // Only records for the selected day become rows. The others serve only
                            // to set the Prev and Next targets above.
                            if (lunchDate.equals(selectedDate)) {
                                if (lunchMenu.length() != 0) {
                                    // A header row is inserted when the student ID differs from
                                    // the last header's. Records must arrive grouped by student,
                                    // or a student gets more than one header.
                                    if (!prevstdid.equals(studID)) {
                                        // For non-student logins, the name is found by matching
                                        // studID against the parallel ID and name arrays. With no
                                        // match, firstname keeps its value from the previous
                                        // header or fetch.
                                        if (!MyApplication.getLoginType().equals("Student")) {
                                            for (int k = 0; k < (MyApplication.getStudentID()).length; k++) {
                                                if ((MyApplication.getStudentID()[k]).equals(studID)) {
                                                    firstname = MyApplication.getStudentname()[k];
                                                }
                                            }
                                        } else {
                                            firstname = MyApplication.getSelectedStudentname();
                                        }
                                        // The header row puts firstname in the menu slot, price
                                        // "0" and fullPrice "-1". That "-1" marker is how the
                                        // adapter recognizes a header and disables it.
                                        stdl.add(pos, new StudentLunchOrder(studID, grade, lunchDate, todaydate, firstname, lunchId, lunchOrderCount, paid, itemNumber, lunchId1, "0", "-1", reducedPrice, lunchMethod, lunchOrdering));
                                        pos++;
                                        prevstdid = studID;
                                    }
                                    stdl.add(pos, new StudentLunchOrder(studID, grade, lunchDate, todaydate, lunchMenu, lunchId, lunchOrderCount, paid, itemNumber, lunchId1, price, fullPrice, reducedPrice, lunchMethod, lunchOrdering));
                                    pos++;
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is created on each fetch. Its listeners therefore use this fetch's
                // selectedDate for the past-day and range checks.
                adapter = new LunchMenuAdapter(LunchMenu.this, R.layout.lunchmenuadapter, stdl, selectedDate);
                list.setAdapter(adapter);
            }

            else {
                AlertDialog.Builder ab = new AlertDialog.Builder(LunchMenu.this);
                ab.setCancelable(true);

                ab.setMessage("Network Error");
                ab.setInverseBackgroundForced(true);

                ab.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
                ab.show();
            }
        }
    }

    /**
     * These fields are shared by the activity, the adapter and the task. lunchmethod set to 1
     * sends every exit through LunchMethodOne, with chklist and "Back" set to "Previous", "Next"
     * or "Back".
     */
    int lunchmethod = 0;
    Double totalSum = 0.0;
    String prevstdid = "";

    /**
     * Up follows the same routing as the hardware Back key. Other menu IDs open their screens with
     * CLEAR_TOP, and every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(lunchmethod == 1) {
                    Intent i = new Intent(LunchMenu.this, LunchMethodOne.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("selectedObj", chklist);
                    i.putExtra("selectedDate", selectedDate);
                    back="Back";
                    i.putExtra("Back", back);
                    startActivity(i);
                }
                else {
                    Intent intent = new Intent(LunchMenu.this, StudentLunch.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.main:
                Intent intent1 = new Intent(this, Home.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.school:
                Intent intent2 = new Intent(this, SchoolMain.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
            case R.id.student:
                Intent intent3 = new Intent(this, StudentMain.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                break;
            case R.id.family:
                Intent intent4 = new Intent(this, FamilyMain.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent4);
                break;
            case R.id.settings:
                Intent intent5 = new Intent(this, com.lanvilio.homeapp.Settings.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent5);
                break;
            case R.id.facts:
                // Access requires exactly "1", so a missing key or a null map shows the toast
                // instead of opening the screen.
                if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
                    Intent intent6 = new Intent(this, FactsAccounting.class);
                    intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent6);
                } else {
                    Toast.makeText(this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    /**
     * Back is consumed and routed like Up. Any other key returns false and never reaches the
     * superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(lunchmethod == 1) {
                Intent i = new Intent(LunchMenu.this, LunchMethodOne.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("selectedObj", chklist);
                i.putExtra("selectedDate", selectedDate);
                back="Back";
                i.putExtra("Back", back);
                startActivity(i);
            }
            else {
                Intent intent = new Intent(LunchMenu.this, StudentLunch.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
