/*
 * Loads a page whose address and title the caller passes, in a web view with JavaScript on, and
 * shows the title in the action bar coloured by topText. Menu items lead to the app's main
 * sections. When the title is "Login", every handled item returns to the Login screen instead.
 * FACTS Accounting opens only if the permissions map grants it.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * This class is used to show reports in a webview.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class ReportView extends BaseActivity {
	// Both are filled from the "URL" and "Title" extras in onCreate and must be present; title is
	// read again on every menu selection.
	String URL;
	String title;
	private MyApp MyApplication;

	/**
	 * Reads the URL and title passed to this activity, sets up the action bar
	 * and loads the URL into the webview.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportview);
		MyApplication = (MyApp) getApplication();

		// getExtras() gives null when the intent carries no extras, in which case this line
		// throws.
		URL = getIntent().getExtras().getString("URL");
		title = getIntent().getExtras().getString("Title");

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title is spliced into HTML, so markup characters in it are interpreted rather than
		// shown.
		actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + title + "</font>"));

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);


			webview.loadUrl(URL);

	}

	/*
	 * Method is used for navigating through the application. The back button
	 * closes this activity. When the report was opened from the Login page,
	 * every item leads back to the Login page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// equals alone decides the match; a missing "Title" extra leaves title null and this call
		// throws.
		if (title.equals("Login") || title == "Login"){
			switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				intent = new Intent(ReportView.this, Login.class);
				// CLEAR_TOP removes any screens above an existing Login instance instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.main:
			case R.id.school:
				intent = new Intent(ReportView.this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.student:
				intent = new Intent(ReportView.this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.settings:
				intent = new Intent(ReportView.this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.family:
				intent = new Intent(ReportView.this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.facts:

				if (permissions != null){
				// "1".equals(...) is false when the key is absent, so only an explicit "1" grants
				// access; even then this branch goes to Login.
				if ("1".equals(permissions.get("pw_facts_accounting"))){
					intent = new Intent(ReportView.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(ReportView.this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
				}
				} else {
					Toast.makeText(ReportView.this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();

	 			}
				break;


			}
		} else {
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up closes this screen instead of starting a parent activity.
			finish();
			break;
		case R.id.main:
			intent = new Intent(ReportView.this, Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.school:
			intent = new Intent(ReportView.this, SchoolMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.student:
			intent = new Intent(ReportView.this, StudentMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.settings:
			intent = new Intent(ReportView.this, Settings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.family:
			intent = new Intent(ReportView.this, FamilyMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.facts:

			if (permissions != null){
			if ("1".equals(permissions.get("pw_facts_accounting"))){
				intent = new Intent(ReportView.this, FactsAccounting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(ReportView.this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
			}
			} else {
				Toast.makeText(ReportView.this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();

 			}
			break;

		}
		}

		// true is returned for every item, handled or not, so BaseActivity never sees these
		// selections.
		return true;
	}

}
