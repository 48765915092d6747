package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilio.project.StdMed;

import java.text.SimpleDateFormat;

public class StdMedReport extends BaseActivity {
	// Main layout variables
	private String selectedStudentName;
	@SuppressLint("SimpleDateFormat") private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
	private TextView header;
	String[] studentIDs;
	String[] studentNames;
	String[] termIDs;
	String[] termNames;
	private String type;
	private int typechk;
	private TextView details;
	private StdMed smed;
	private String monthShort = " ";
	private MyApp MyApplication;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stdmedreport);
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		//Get Intent variables
		smed = (StdMed)getIntent().getSerializableExtra("selectedObj");
 		// Values 2 to 7 select the section; any other value leaves type null, and type.equals
 		// below then throws.
 		typechk = getIntent().getIntExtra("typechk", 0);
 		if(typechk==2){
			type = "Medical Conditions";
		}else if(typechk ==3){
			type = "Allergies";
		}else if(typechk==4){
			type = "Shot Record";
		}else if(typechk==5){
			type = "Medications";
		}else if(typechk==6){
			type = "Medical Events";
		}else if(typechk==7){
			type = "OTC Medications";
		}
 		MyApplication = (MyApp) getApplication();
 		// A null district code is treated as an expired session, and only the timeout dialog is
 		// shown.
 		if(MyApplication.getDcode() != null){

     		selectedStudentName = MyApplication.getSelectedStudentname();
     		
     		//Grabs layout items
     		header = findViewById(R.id.header);
     		//Sets layout items
     		header.setText(type);
     		details = findViewById(R.id.details);
     		//Sets layout format
     		actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Back</font>"));

 		
 		//This section sets up the views for the Medical Conditions and Allergies pages
     		if(type.equals("Medical Conditions")){
     			details.setText(smed.getDetails().toString());
     		} else if(type.equals("Allergies")){         			
     			details.setText(smed.getDetails().toString());
     		}

     		//This section sets up the views for the Medical Shots Records page
     		else if(type.equals("Shot Record")){         			
     			// Each line is shown in a fixed order separated by newlines; every field used must
     			// be non-null, or toString throws.
     			String detail = smed.getDetails().toString();
     			String name = smed.getName().toString();
     			String date = smed.getDate().toString();
     			String comments = smed.getComments().toString();
     			String sdetails = detail+"\n"+name+"\n"+date+"\n"+comments;

     			details.setText(sdetails);
     		}
     		
     		//This section sets up the views for the Medications Records page
     		else if(type.equals("Medications")) {
     			String drugName = smed.getDetails().toString();
     			String drugTime = smed.getAdmission().toString();
     			String drugComments = smed.getComments().toString();
     			String mdetails = drugName+"\n"+drugTime+"\n"+drugComments;
     			details.setText(mdetails);
     		} 
     		
     		//This section sets up the views for the Medical Events Records page
     		else if(type.equals("Medical Events")) {
     			String mDate = smed.getDate().toString();
     			String warning = smed.getDetails().toString();
     			String medetails = mDate+"\n"+warning;
     			details.setText(medetails);
     		} 
     		
     		//This section sets up the views for the OTC Medications Records page
     		else if(type.equals("OTC Medications")) {
     			// For OTC medications the details field comes first, then name, then comments.
     			String medicationName = smed.getDetails().toString();
     			String allowed = smed.getName().toString();
     			String note = smed.getComments().toString();
     			String medetails = medicationName+"\n"+allowed+"\n"+note;
     			details.setText(medetails);
     		}         		  	
     	} else{
        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setCancelable(true);
 			builder.setMessage("Session Timeout");
 			builder.setInverseBackgroundForced(true);
 			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 					Intent j = new Intent(StdMedReport.this, Login.class);
 					j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 					startActivity(j);
 				}
 			});
 			builder.show();
         }

	}
}
