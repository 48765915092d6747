/*
 * Shows a searchable, letter-indexed directory of school staff, students or parents, one list at a
 * time, picked with three tab buttons whose visibility depends on the user's permission flags.
 * Each tab starts an AsyncTask that builds a GET query from session values held by the application
 * object and reads the whole JSON reply into one string. On success the task refills the shared
 * mItems list and the matching record list, adds one-letter header entries and sorts both the same
 * way. Typing in the search box runs NameFilter, which publishes resultData and swaps the adapter.
 * A row tap opens a detail screen with the chosen record, looked up by name after filtering or by
 * position before it.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanvilio.project.parentDirectory;
import com.lanvilio.project.schoolDirectory;
import com.lanvilio.project.studentDirectory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Case changes in this class call toLowerCase and toUpperCase without a Locale, so they follow the
 * device's default locale.
 */
@SuppressLint("DefaultLocale")
public class Directory extends BaseActivity {

    EditText selection;
	/**
	 * Tab buttons. Every click goes through the shared handler listener, which clears the search
	 * box and starts the matching load task.
	 */
	Button school, student, parent;
	
	/**
	 * Shared by all loads. Each task's onPostExecute dismisses whichever dialog this field holds
	 * at that moment, and the click handler assigns a new dialog on every tab press.
	 */
	ProgressDialog pgdialog;
	
	/**
	 * Session values copied from MyApp in onCreate. The load tasks put district, userID, userType,
	 * schoolCode, districtWide, familyID, uuID and loginTime into the request query.
	 */
	private String district, username, password, userID, userType, schoolCode, districtWide, familyID;
	private String uuID, loginTime;
	
	/**
	 * One record list per tab, rebuilt by its task. It is built in the same order as mItems, gets
	 * a placeholder for each header, and is sorted by the same case-insensitive name order, so
	 * index i of mItems names record i.
	 */
	private ArrayList<schoolDirectory> schoolDirs = new ArrayList<schoolDirectory>();
	private ArrayList<studentDirectory> studentDirs = new ArrayList<studentDirectory>();
	private ArrayList<parentDirectory> parentDirs = new ArrayList<parentDirectory>();
	
	/**
	 * Number of entries in the most recent Data1 array.
	 */
	private int len;
	
	/**
	 * Names plus header letters for the current tab, unfiltered. Each task replaces the list
	 * object rather than only clearing it, and NameFilter always searches whatever this field
	 * holds when it runs.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	private static final String TAG = null;
	private IndexableListView mListView;
	/**
	 * The list last published by NameFilter, or null before any filtering. After an empty query it
	 * is the same object as mItems, so changes to one show in the other.
	 */
	private ArrayList<String> resultData;
	int textlength = 0;
	/**
	 * Flags keyed by permission name, where the value "1" enables a tab. A null map leaves every
	 * tab with its layout visibility and starts no load.
	 */
	HashMap<String, String> permissions;
	private MyApp MyApplication;
	
	/**
	 * Builds the screen only when the application still holds a district code, and starts exactly
	 * one initial load chosen from the permission flags.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.directory);
		
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		
		MyApplication = (MyApp) getApplication();
        
        // A missing district code means the session is gone. The dialog's button returns to Login
        // with CLEAR_TOP, and none of the views or listeners below are set up.
        if(MyApplication.getDcode() == null){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					Intent i = new Intent(Directory.this, Login.class);
	        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		startActivity(i);
				}
			});
			builder.show();
        }else{
        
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
	        permissions = MyApplication.getParentsWebPermissions();
	        
			selection = (EditText) findViewById(R.id.selection);
			selection.setBackgroundColor(Color.WHITE);
			
			// Shows the soft keyboard when the search box gains focus and hides it, using the
			// box's window token, when focus leaves.
			selection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(selection, InputMethodManager.SHOW_IMPLICIT);
					}else{
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(selection.getWindowToken(), 0);	
					}
				}
			});
			
			actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			// The title is wrapped in a font tag coloured by topText, a colour string that is not
			// declared in this class.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + "School" +"</font>"));
			
	        school = (Button) findViewById(R.id.sch);
	        student = (Button) findViewById(R.id.stu);
	        student.setBackgroundColor(Directory.this.getResources().getColor(R.color.transparent));
	        parent = (Button) findViewById(R.id.parent);
	        
	        if(permissions != null){
	        	if("1".equals(permissions.get("pw_sch_directory_school"))){
	        		school.setVisibility(View.VISIBLE);
	        	}
	        }
	        
	        // The family flag takes priority. With it, the student and parent tabs appear and the
	        // student list loads first. Without it, the school list loads only when the school
	        // flag is "1", and the school tab is then marked blue.
	        if(permissions != null){
	        	if("1".equals(permissions.get("pw_sch_directory_family"))){
	        		student.setVisibility(View.VISIBLE);
					parent.setVisibility(View.VISIBLE);
					
					new showStudent(this).execute("");
	        	}else{
	        		if(permissions != null){
	    	        	if("1".equals(permissions.get("pw_sch_directory_school"))){
	    	        		new showSchool(this).execute("");
	    	        		school.setBackgroundColor(Color.BLUE);
	    	        	}
	    	        }
	        	}
	        }
	        
	        school.setOnClickListener(handler);
			student.setOnClickListener(handler);
			parent.setOnClickListener(handler);
			
			// The dialog is created after the task is started, but onPostExecute runs on the main
			// thread after onCreate returns, so pgdialog is already set when the task dismisses
			// it.
			pgdialog = new ProgressDialog(this);
			pgdialog.setIndeterminate(true);
			pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
			pgdialog.setMessage("Loading please wait...");
			pgdialog.show();
			
			// Every edit to the box refilters through whatever adapter the list currently has.
			selection.addTextChangedListener(filterTextWatcher);
			
			mListView = (IndexableListView) findViewById(R.id.listview);
	    	// Fast scroll on a list view reads its labels and jump positions from the adapter's
	    	// SectionIndexer methods, which ContentAdapter provides.
	    	mListView.setTextFilterEnabled(true);
	    	mListView.setFastScrollEnabled(true);
        }
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Only onTextChanged acts. Until the first load finishes the adapter is null, and the text
	 * change is only logged.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(adapter != null)
        		adapter.getFilter().filter(s);
        	else
        		Log.d("filter", "no filter availible");
        }
    };
    
    /**
     * A case-insensitive substring search over mItems. The platform Filter runs performFiltering
     * on a worker thread and publishResults on the main thread. Headers sit in mItems too, so they
     * can match. Example: mItems ["A","Adams","B","Brown"] with the query "ad" gives ["Adams"],
     * and publishResults then adds "A" to give ["A","Adams"].
     */
    public class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint is lowercased once here so the loop only lowercases each item.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.length() > 0) 
            { 
            	ArrayList<String> filt = new ArrayList<String>();
            	for(int i = 0; i < mItems.size(); i++)
            	{
            		if(mItems.get(i).toLowerCase().contains(constraint))
            		{
            			filt.add(mItems.get(i));
            		}
            	}
            	result.count = filt.size();
            	result.values = filt;
            }
            else
            {
            	// An empty query returns mItems itself, not a copy, so publishResults then appends
            	// to and sorts that same list.
            	result.count = mItems.size();
            	result.values = mItems;
            }
            return result;
        }
        
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
        	resultData = new ArrayList<String>(); 
        	resultData = (ArrayList<String>) results.values;
        	// add a single-letter section header for each initial present
        	for(int i = 0; i < resultData.size(); i++)
  	        {
  	        	// The list grows while it is scanned. Each appended header is one letter whose own
  	        	// initial is itself, so contains finds it and no further entry is added for it,
  	        	// which lets the loop end.
  	        	String tmp = resultData.get(i).substring(0, 1).toUpperCase();
  	        	if(!resultData.contains(tmp))
  	        	{
  	        		resultData.add(tmp.toString());
  	        	}
  	        }
             
  	        // A one-letter header is a prefix of every name with that initial, so the
  	        // case-insensitive sort puts it right before them, e.g. "B" before "Baker".
  	        Collections.sort(resultData, String.CASE_INSENSITIVE_ORDER); 	        

  	        // A new adapter wraps the published list, and the list view is pointed at it.
  	        adapter = new ContentAdapter(Directory.this, android.R.layout.simple_list_item_1, resultData);
  	        mListView.setAdapter(adapter);
        }
    }
    
    ContentAdapter adapter;
    /**
     * Displays the given list as plain text rows and supplies section data for fast scroll. The
     * list handed to ArrayAdapter is also kept in items, so getItem and getView read the same
     * list.
     */
    private class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {

    	/**
    	 * Twenty-seven labels. Index 0, "#", stands for rows whose first character is a digit, and
    	 * indexes 1 to 26 are letters.
    	 */
    	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    	
    	private LayoutInflater mInflater;
    	private int viewResourceId;
    	private ArrayList<String> items;
    	
    	public ContentAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.viewResourceId = textViewResourceId;
            // The cast requires an ArrayList, and every caller in this class passes one.
            items = (ArrayList<String>) objects;
        }
    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent)
    	{
    		// Reuses the recycled row when one is given. The layout's root must be a TextView,
    		// which android.R.layout.simple_list_item_1 is.
    		TextView view = (TextView) convertView;
    		if(view == null)
    			view = (TextView) mInflater.inflate(viewResourceId, null);
    		view.setText(items.get(position));
    		// single-letter entries are section headers
    		if(items.get(position).length() == 1){
    			view.setBackgroundColor(Color.parseColor(topColor));
    			view.setTextColor(Color.parseColor(topText));
    		}else{
    			view.setBackgroundColor(Color.parseColor(midColor));
    			view.setTextColor(Color.parseColor(midText));
    		}
    		return view;
    	}
    	
    	@Override
    	public int getPositionForSection(int section) {
    		// walk back through the sections until one has a matching item; "#" matches digits
    		int last = section;
    	    while (section >= 0) {
    	        for (int j = 0; j < getCount(); j++) {
    	        	
    	            if(section == 0){
    	            	for (int i = 0; i <= 9; i++) {
    	                	if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)),String.valueOf(i))) {
    	            			return j;
    	            		}
    	                }
    	            }else{
    	            	if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)),String.valueOf(mSections.charAt(section)))) {
    	            		return j;
    	            	}
    	            }
    	        }
    	    	// last-- -1 assigns last minus one and then lowers last, so each pass steps back
    	    	// one section. A request for index 5 tries 5, 4, 3, 2, 1 and 0 in turn.
    	    	section = last-- -1;
    	    }
    	    return 0;
    	}
    	
    	/**
    	 * Each call returns a new NameFilter. The filter reads the activity's mItems, not this
    	 * adapter's list.
    	 */
    	public Filter getFilter() {
            return new NameFilter();
        }

    	@Override
    	public int getSectionForPosition(int arg0) {
    		// Reports section 0 for every row.
    		return 0;
    	}

    	@Override
    	public Object[] getSections() {
    		// Splits mSections into twenty-seven one-character strings, in the order
    		// getPositionForSection indexes them.
    		String[] sections = new String[mSections.length()];
    	    for (int i = 0; i < mSections.length(); i++)
    	        sections[i] = String.valueOf(mSections.charAt(i));
    	    return sections;
    	}
    	
    }

	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// All three cases follow the same steps: reset the tab backgrounds, show a new
			// progress dialog, clear the search box, then start the matching task. Clearing the
			// box keeps an old query from carrying over to the new list.
			switch (view.getId()) {
				case R.id.sch:
					school.setBackgroundColor(Directory.this.getResources().getColor(R.color.transparent));
					parent.setBackgroundColor(Color.TRANSPARENT);
					student.setBackgroundColor(Color.TRANSPARENT);
					
					pgdialog = new ProgressDialog(Directory.this);
					pgdialog.setIndeterminate(true);
					pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
					pgdialog.setMessage("Loading please wait...");
					pgdialog.show();
					
					selection.setText("");
					new showSchool(view.getContext()).execute("");
					
				break;
				case R.id.stu:
					student.setBackgroundColor(Directory.this.getResources().getColor(R.color.transparent));
					parent.setBackgroundColor(Color.TRANSPARENT);
					school.setBackgroundColor(Color.TRANSPARENT);
					
					pgdialog = new ProgressDialog(Directory.this);
					pgdialog.setIndeterminate(true);
					pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
					pgdialog.setMessage("Loading please wait...");
					pgdialog.show();
					
					selection.setText("");
					new showStudent(view.getContext()).execute("");
					
				break;
				case R.id.parent:
					parent.setBackgroundColor(Directory.this.getResources().getColor(R.color.transparent));
					school.setBackgroundColor(Color.TRANSPARENT);
					student.setBackgroundColor(Color.TRANSPARENT);
					
					pgdialog = new ProgressDialog(Directory.this);
					pgdialog.setIndeterminate(true);
					pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
					pgdialog.setMessage("Loading please wait...");
					pgdialog.show();

					selection.setText("");
					new showParent(view.getContext()).execute("");
					
				break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Loads the staff directory. doInBackground stores the raw reply in page and returns an empty
	 * string, so onPostExecute works from page and not from its argument.
	 */
	private class showSchool extends AsyncTask<String, Void, String> {
		
		String page = "";
		private Context mContext;
		
		public showSchool(Context context){
			mContext=context;
		}
		
		protected void onPreExecute() {
			
        }
        protected String doInBackground(String... arg0) {

		    // Spaces in the login time become %20 so the value fits in the query string. The host
		    // name starts with the district code.
		    String time = loginTime.replace(" ", "%20");
		    String url = "https://"+district+".client.lanvilio.com/parentswebjsonwebservice/SchoolData.ashx?";
		    url = url + "Request=GetSchoolDirectory&";
		    url = url + "DistrictCode=" +district+"&";
		    url = url + "UserID=" + userID+"&";
		    url = url + "UserType=" + userType+"&";
		    url = url + "SchoolCode=" +schoolCode+"&";
		    url = url + "DistrictWide=" + districtWide+"&";
		    url = url + "FamilyID=" + familyID+"&";
		    url = url + "FilterName=&";
		    url = url + "UUID=" + uuID+"&";
		    url = url + "LoginTime=" + time;
		 	
			try{
			    URL uri =new URL(url);
			    HttpURLConnection uc =(HttpURLConnection) uri.openConnection();
			    InputStream in = uc.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				// readLine drops line breaks, so page holds the reply joined into one line. On an
				// IOException page keeps whatever was read so far, possibly nothing, and that
				// routes onPostExecute to the "Network Error" branch that closes the screen.
				String line = reader.readLine();
				while(line != null){
				    
					page += line;
					line = reader.readLine();
				}
				reader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			
            return "";
        }
		protected void onPostExecute(final String result) {
	        // Three outcomes, each chosen by a plain substring test on page. A reply containing
	        // "Error" anywhere, even inside a data value, takes the first branch. Otherwise a
	        // reply containing "Success" is parsed. Anything else, including an empty reply, ends
	        // the activity once the user presses OK.
	        pgdialog.dismiss();
	        
	        boolean Error = page.contains("Error");
			if(Error == true){
				AlertDialog.Builder builder = new AlertDialog.Builder(Directory.this);
				builder.setCancelable(true);
				
				// Starts as an empty object, so if the reply is not valid JSON, getString below
				// throws, the exception is caught, and err stays "Network Error".
				JSONObject jo = new JSONObject();
				try {
					jo = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String err = "Network Error";
				
				if(page.contains("Error Message")){
					try {
						err = jo.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					err = "Network Error";
				}
				
				builder.setMessage(err);
				builder.setInverseBackgroundForced(true);
				// The empty handler still closes the dialog, because AlertDialog buttons dismiss
				// it themselves. The activity stays open with its previous list.
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}else if(page.contains("Success")){
				JSONObject jObject = new JSONObject();
				try {
					jObject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
				    jObject.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// The old list is cleared before a new one is assigned. When resultData is
					// that same object it becomes empty too, so taps use the position branch until
					// the next filter publishes.
					if (mItems != null)
					{
						mItems.clear();
						mListView.clearChoices();
					}
					
					// A missing Data1 key or field throws at this point, and the rest of the loop
					// is skipped.
					JSONArray jArray = jObject.getJSONArray("Data1");
					len = jArray.length();
					
					mItems = new ArrayList<String>(len);
					schoolDirs = new ArrayList<schoolDirectory>(len);
				    
				    for (int i = 0; i < len; i++){
				    	String n = jArray.getJSONObject(i).getString("Staff").toString();
				    	mItems.add(i, n);
					    
					    String tit = jArray.getJSONObject(i).getString("Title").toString();
					    String ema = jArray.getJSONObject(i).getString("Email").toString();
					    String wor = jArray.getJSONObject(i).getString("Work").toString();
					    String ext = jArray.getJSONObject(i).getString("Extension").toString();
					    String pho = jArray.getJSONObject(i).getString("Photo").toString();
					    // The local name school hides the Button field of the same name inside
					    // this loop. Its text is split on commas, so "North,South" becomes
					    // ["North","South"].
					    String school = jArray.getJSONObject(i).getString("Schools").toString();
					    
					    String[] tempList = school.split(",");
					    
					    schoolDirs.add(i, new schoolDirectory(n, tit, ema, wor, ext, pho, tempList));
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing failed before mItems was built, mItems is the emptied previous list.
				for(int i = 0; i < mItems.size(); i++)
		        {
		        	// Each header also gets a placeholder record holding only the name, which
		        	// keeps schoolDirs the same length as mItems. Example:
		        	// ["Baker","adams","Bell"] gains "B" and "A" and sorts to
		        	// ["A","adams","B","Baker","Bell"].
		        	String tmp = mItems.get(i).substring(0, 1).toUpperCase();
		        	if(!mItems.contains(tmp))
		        	{
		        		mItems.add(tmp.toString());
		        		schoolDirs.add(new schoolDirectory(tmp.toString(), null, null, null, null, null, null));
		        	}
		        }
	             
		        Collections.sort(mItems, String.CASE_INSENSITIVE_ORDER);
		        
		        // Uses the same case-insensitive order as the mItems sort, which keeps the two
		        // lists index-aligned.
		        Collections.sort(schoolDirs, new Comparator<schoolDirectory>() {
		            public int compare(schoolDirectory schoolDirectory, schoolDirectory schoolDirectory2) {
		            	return schoolDirectory.getStaffName().compareToIgnoreCase(schoolDirectory2.getStaffName());
		            }
		        });
		        
		        // The adapter wraps mItems itself, and NameFilter later searches that same list.
		        adapter = new ContentAdapter(Directory.this, android.R.layout.simple_list_item_1, mItems);
		        mListView.setAdapter(adapter);
		        
		        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		            {
		                
		            	// After any filtering, resultData holds the visible rows. A tap is then
		            	// matched by name instead of by position. Every entry whose name equals
		            	// the tapped text starts a screen; one-letter header rows open nothing.
		            	if(resultData != null && resultData.size() != 0)
		            	{
				    		for(int i = 0; i<schoolDirs.size(); i++){
								if(resultData.get(position).length() != 1 && resultData.get(position).equals(schoolDirs.get(i).getStaffName().toString())){
									
									Intent in = new Intent(view.getContext(), SchoolDirectory.class);
									in.putExtra("selectedObj", (Serializable) schoolDirs.get(i));
									startActivityForResult(in, 0);
								}
				    		}
						}
					    else
					    {
					    	// Unfiltered, the tapped position indexes mItems and, because the two
					    	// lists are aligned, schoolDirs. Header rows are one character long
					    	// and are skipped. Each detail screen is started with request code 0.
					    	if(mItems.get(position).length() != 1){
					    		Intent in = new Intent(view.getContext(), SchoolDirectory.class);
								in.putExtra("selectedObj", (Serializable) schoolDirs.get(position));
								startActivityForResult(in, 0);
					    	}
					    }
		            	
		            }
		        });
			}else{
				
				// Neither "Error" nor "Success" in the reply: OK closes the dialog and finishes
				// the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(Directory.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						Directory.this.finish();
					}
				});
				builder.show();
			}
		}
	}
	
	private class showStudent extends AsyncTask<String, Void, String> {
		
		String page = "";
		private Context mContext;
		
		public showStudent(Context context){
			mContext=context;
		}
		
		@Override
		protected void onPreExecute() {
			
        }
		
        /**
         * Same endpoint and query shape as the staff load, with GetFamilyDirectory, blank Criteria
         * and classCriteria, and DirectoryType=Student. The parent load differs only by
         * DirectoryType=Parent.
         */
        protected String doInBackground(String... arg0) {

		    String time = loginTime.replace(" ", "%20");
		    String url = "https://"+district+".client.lanvilio.com/parentswebjsonwebservice/SchoolData.ashx?";
		    url = url + "Request=GetFamilyDirectory&";
		    url = url + "DistrictCode=" +district+"&";
		    url = url + "UserID=" + userID+"&";
		    url = url + "UserType=" + userType+"&";
		    url = url + "SchoolCode=" +schoolCode+"&";
		    url = url + "DistrictWide=" + districtWide+"&";
		    url = url + "FamilyID=" + familyID+"&";
		    url = url + "FilterName=&";
		    url = url + "Criteria=&";
		    url = url + "classCriteria=&";
		    url = url + "DirectoryType=Student&";
		    url = url + "UUID=" + uuID+"&";
		    url = url + "LoginTime=" + time;
		 	
			try{
			    URL uri =new URL(url);
			    HttpURLConnection uc =(HttpURLConnection) uri.openConnection();
			    InputStream in = uc.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line = reader.readLine();
				while(line != null){
				    
					page += line;
					line = reader.readLine();
				}
				reader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			
            return "";
        }
		
		protected void onPostExecute(final String result) {
	        pgdialog.dismiss();
	        
	        boolean Error = page.contains("Error");
			if(Error == true){
				AlertDialog.Builder builder = new AlertDialog.Builder(Directory.this);
				builder.setCancelable(true);
				
				JSONObject jo = new JSONObject();
				try {
					jo = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String err = "Network Error";
				
				if(page.contains("Error Message")){
					try {
						err = jo.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					err = "Network Error";
				}
				
				builder.setMessage(err);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}else if(page.contains("Success")){
				JSONObject jObject = new JSONObject();
				try {
					jObject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
				    jObject.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// As in showSchool and showParent: the old list may be the filter's resultData.
					if (mItems != null) mItems.clear();
					JSONArray jArray = jObject.getJSONArray("Data1");
					len = jArray.length();
					
					mItems = new ArrayList<String>(len);
					studentDirs = new ArrayList<studentDirectory>(len);
				    
				    for (int i = 0; i < len; i++){
				    	// The Student field supplies the row name. getString converts non-string
				    	// JSON values to text.
				    	String n = jArray.getJSONObject(i).getString("Student").toString();
				    	mItems.add(i, n);
					    
					    String grade = jArray.getJSONObject(i).getString("Grade").toString();
					    String pho = jArray.getJSONObject(i).getString("Photo").toString();
					    String ho = jArray.getJSONObject(i).getString("Home").toString();
					    String ad = jArray.getJSONObject(i).getString("Address").toString();
					    String em = jArray.getJSONObject(i).getString("Email").toString();
					    String pa = jArray.getJSONObject(i).getString("Parents").toString();
					    
					    // The constructor takes email before address, the reverse of the order in
					    // which they are read above.
					    studentDirs.add(i, new studentDirectory(n, grade, pho, ho, em, ad, pa));
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Adds the headers and their seven-argument placeholders the same way as the staff
				// load, keeping studentDirs aligned with mItems.
				for(int i = 0; i < mItems.size(); i++)
		        {
		        	String tmp = mItems.get(i).substring(0, 1).toUpperCase();
		        	if(!mItems.contains(tmp))
		        	{
		        		mItems.add(tmp.toString());
		        		studentDirs.add(new studentDirectory(tmp.toString(), null, null, null, null, null, null));
		        	}
		        }
	             
		        Collections.sort(mItems, String.CASE_INSENSITIVE_ORDER);
		        
		        // Sorted by student name in the same order as mItems, so a position in the
		        // unfiltered list picks the matching record.
		        Collections.sort(studentDirs, new Comparator<studentDirectory>() {
		            public int compare(studentDirectory studentDirectory, studentDirectory studentDirectory2) {
		            	return studentDirectory.getStudentName().compareToIgnoreCase(studentDirectory2.getStudentName());
		            }
		        });
		        
		        adapter = new ContentAdapter(Directory.this, android.R.layout.simple_list_item_1, mItems);
		        mListView.setAdapter(adapter);
		        
		        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		            {
		            	if(resultData != null && resultData.size() != 0)
		            	{
				    		for(int i = 0; i<studentDirs.size(); i++){
								// Filtered, the tapped row is matched by its exact student name.
								// Every record with that name starts a StudentDirectory screen.
								if(resultData.get(position).length() != 1 && resultData.get(position).equals(studentDirs.get(i).getStudentName().toString())){
									
									Intent in = new Intent(view.getContext(), StudentDirectory.class);
									in.putExtra("selectedObj", (Serializable) studentDirs.get(i));
									startActivityForResult(in, 0);
								}
				    		}
						}
					    else
					    {
					    	// Unfiltered, the position maps straight to studentDirs, and header
					    	// rows open nothing.
					    	if(mItems.get(position).length() != 1){
					    		Intent in = new Intent(view.getContext(), StudentDirectory.class);
								in.putExtra("selectedObj", (Serializable) studentDirs.get(position));
								startActivityForResult(in, 0);
					    	}
					    }
		            }
		        });
		        
			}else{
				
				// Neither marker word in the reply: the screen closes after OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(Directory.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Directory.this.finish();
					}
				});
				builder.show();
			}
		}
	}
	
	private class showParent extends AsyncTask<String, Void, String> {
		
		String page = "";
		private Context mContext;
		
		public showParent(Context context){
			mContext=context;
		}
		
		@Override
		protected void onPreExecute() {
			
        }
		
        protected String doInBackground(String... arg0) {

		    String time = loginTime.replace(" ", "%20");
		    String url = "https://"+district+".client.lanvilio.com/parentswebjsonwebservice/SchoolData.ashx?";
		    url = url + "Request=GetFamilyDirectory&";
		    url = url + "DistrictCode=" +district+"&";
		    url = url + "UserID=" + userID+"&";
		    url = url + "UserType=" + userType+"&";
		    url = url + "SchoolCode=" +schoolCode+"&";
		    url = url + "DistrictWide=" + districtWide+"&";
		    url = url + "FamilyID=" + familyID+"&";
		    url = url + "FilterName=&";
		    url = url + "Criteria=&";
		    url = url + "classCriteria=&";
		    // The parent list comes from the family directory request with DirectoryType=Parent.
		    url = url + "DirectoryType=Parent&";
		    url = url + "UUID=" + uuID+"&";
		    url = url + "LoginTime=" + time;
		 	
			try{
			    URL uri =new URL(url);
			    HttpURLConnection uc =(HttpURLConnection) uri.openConnection();
			    InputStream in = uc.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line = reader.readLine();
				while(line != null){
				    
					page += line;
					line = reader.readLine();
				}
				reader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			
            return "";
        }
		
		protected void onPostExecute(final String result) {
	        pgdialog.dismiss();
	        
	        boolean Error = page.contains("Error");
			if(Error == true){
				AlertDialog.Builder builder = new AlertDialog.Builder(Directory.this);
				builder.setCancelable(true);
				
				JSONObject jo = new JSONObject();
				try {
					jo = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String err = "Network Error";
				
				if(page.contains("Error Message")){
					try {
						err = jo.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					err = "Network Error";
				}
				
				builder.setMessage(err);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}else if(page.contains("Success")){
				JSONObject jObject = new JSONObject();
				try {
					jObject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
				    jObject.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					if (mItems != null)
					{
						mItems.clear();
						mListView.clearChoices();
					}
					
					JSONArray jArray = jObject.getJSONArray("Data1");
					len = jArray.length();
					
					mItems = new ArrayList<String>(len);
					parentDirs = new ArrayList<parentDirectory>(len);
				    
				    for (int i = 0; i < len; i++){
				    	// The Parents field is the row name. The constructor order below puts
				    	// email before home, unlike the order in which they are read.
				    	String n = jArray.getJSONObject(i).getString("Parents").toString();
				    	mItems.add(i, n);
					    
					    String ho = jArray.getJSONObject(i).getString("Home").toString();
					    String em = jArray.getJSONObject(i).getString("Email").toString();
					    String ot = jArray.getJSONObject(i).getString("Other").toString();
					    String ad = jArray.getJSONObject(i).getString("Address").toString();
					    String stud = jArray.getJSONObject(i).getString("Student").toString();
					    
					    parentDirs.add(i, new parentDirectory(n, em, ho, ot, ad, stud));
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for(int i = 0; i < mItems.size(); i++)
		        {
		        	String tmp = mItems.get(i).substring(0, 1).toUpperCase();
		        	if(!mItems.contains(tmp))
		        	{
		        		mItems.add(tmp.toString());
		        		// Six-argument placeholder for each header, keeping parentDirs the same
		        		// length as mItems.
		        		parentDirs.add(new parentDirectory(tmp.toString(), null, null, null, null, null));
		        	}
		        }
	             
		        Collections.sort(mItems, String.CASE_INSENSITIVE_ORDER);
		        
		        // Sorted by parent name in the same order as mItems, keeping positions aligned.
		        Collections.sort(parentDirs, new Comparator<parentDirectory>() {
		            public int compare(parentDirectory parentDirectory, parentDirectory parentDirectory2) {
		            	return parentDirectory.getParentName().compareToIgnoreCase(parentDirectory2.getParentName());
		            }
		        });
		        
		        adapter = new ContentAdapter(Directory.this, android.R.layout.simple_list_item_1, mItems);
		        mListView.setAdapter(adapter);
		        
		        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		            {
		                
		            	if(resultData != null && resultData.size() != 0)
		            	{
				    		for(int i = 0; i<parentDirs.size(); i++){
								// Filtered, records are matched by their exact parent name. A
								// duplicate name opens one ParentDirectory screen per match.
								if(resultData.get(position).length() != 1 && resultData.get(position).equals(parentDirs.get(i).getParentName().toString())){
									
									Intent in = new Intent(view.getContext(), ParentDirectory.class);
									in.putExtra("selectedObj", (Serializable) parentDirs.get(i));
									startActivityForResult(in, 0);
								}
				    		}
						}
					    else
					    {
					    	// Unfiltered, the position maps straight to parentDirs. One-letter
					    	// header rows open nothing.
					    	if(mItems.get(position).length() != 1){
					    		Intent in = new Intent(view.getContext(), ParentDirectory.class);
								in.putExtra("selectedObj", (Serializable) parentDirs.get(position));
								startActivityForResult(in, 0);
					    	}
					    }
		            }
		        });

			}else{
				
				// Neither marker word in the reply: the screen closes after OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(Directory.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Directory.this.finish();
					}
				});
				builder.show();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The action bar's up arrow opens SchoolMain with CLEAR_TOP. If SchoolMain is already
	        // on the back stack, the activities above it, this one included, are removed.
	        case android.R.id.home:
	        	Intent intent = new Intent(this, SchoolMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
