/*
 * Shows one class's details. onCreate reads a StudentClass from the "selectedObj" extra and the
 * student name from "studentname", puts the name in the action bar title and the class name in a
 * header, then builds five strings in a fixed order: faculty, faculty email, period label, meeting
 * time and room. ClassArrayAdapter pairs each string with the label at the same index, so the two
 * orders must stay in step. Tapping the email row opens a mail composer for that address and
 * closes this screen. ColorChange sets the colours, once for the whole content tree and once for
 * each row.
 */
package com.lanvilio.homeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lanvilio.project.StudentClass;

import java.util.ArrayList;

public class ClassDetails extends BaseActivity{
	 ListView list;

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.classdetails);
			// Must follow setContentView, because it recolours the views that call inflated into
			// the content view.
			ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
			Intent i=getIntent();
			StudentClass cd=(StudentClass)i.getSerializableExtra("selectedObj");
			
			String studentname=i.getStringExtra("studentname");
			this.actionBar = getSupportActionBar();
	    	this.actionBar.setDisplayHomeAsUpEnabled(true);					
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(Html.fromHtml("<font color='"+ topText+"'>"+studentname+"</font>"));
			
			TextView tt=(TextView)findViewById(R.id.tt);
			tt.setText(cd.getClassName().toString());
			
			ArrayList<String> values=new ArrayList<String>(5);
			// Index j chooses the getter. For example, j=1 stores the faculty email, which getView
			// turns into the clickable row. add(j, k) appends, because j always equals the list's
			// current size.
			for(int j=0;j<5;j++)
			{
				
				String k="";
				 if(j==0)
				{
					 k=cd.getFaculty();
				}
				if(j==1)
				{
					k=cd.getFacultyEmail();
				}
				 if(j==2)
				{
					 k=cd.getPeriodLabel();
				}
				 if(j==3)
				{
					 k=cd.getMeetingTime();
				}
				 if(j==4)
				{
					 k=cd.getRoom();
				}
				values.add(j, k);
			}
			
			
			 list=(ListView)findViewById(R.id.listView1);
			list.setAdapter(new ClassArrayAdapter(this,R.layout.classarrayadapter,values));

		}

		/**
		 * Builds label/value rows from the five strings; the labels come from its own keys list
		 * rather than from the data.
		 */
		public class ClassArrayAdapter extends ArrayAdapter<String>{

		     private final Context context;
		     private final ArrayList<String> values;
		     private ArrayList<String> keys;

		     public ClassArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		         super(context, textViewResourceId, objects);
		         this.context = context;
		         this.values = objects;
		         // The labels are index-aligned with the values list built in onCreate: position 1
		         // is "Email", the only row that onClick reacts to.
		         keys=new ArrayList<String>(5);
		         keys.add(0,"Faculty");
		        	 keys.add(1,"Email");
		        	 keys.add(2,"Period Label");
		        	 keys.add(3,"Time");
		        	 keys.add(4, "Room");
		     }

		     @Override
		     public View getView(final int position, View convertView, ViewGroup parent) {
		         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		         
		         // A fresh row is inflated on every call; convertView is not reused.
		         View rowView = inflater.inflate(R.layout.classarrayadapter, parent, false);
		         
		         TextView text1 = (TextView) rowView.findViewById(R.id.name);
		         TextView value2 = (TextView) rowView.findViewById(R.id.value);
		         text1.setText(keys.get(position).toString());
		         value2.setText(values.get(position).toString());
		         
		         // Recolours the row and then its descendants, using the row's own tag as the
		         // parent tag for its children.
		         ColorChange.viewChange(rowView);
     			
		        rowView.setOnClickListener(new View.OnClickListener() 
		         {
		 		
		 			@Override
		 			public void onClick(View v) {
		 				
		 				// Only the email row responds; taps on the other rows do nothing.
		 				if(position==1)
							{
							v.setBackgroundResource(R.drawable.clik_background);
		 				String email=values.get(position).toString();
		 	        	
		 				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:"+email));
						// The adapter's context must be the activity itself, since it is cast to
						// Activity to finish this screen after the mail app is launched.
						context.startActivity(emailIntent);
						((Activity)context).finish();

		 				}
		 			}
		 		});
		        
         	      
		         return rowView;
		     }
		    

		  

		}
		

}
