/*
 * Shows one school survey inside a WebView. onCreate first checks that the application still holds
 * a district code. Without one, a "Session Timeout" dialog sends the user to SchoolMain. With one,
 * it reads session values from MyApp, takes the survey from the intent's "selectedObj" extra,
 * joins them into a survey-page URL and loads that URL in the WebView. The Up button returns to
 * SchoolSurveys.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvilio.project.SchSurveys;
import com.lanvilio.util.PdfLinkingWebViewClient;

import java.util.Date;

@SuppressLint("SimpleDateFormat") public class SchoolSurveysView extends BaseActivity{
private MyApp MyApplication;
private WebView webview;
private String schoolCodes[];
private String district,studentID,webFormID,WebURL,reportHash,title,selectedStudentName,parentID;
private Date time;
private String utctime,date,surveyID,classID,hashCode;
private String webURL;
private TextView top;
private int type;
public SchSurveys survey;

@SuppressLint("SimpleDateFormat") @Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.schoolsurveysview);
	 MyApplication=(MyApp) getApplication();
	// A null district code is treated as an ended session; every later step of this screen depends
	// on it.
	if (MyApplication.getDcode() != null) {
	    userID = MyApplication.getPersonID();
	    schoolCodes = MyApplication.getSchoolCode();
	    userType =MyApplication.getLoginType();
	    uuID =MyApplication.getUUID();
	    loginTime = MyApplication.getCurrenttime();
	    district = MyApplication.getDcode();
	    studentID = MyApplication.getSelectedStudentID();
	    parentID = MyApplication.getPersonID();
	    familyID = MyApplication.getSelectedFamilyID();
	   
	    actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		webview = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so the survey page's scripts can run, and the WebView's page
		// callbacks go to PdfLinkingWebViewClient.
		webview.getSettings().setJavaScriptEnabled(true);
		
	    webview.setWebViewClient(new PdfLinkingWebViewClient());
	    // The caller must put a SchSurveys under "selectedObj"; its date, title, survey id, class
	    // id and hash are each read at once through toString.
	    survey = (SchSurveys) getIntent().getSerializableExtra("selectedObj");
	    date = survey.getDate().toString();
	    title=survey.getTitle().toString();
	    surveyID=survey.getSurveyID().toString();
	    classID=survey.getClassID().toString();
	    hashCode=survey.getHashCode().toString();
	    // show() does not block, so the URL below is still built and loaded while this dialog is
	    // up; finish() runs only when OK is tapped.
	    if (MyApplication.getLoginType() == null) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setCancelable(true);
	        builder.setTitle("Login");
	        builder.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
	        builder.setInverseBackgroundForced(true);
	        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            finish();
	          }
	        });

	        builder.show();
	      }
	      else {
	        // Any login type other than "Student" uses the selected student's name; a student
	        // login uses the user's own name.
	        if (!MyApplication.getLoginType().equals("Student")) {
	          selectedStudentName = MyApplication.getSelectedStudentname();
	        } else {
	          selectedStudentName = MyApplication.getLoginPersonName();
	        }
	      }
		
        utctime=BaseActivity.getUTCDate();
		
		// Values are joined into the query as they are; for example district "abc" gives the host
		// abc.client.lanvilio.com, and the survey's id, class id and hash fill testID, classid and
		// hashval.
		webURL = "https://" + district +".client.lanvilio.com/LanviLio/ParentsWeb/takesurveymain1.cfm?" + "District="+district+"&" + "UserID="+userID+"&" +"UserType="+ userType +"&"+"testID="+surveyID +"&"+ "classid=" +classID+ "&"+"hashval="+hashCode+"&" +"currenttime="+ utctime+"&"+"schoolcodeList="+schoolCode;
	webview.loadUrl(webURL);

	
	}
	else{
		AlertDialog.Builder builder = new AlertDialog.Builder(SchoolSurveysView.this);
        builder.setCancelable(true);
        builder.setMessage("Session Timeout");
        builder.setInverseBackgroundForced(true);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent i = new Intent(SchoolSurveysView.this,SchoolMain.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
          }
        });

        builder.show();
	}
	
	
}

@SuppressWarnings("deprecation")
private int getScale(){
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int width = display.getWidth();
    Double val = new Double(width);
    val = val * 100d;
    return val.intValue();
}

@Override
public boolean onOptionsItemSelected(MenuItem item){
	
	switch (item.getItemId()){
	case android.R.id.home:
		Intent j = new Intent(this,SchoolSurveys.class);
	    // With CLEAR_TOP, an existing SchoolSurveys in the back stack is brought forward and the
	    // activities above it, this one included, are finished.
	    j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(j);
		return true;
	default:
			return super.onOptionsItemSelected(item);
		
	}
	
}
	
}
