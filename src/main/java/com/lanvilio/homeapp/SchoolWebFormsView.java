/*
 * Shows one web form inside a WebView. When MyApp still holds a district code, onCreate reads the
 * session and takes the SchWebForms passed under "selectedObj". It shows that form's title in the
 * top text view and loads a form-body URL built from these values. Without a district code, a
 * "Session Timeout" dialog sends the user to Login.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvilio.project.SchWebForms;
import com.lanvilio.util.PdfLinkingWebViewClient;

import java.util.Date;

@SuppressLint("SimpleDateFormat") public class SchoolWebFormsView extends BaseActivity{
private MyApp MyApplication;
private WebView webview;
private String schoolCodes[];
private String district,studentID,webFormID,WebURL,reportHash,title,selectedStudentName,hashCode,parentID;
private Date time;
private String utctime,date;
private String webURL;
private TextView top;
private int type;
 

@SuppressLint("SimpleDateFormat") @Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.schoolwebformsview);
	ViewGroup vg = (ViewGroup)(findViewById(android.R.id.content));
	 ColorChange.viewColorChange(vg);
	 MyApplication=(MyApp) getApplication();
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
		webview.getSettings().setJavaScriptEnabled(true);
		
	    webview.setWebViewClient(new PdfLinkingWebViewClient());
	    top=(TextView)findViewById(R.id.widget35);
	    // The extra must be a SchWebForms; its date, title, form id and hash are each read through
	    // toString.
	    SchWebForms v = (SchWebForms) getIntent().getSerializableExtra("selectedObj");
	    date = v.getDate().toString();
	    title=v.getTitle().toString();
	    webFormID=v.getWebformid().toString();
	    hashCode=v.getHashcode().toString();
		
		
		
	    // show() does not block, so the title is still set and the form still loads; finish()
	    // waits for the OK tap.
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
	        if (!MyApplication.getLoginType().equals("Student")) {
	          selectedStudentName = MyApplication.getSelectedStudentname();
	        } else {
	          selectedStudentName = MyApplication.getLoginPersonName();
	        }
	      }
		top.setText(v.getTitle().toString());
		
       utctime= BaseActivity.getUTCDate();
		
		// userID was first set to the person id and is replaced here. A "Student" login sends the
		// selected student id, and any other type, null included, sends the family id. parentID
		// keeps the person id, so with userType "Parent" the query gets UserID set to the family
		// id and ParentID set to the person id.
		if("Student".equals(userType)){
			userID=studentID;
		}else{
			userID=familyID;
		}
		
		// SessionID is sent with an empty value, and useMobileForm=1 comes after the school code
		// list.
		webURL = "https://" + district +".client.lanvilio.com/LanviLio/ParentsWeb/WebFormBody.cfm?" + "District="+district+"&" + "SessionID="+"&"+"UserID="+userID+"&" +"UserType="+ userType +"&"+"ParentID=" +parentID+ "&"+"WebFormID="+webFormID+"&" +"hashval="+ hashCode  +"&"+ "currenttime=" +utctime+"&"+"schoolcodeList="+schoolCode+"&"+ "useMobileForm=1";
	webview.loadUrl(webURL);

	}
	else{
		AlertDialog.Builder builder = new AlertDialog.Builder(SchoolWebFormsView.this);
        builder.setCancelable(true);
        builder.setMessage("Session Timeout");
        builder.setInverseBackgroundForced(true);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // On timeout this screen returns to Login, where the survey screen returns to
            // SchoolMain; CLEAR_TOP finishes the activities above an existing Login.
            Intent i = new Intent(SchoolWebFormsView.this,Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
          }
        });

        builder.show();
	}
	
	
}

		
}
