/*
 * Shows one student behavior record passed in through the "selectedObj" intent extra. Fields are
 * filled only when the application still holds a district code. Without one, the session is
 * treated as expired, and a dialog sends the user to the login screen. The action date is split
 * apart so that a short month name and the day can be shown separately.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.project.studentbehavior;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BehaviorReport extends BaseActivity {
	
	TextView header;
	private String monthShort = " ";
	TextView month;
	TextView day;
	private String selectedStudentName;
	/**
	 * This private field hides BaseActivity's field of the same name; onCreate fills it from
	 * getApplication().
	 */
	private MyApp MyApplication ;
	TextView description;
	TextView event;
	TextView meritName;
	TextView meritValue;
	TextView reportedBy;
	TextView comment;
	TextView outcome;
	TextView outcometitle;
	TextView reported;
	String[] studentIDs;
    String[] studentNames;
    String[] termIDs;
    String[] termNames;
	
    @SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
  
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				 
		setContentView(R.layout.behaviorreport);
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		
		studentbehavior selectedBehavior = (studentbehavior) getIntent().getSerializableExtra("selectedObj");

		MyApplication  = (MyApp) getApplication();

		// A null district code means the session data is gone, so none of the views are filled and
		// the timeout dialog is shown instead.
		if(MyApplication.getDcode() != null){
			selectedStudentName = MyApplication.getSelectedStudentname();			
			
		
			header = (TextView)findViewById(R.id.header);
			header.setText("Behavior");
			 month = (TextView)findViewById(R.id.month);
			day = (TextView)findViewById(R.id.day);
			event = (TextView)findViewById(R.id.event);			
			meritName = (TextView)findViewById(R.id.meritname);
			meritValue = (TextView)findViewById(R.id.meritvalue);
			reportedBy =  (TextView)findViewById(R.id.reported_by);
		    comment = (TextView)findViewById(R.id.description);			  
			outcome = (TextView)findViewById(R.id.outcome);
			
			actionBar.setTitle(Html.fromHtml("<font color='"+ topText + "'>" + selectedStudentName + "</font>"));
								 
			 if(selectedBehavior.getActionDate() !=null){
				 // Expects a dash-separated date with the month second and the day third. A month
				 // field of "03" parses to 3, selects months[2] (the full name in the default
				 // locale), and that name is parsed and re-formatted to its short form.
				 String[] columns = selectedBehavior.getActionDate().toString().split("-");
				 int monthNumInt = Integer.parseInt(columns[1]);
				
				 DateFormatSymbols dfs = new DateFormatSymbols();
				 String months[] = dfs.getMonths();
				 String month2 = months[monthNumInt-1];
				 
				//show short form of month
					try {
						Date m = monstr.parse(month2);
						monthShort = monstr.format(m);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				 month.setText(monthShort);
			     // The day text is shown unchanged, so "05" keeps its leading zero.
			     day.setText(columns[2]);
			  }
			 if(selectedBehavior.getBehavior() !=null){
				 event.setText(selectedBehavior.getBehavior().toString());
			 }			 
			 if(selectedBehavior.getMeritName() !=null){
				 meritName.setText(selectedBehavior.getMeritName().toString());
			 } 
			 if(selectedBehavior.getMeritValue() !=null){
				 meritValue.setText(selectedBehavior.getMeritValue().toString());
			 }
			 if(selectedBehavior.getMeritName() !=null){
				 meritName.setText(selectedBehavior.getMeritName().toString());
			 }
			 if(selectedBehavior.getReportedBy() !=null){
				 reportedBy.setText(selectedBehavior.getReportedBy().toString());
			 }
			 if(selectedBehavior.getComment() !=null){
				 comment.setText(selectedBehavior.getComment().toString());
			 }
			 if(selectedBehavior.getOutcome() !=null){
				 outcome.setText(selectedBehavior.getOutcome().toString());  
			 }	 			  
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(BehaviorReport.this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					// Opening Login with FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an
					// existing Login instance in the task.
					Intent intent = new Intent(BehaviorReport.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			builder.show();
			}
	}

}
