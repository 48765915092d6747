/*
 * Opens a lunch order details report in a WebView for the current session's district, school, user
 * and family. onCreate reads the session values from the application object, builds a request path
 * and query, and signs it by hashing that text together with a fixed string and the current UTC
 * time. It then loads the signed URL. When the application holds no district code, the session
 * counts as expired and a dialog sends the user back to Login instead.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanvilio.util.PdfLinkingWebViewClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class LunchOrderReport extends BaseActivity {
	private WebView webview;
	private String DistrictCode,FamilyID,dwide,selectedStudentID,TotalAmount;
	private String utctime,WebURL;
	private String[] payAmount;
	private Date time;
	private MyApp MyApplication;
	@SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.lunchorderreport);
      MyApplication = (MyApp) getApplication();
  	  // A null district code is the only session check, and every value below depends on it,
  	  // including the URL host.
  	  if(MyApplication.getDcode()!=null){
  	   	 userID=MyApplication.getPersonID();
  		 FamilyID=MyApplication.getSelectedFamilyID();
  		 DistrictCode=MyApplication.getDcode();
  		 schoolCode=MyApplication.getSelectedSchoolCode();
  		 userType=MyApplication.getLoginType();
  		 uuID=MyApplication.getUUID();
  		 loginTime=MyApplication.getCurrenttime();
  		 uuID=MyApplication.getUUID();
  		 loginTime=MyApplication.getCurrenttime();
  		 dwide=MyApplication.getDistrictwide();
  		 selectedStudentID = MyApplication.getSelectedStudentID();
  		actionBar = getSupportActionBar();
 	    actionBar.setDisplayHomeAsUpEnabled(true);
 	    actionBar.setDisplayShowHomeEnabled(false);
  		webview = (WebView) findViewById(R.id.webview2);
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.setWebViewClient(new PdfLinkingWebViewClient());
	    webview.getSettings().setLoadWithOverviewMode(true);
	    webview.getSettings().setUseWideViewPort(true);
	    webview.getSettings().setBuiltInZoomControls(true);

  		// The time is read once and goes only into the hashed text, never into the query string.
  		utctime=getUTCDate();
  		// The report request is signed with an MD5 hash of its path, query and the current UTC time
  		String PreHashString = "/SchoolPortal/Reports/Lunch/WebLunchOrderDetails-Home.cfmPrompt0="+DistrictCode+"&";
  		PreHashString+="Date1=&";
  		PreHashString+="Date2=&";
  		PreHashString+="UserID="+userID+"&";
  		PreHashString+="RequestTimeout=600&";
  		PreHashString+="SchoolCode="+schoolCode+"&";
  		PreHashString+="FamilyID="+FamilyID+"&";
  		PreHashString+="REPORT_HASH_SECRET"+utctime;
  		MessageDigest md = null;
  	    try {
  	         md = MessageDigest.getInstance("MD5");
  	    } catch (NoSuchAlgorithmException e) {  
  	         e.printStackTrace();
  	    } 
  	    md.reset();  
  		md.update(PreHashString.getBytes());  
  		byte[] bytes = md.digest();  
  		// Signum 1 makes the 16 digest bytes a non-negative number, so toString(16) gives
  		// lowercase hex with no minus sign.
  		BigInteger bi = new BigInteger(1, bytes);  
  		String hex_hash =  bi.toString(16);  
  		// toString drops leading zeros. A digest whose first byte is 0x0a yields 31 digits, so one
  		// "0" is added back to reach the fixed length of 32.
  		while (hex_hash.length() < 32) {
  		      hex_hash = "0" + hex_hash;
  		}
  		String WebURL = "https://"+DistrictCode+".client.schoolportal.example/SchoolPortal/Reports/Lunch/WebLunchOrderDetails-Home.cfm?";
  		WebURL+= "Prompt0="+DistrictCode+"&";
  		WebURL+= "Date1=&";
  		WebURL+= "Date2=&";
  		WebURL+= "UserID="+userID+"&";
  		WebURL+= "RequestTimeout=600&";
  		WebURL+= "SchoolCode="+schoolCode+"&";
  		WebURL+= "FamilyID="+FamilyID+"&";
  		WebURL+= "reporthash="+hex_hash;
  		webview.loadUrl(WebURL);
  	   }	
  	   else
  	   {
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	    builder.setCancelable(true);
  	    builder.setMessage("Session Timeout");
  	    builder.setInverseBackgroundForced(true);
 		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
 		@Override
 		public void onClick(DialogInterface dialog, int which) {
 			dialog.dismiss();
 			Intent nI = new Intent(LunchOrderReport.this, Login.class); 
 			// FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing Login
 			// instead of adding another Login on top.
 			nI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			startActivity(nI);
 		}
  	 
  	    });
  	    builder.show();
  	   }
    }
}
