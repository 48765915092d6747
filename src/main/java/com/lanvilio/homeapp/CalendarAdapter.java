/*
 * List adapter for calendar events. Each row shows the event's month abbreviation, day and title.
 * Tapping a row opens CalendarEvent with that event as its "selectedObj" extra. The count and
 * every row read the same list that was handed to the constructor, so changes made to that list
 * appear once the adapter is notified.
 */
package com.lanvilio.homeapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvilio.project.calendarEvents;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarAdapter extends ArrayAdapter<calendarEvents> {
	private ArrayList<calendarEvents> values;
	private Context context;
	private String district;
	private String userID;
	private String userType;
	private String scode;
	private String uuID;
	private String loginTime;
	private String selectedTermID;
	private String selectedStudentID;
	private String selectedYearID;
	private String URL;

	public CalendarAdapter(Context context, int resource, ArrayList<calendarEvents> objects) {
		super(context, resource, objects);
		this.context = context;
		this.values = objects;
	}	
	
	@Override
	public int getCount(){
		// Reads size directly from the list passed in, which is the same list handed to
		// ArrayAdapter.
		return values.size();		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is ignored, so rows are never reused.
		final View rowView = inflater.inflate(R.layout.calendaradapter, parent, false);
		ColorChange.viewChange(rowView);
		TextView label = (TextView) rowView.findViewById(R.id.lbl);
		TextView detail = (TextView) rowView.findViewById(R.id.det);
		TextView title = (TextView) rowView.findViewById(R.id.title);
		
		
		
		if (values.get(position).getScheduledDate() != null) {
			// Expects a dash-separated date with the month second and the day third; the day
			// string is shown as-is.
			String[] columns = values.get(position).getScheduledDate().split("-");
			String monthNum = columns[1];
			String mnth = null;
			String day = columns[2];
			detail.setText(day);
			
			// Each check looks for a two-digit month, so "07" yields "Jul". An unpadded "7"
			// matches none of them, leaving mnth null, and the label shows empty text.
			if(monthNum.contains("01"))
				mnth = "Jan";
			else if(monthNum.contains("02"))
				mnth = "Feb";
			else if(monthNum.contains("03"))
				mnth = "Mar";
			else if(monthNum.contains("04"))
				mnth = "Apr";
			else if(monthNum.contains("05"))
				mnth = "May";
			else if(monthNum.contains("06"))
				mnth = "Jun";
			else if(monthNum.contains("07"))
				mnth = "Jul";
			else if(monthNum.contains("08"))
				mnth = "Aug";
			else if(monthNum.contains("09"))
				mnth = "Sep";
			else if(monthNum.contains("10"))
				mnth = "Oct";
			else if(monthNum.contains("11"))
				mnth = "Nov";
			else if(monthNum.contains("12"))
				mnth = "Dec";
				
			label.setText(mnth);
		}
		
		if (values.get(position).getTitle() != null) {
			title.setText(values.get(position).getTitle().toString());
		}
		
		rowView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			    Intent intent = new Intent(rowView.getContext(), CalendarEvent.class);
			   
					// The clicked event goes across as a Serializable extra under "selectedObj",
					// which is the key the detail screens read.
					intent.putExtra("selectedObj", (Serializable) values.get(position));			   
			    
			    context.startActivity(intent);
				
			}      
		});   
		return rowView;

	}
}
