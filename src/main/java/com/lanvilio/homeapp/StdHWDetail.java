package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.project.StudentHW;
import com.lanvilio.project.calendarEvents;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class StdHWDetail extends BaseActivity{
	ListView list;
	HWAdapter adapter;
	private Context context;
	private calendarEvents event;
	String[] studentIDs;
    String[] studentNames;
    String[] termIDs;
	String[] termNames;
	String selectedDate;
	private String selectedStudentName;
	private ArrayList<StudentHW> stuhw;
	private ArrayList<StudentHW> shw;
	private Button importbutton;
	TextView header;
	private String URL;
	private MyApp MyApplication;
	@SuppressLint("SimpleDateFormat") private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
	int count = 0;
	
 // Custom ArrayAdapter used by the list to load views for each homework item in the ArrayList
	public class HWAdapter extends ArrayAdapter<StudentHW> {
 		private Context context;
		private ArrayList<StudentHW> shw;

     //Constructor of this class used to initialize the variables
     public HWAdapter(Context context, int textViewResourceId, ArrayList<StudentHW> objects) {
         super(context, textViewResourceId, objects);
         this.context = context;
         this.shw = objects;
     }
     
      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
 
          //LayoutInflater class is used to instantiate layout XML file into its corresponding View objects
          LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 				View rowView = inflater.inflate(R.layout.hwadapter, parent, false);
 				 
 				/* gets the references of the layout file to update with data from the list */
         TextView month = rowView.findViewById(R.id.month);
         TextView day = rowView.findViewById(R.id.day);
         TextView event = rowView.findViewById(R.id.event);
         ColorChange.viewChange(rowView);
         String mon = " ";
         
         /* gets the month, day and title for the particular row of the list and sets the layout properly */
 		String[] date = shw.get(position).getHw_date().toString().split("-");
 		int mm = Integer.parseInt(date[1]);
 		DateFormatSymbols dfs = new DateFormatSymbols();
 		String[]months = dfs.getMonths();
 		// The month number is 1-based, so it is shifted by one to index the full month names, e.g.
 		// 9 picks months[8], the ninth name.
 		String currentMonth = months[mm -1];
 		Date d;
 		try {
 			// The full month name is parsed back with the "MMM" pattern and reformatted to get the
 			// short name, e.g. "September" becomes "Sep"; on a parse failure the row keeps the
 			// single-space placeholder.
 			d = monstr.parse(currentMonth);
 			mon = monstr.format(d);
 		} catch (ParseException e) {
 			e.printStackTrace();
 		}
 		month.setText(mon);
 		day.setText(date[2]);
 		event.setText(shw.get(position).getHw_title().toString());
 
         /* Click listener for a particular row of the screen to view that HW assignment */
         rowView.setOnClickListener(new View.OnClickListener() {
      		String textType;
       		public void onClick(View v) {
       			
       			Intent i = new Intent(rowView.getContext(), StdHWReport.class);
                // The row's own StudentHW object is passed on, so the report screen only sees the
                // assignment for that position.
                i.putExtra("selectedObj", shw.get(position));
                context.startActivity(i); // launches the class used to show individual assignment / HW
       		}
       	});
         return rowView;
     }
 }
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stdhwdetail);
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		MyApplication = (MyApp) getApplication();
		// A null district code is treated as an expired session: nothing is built and the user is
		// sent back to login.
		if(MyApplication.getDcode() != null){
			selectedStudentName = MyApplication.getSelectedStudentname();
	
			stuhw = (ArrayList<StudentHW>) getIntent().getSerializableExtra("selectedObj"); // gets the list of HW or events for the specific student
			selectedDate = getIntent().getStringExtra("selectedDate"); // gets the date for which the assignments were opened
			
			shw = new ArrayList<StudentHW>();
			header = findViewById(R.id.header);
			header.setText("Homework");
			importbutton = findViewById(R.id.imports); // button to import events at the bottom of the screen
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName+ "</font>"));
			
			list = findViewById(R.id.hwlist);
			
			/* adds HW objects onto the shw array list if the assignment's date equals the selected date and the title is not null and not empty */
			for(int i=0;i<stuhw.size();i++){
				// Only entries whose date string equals the selected date exactly and whose title
				// is non-empty are listed; the selected date must use the same text format as
				// getHw_date.
				if(selectedDate.equals(stuhw.get(i).getHw_date()) && stuhw.get(i).getHw_title()!=null && !stuhw.get(i).getHw_title().isEmpty()){
					shw.add(stuhw.get(i));
				}
			}
			
			// The adapter is given the filtered list, and the import button later imports from
			// that same list, so only what is shown gets imported.
			adapter = new HWAdapter(this, R.layout.hwadapter, shw);
			list.setAdapter(adapter);
			importbutton.setOnClickListener(handler);
		}else{
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent j = new Intent(StdHWDetail.this, Login.class);
					j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(j);
				}
			});
			builder.show();
		}
		
		
	}

	// Import HW events on the calendar if they do not exist
	public void importevents(ArrayList<StudentHW> shw){
		
            String[] projection = new String[] {
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.DESCRIPTION
            };
			
		GregorianCalendar caltime= new GregorianCalendar();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		
			for(int i=0;i<shw.size();i++){
				try {
					// If a date fails to parse, caltime keeps its previous value (the current time
					// on the first pass), so the event is placed on that earlier date.
					caltime.setTime(sdf.parse(shw.get(i).getHw_date()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Start and end are the same instant because the event is marked all-day in the
				// insert intent.
				long startmillis = caltime.getTimeInMillis();
				long endmillis = caltime.getTimeInMillis();
				ContentResolver cr = getContentResolver();
				String[] selectionArgs = new String[] {shw.get(i).getHw_title()};
				
				// Below API 14 the calendar provider is not queried, so no duplicate check is done
				// and an edit screen is opened for every entry.
				if(android.os.Build.VERSION.SDK_INT < 14){
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startmillis);
						intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endmillis);
						intent.putExtra(Events.TITLE, shw.get(i).getHw_title());
						intent.putExtra(Events.DESCRIPTION, shw.get(i).getHw_summary());
						try{
							startActivity(intent);
						}catch(Exception e){
							
						}
						
					}else{
				Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
				// The instances URI takes begin and end millis as path segments, limiting the
				// lookup to instances that overlap that moment.
				ContentUris.appendId(builder, startmillis);
				ContentUris.appendId(builder, endmillis);

						// An existing instance with the same title at that time counts as a
						// duplicate; the match is on title only, not description.
						Cursor cursor = cr.query(builder.build(), projection, CalendarContract.Instances.TITLE+" = ?", selectionArgs, null);
						if (cursor.getCount() != 0) {
							// One toast appears per duplicate, and the loop moves on to the next
							// assignment.
							Toast.makeText(getApplicationContext(),"Conflicts with exisitng event", Toast.LENGTH_SHORT).show();			
						} else {					
							// Each non-duplicate assignment starts its own insert screen, so
							// several assignments open several calendar screens one after another.
							Intent intent = new Intent(Intent.ACTION_INSERT)
							.setType("vnd.android.cursor.item/event")
							.putExtra(Events.TITLE, shw.get(i).getHw_title())
							.putExtra(Events.DESCRIPTION, shw.get(i).getHw_summary())
							.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startmillis)
							.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endmillis)
							.putExtra(Events.ALL_DAY, true);
							try{
								startActivity(intent);
							}catch(Exception e){
								
							}
							
						}
					}
			}
	}
	
	
	
	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The activity finishes right after the calendar screens are started; they are
			// separate activities, so they stay open.
			importevents(shw);
		
			finish();	
		}
		
	};
	
	
}
