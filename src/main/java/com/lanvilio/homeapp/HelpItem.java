/*
 * Shows one help topic in a WebView. The topic key arrives in the launching Intent's
 * "selectedHelp" extra, is turned into a page URL, and the WebView loads that URL. The district
 * code held by the application object serves as the session check. When it is null, the screen
 * shows only a "Session Timeout" dialog whose button sends the user back to Login.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import com.lanvilio.util.PdfLinkingWebViewClient;

public class HelpItem  extends BaseActivity {
	private String WebURL;
    private String typechk,login,district;

	private MyApp MyApplication;
	private WebView webview;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpitem);
		MyApplication = (MyApp) getApplication();
		
		// A null district code is treated as an expired session. Otherwise the lines below copy
		// the application-wide MyApp state into fields inherited from BaseActivity.
		if (MyApplication.getDcode() != null) {
			userID = MyApplication.getPersonID();
			schoolCode = MyApplication.getSelectedSchoolCode();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			userType = MyApplication.getLoginType();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			district = MyApplication.getDcode();
		
		webview = (WebView) findViewById(R.id.webview2);
		webview.getSettings().setJavaScriptEnabled(true);

	
		webview.setWebViewClient(new PdfLinkingWebViewClient());
		
		// Together with the wide viewport, a page opens zoomed out to its full width, and the
		// built-in zoom controls let the user zoom back in.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
 
		actionBar.setTitle(Html
				.fromHtml("<font color='" + topText + "'>Help</font>"));
		
		// Every caller must put "selectedHelp" in the Intent. "Login" may be left out, in which
		// case getString returns null.
		typechk = getIntent().getExtras().getString("selectedHelp");
		login = getIntent().getExtras().getString("Login");
		
		
	// Keys match exactly and are case sensitive; these five values have a page of their own, and
	// any other topic (the school and student help lists send their own keys) opens the FAQ.
	if (typechk.equals("Overview")) {
			
			WebURL = "https://faq-host.example/docs/appfaq/apps/overview_android.html";
		
		} else if (typechk.equals("Preferences")) {
			
			WebURL = "https://faq-host.example/docs/appfaq/apps/preferences_android.html";
		
		} else if (typechk.equals("School")) {
			
			WebURL = "https://faq-host.example/docs/appfaq/ios/school.html";
		
		} else if (typechk.equals("Student")) {
			
			WebURL = "https://faq-host.example/docs/appfaq/ios/student.html";
		
		} else if (typechk.equals("Family")){
			
		WebURL = "https://faq-host.example/docs/appfaq/apps/family_android.html";
		
		} else {
			
			WebURL = "https://support.schoolapp.example/lanvilio/appfaq/homeappfaq.html";
		
		}

		
	webview.loadUrl(WebURL);}

else{
	AlertDialog.Builder builder = new AlertDialog.Builder(HelpItem.this);
	builder.setCancelable(true);
	builder.setMessage("Session Timeout");
	builder.setInverseBackgroundForced(true);
	builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent go_back = new Intent(HelpItem.this, Login.class);
			// If Login is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the activities
			// stacked above it, so Back does not lead to this expired screen.
			go_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(go_back);
		}
	});
	builder.show();
	
}
		
	}
}
