/*
 * Lists school-level help topics as eight table rows and, when one is tapped, opens HelpItem with
 * that topic's key in the "selectedHelp" extra. onCreate sets the layout, recolours its views and
 * sets the action bar title. It then wires every row to one shared click listener that tells the
 * rows apart by view id. None of the keys sent here equals one of the five that HelpItem maps to a
 * page of its own, so each row ends on HelpItem's general FAQ page.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("CommitPrefEdits")
public class HelpSchool extends BaseActivity

{
	private ArrayList<String> schoolViews;
	private ArrayList<String> studentViews;
	private MyApp MyApplication;
	 Switch login;
	 TableRow row1,row2,row3,row4,row5,row6,row7;
	 private TableRow row8;
	 TextView defschoolview,defstudentview,schoolname;
	 HashMap<String, String> pw_permissions;
	 private String[] schlist,stulist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpschool);

		// android.R.id.content is the root the layout was just placed in, so this has to follow
		// setContentView for ColorChange to receive the help rows.
		ViewGroup viewGroup = (ViewGroup)findViewById(android.R.id.content);
		ColorChange.viewColorChange(viewGroup);
		MyApplication = (MyApp) getApplication();

//setting for app logo and app name
		actionBar = getSupportActionBar();
		// The up arrow is shown and the home icon hidden. The title is coloured with the inherited
		// topText value through an HTML font tag that Html.fromHtml turns into styled text.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Help</font>"));
		// Each id must exist in R.layout.helpschool, because a missing row makes findViewById
		// return null and the setOnClickListener call below then throws.
		row1 = (TableRow) findViewById(R.id.tableRow1);
        row2 = (TableRow) findViewById(R.id.tableRow2);
        row3 = (TableRow) findViewById(R.id.tableRow3);
        row4 = (TableRow) findViewById(R.id.tableRow4);
        row5 = (TableRow) findViewById(R.id.tableRow5);
        row6 = (TableRow) findViewById(R.id.tableRow6);
        row7 = (TableRow) findViewById(R.id.tableRow7);
        row8 = (TableRow) findViewById(R.id.tableRow8);
      
        // The handler field is set when the activity object is constructed, before onCreate runs,
        // so it is already non-null here. All eight rows share it, since it needs nothing but the
        // clicked view's id to choose a topic.
        row1.setOnClickListener(handler);
        row2.setOnClickListener(handler);
        row3.setOnClickListener(handler);
        row4.setOnClickListener(handler);
        row5.setOnClickListener(handler);
        row6.setOnClickListener(handler);
        row7.setOnClickListener(handler);
        row8.setOnClickListener(handler);
        
	}


 
	 //setting for click action
	 View.OnClickListener handler = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Each case sends a different key, and HelpItem compares keys exactly and
	            // case-sensitively. A key therefore has to match one of its five strings letter
	            // for letter to reach anything but the FAQ.
	            switch (v.getId()) {
	                case R.id.tableRow1:
	                	Intent WhatsNew = new Intent(HelpSchool.this, HelpItem.class); 
	                	WhatsNew.putExtra("selectedHelp", "WhatsNew");
	                	 startActivity(WhatsNew);
	                	 
	                    break;
	                case R.id.tableRow2:
	                	Intent Calendar = new Intent(HelpSchool.this, HelpItem.class); 
	                	Calendar.putExtra("selectedHelp", "Calendar");
	                	   
	                	 startActivity(Calendar);
	                    break;
	                case R.id.tableRow3:
	                	Intent Announcements = new Intent(HelpSchool.this, HelpItem.class); 
	                	Announcements.putExtra("selectedHelp", "Announcements");
	                	 startActivity(Announcements);
	                    break;
	                case R.id.tableRow4:
	                	Intent SchoolDirectory = new Intent(HelpSchool.this, HelpItem.class); 
	                	SchoolDirectory.putExtra("selectedHelp", "SchoolDirectory");
	                	 startActivity(SchoolDirectory);
	                    break;
	                case R.id.tableRow5:
	                	Intent SchoolResources = new Intent(HelpSchool.this, HelpItem.class); 
	                	SchoolResources.putExtra("selectedHelp", "SchoolResources");
	                  	 startActivity(SchoolResources);
	                    break;
	                case R.id.tableRow6:
	                	Intent SchoolWebForms = new Intent(HelpSchool.this, HelpItem.class); 
	                	SchoolWebForms.putExtra("selectedHelp", "SchoolWebForms");
	                  	 startActivity(SchoolWebForms);
	                    break;
	                case R.id.tableRow7:
	                	Intent SchoolSurvey = new Intent(HelpSchool.this, HelpItem.class); 
	                	SchoolSurvey.putExtra("selectedHelp", "SchoolSurvey");
	                  	 startActivity(SchoolSurvey);
	                    break;
	                case R.id.tableRow8:
	                	Intent SchoolPhotoGallery = new Intent(HelpSchool.this, HelpItem.class); 
	                	SchoolPhotoGallery.putExtra("selectedHelp", "SchoolPhotoGallery");
	                  	 startActivity(SchoolPhotoGallery);
	                    break;
	            
	                // Only the eight rows carry this listener, so any other id does nothing.
	                default:
	                    break;
	            	}
	        		} 
	    	};
	
}
