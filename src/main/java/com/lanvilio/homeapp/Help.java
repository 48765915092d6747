/*
 * Shows the list of help topics, but only when the application object holds a district code;
 * without one it shows a Session Timeout dialog whose button goes to Login. With a session it
 * turns on the action bar up arrow and gives all six table rows one shared listener. The listener
 * sends rows one to five to HelpItem with a topic name, and row six to WebHelp.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

/**
 * This class represents the Help activity listing the available help topics
 *
 */
@SuppressLint("CommitPrefEdits")
public class Help extends BaseActivity {
	
	/**
	 * The six topic rows are bound in onCreate only when a session exists, and stay null
	 * otherwise.
	 */
	TableRow row1,row2,row3,row4,row5,row6;
	
	/**
	  * This is a callback method called when Help activity is created
	  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));


		MyApplication = (MyApp) getApplication();
		if (MyApplication.getDcode() != null) {
		 district = MyApplication.getDcode();
		
		
		actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setDisplayShowHomeEnabled(false);
    	
    	row1 =(TableRow)findViewById(R.id.tableRow1);
    	row2 =(TableRow)findViewById(R.id.tableRow2);
    	row3 =(TableRow)findViewById(R.id.tableRow3);
    	row4 =(TableRow)findViewById(R.id.tableRow4);
    	row5 =(TableRow)findViewById(R.id.tableRow5);
    	row6 =(TableRow)findViewById(R.id.tableRow6);
    	
    	
    	row1.setOnClickListener(handler);
    	row2.setOnClickListener(handler);
    	row3.setOnClickListener(handler);
    	row4.setOnClickListener(handler);
    	row5.setOnClickListener(handler);
    	row6.setOnClickListener(handler);
		
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i = new Intent(Help.this, Login.class);
					// CLEAR_TOP closes the screens above a Login that is already in the task
					// instead of stacking a new Login on top.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				}
			});
			builder.show();

		}
		
		
		
	}
	
	
	/**
	 * This is created in a field initializer, which runs before onCreate, so it is already set
	 * when the rows register it.
	 */
	View.OnClickListener handler = new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {       

		    // Each row's view id picks the topic key sent as the selectedHelp extra; ids outside
		    // the six rows do nothing.
		    switch(v.getId()){
		      case R.id.tableRow1:
		    	  Intent intent = new Intent(Help.this,HelpItem.class);
		    	  intent.putExtra("selectedHelp", "Overview");
	        	  startActivity(intent);
		        break;
		     
		      case R.id.tableRow2:
		    	    intent = new Intent(Help.this,HelpItem.class);
			    	intent.putExtra("selectedHelp", "School");
		        	startActivity(intent);
		    	  break;
		      case R.id.tableRow3:
		    	    intent = new Intent(Help.this,HelpItem.class);
			    	intent.putExtra("selectedHelp", "Student");
		        	startActivity(intent);
		    	  break;
		      case R.id.tableRow4:
		    	    intent = new Intent(Help.this,HelpItem.class);
			    	intent.putExtra("selectedHelp", "Family");
		        	startActivity(intent);
		    	  break;
		      case R.id.tableRow5:
		    	    intent = new Intent(Help.this,HelpItem.class);
			    	intent.putExtra("selectedHelp", "Preferences");
		        	startActivity(intent);
		    	  break;
		      case R.id.tableRow6:
		    	  // Only the FAQ row goes to WebHelp, and it also adds the title Help.
		    	  intent = new Intent(Help.this,WebHelp.class);
			    	intent.putExtra("selectedHelp", "FAQ");
			    	intent.putExtra("Title", "Help");
		        	startActivity(intent);
		    	  break;
		     
		    }
		  }
		};

	
}
