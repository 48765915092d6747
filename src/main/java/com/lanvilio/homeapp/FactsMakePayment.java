/*
 * Opens the online payment page for the signed-in family inside a themed WebView. onCreate shows a
 * progress dialog. Only when MyApp holds a district code does it copy the session values from
 * MyApp into fields, color the action bar and start FactsMakePaymentController. The task's
 * background step builds a SsoFactsMakePayment query from those fields and collects the response
 * body into its page field. onPostExecute then inspects page on the UI thread and either loads the
 * returned address into the WebView or shows an alert. The options menu steps through the WebView
 * history or navigates to the payment summary or home screen.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.lanvilio.util.PdfLinkingWebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactsMakePayment extends AppCompatActivity {

	private String district;
	protected String userID;
	protected String userType;
	protected String familyID;
	protected String schoolCode;
	protected String uuID;
	protected String loginTime;
	/**
	 * The theme colors hold the MyApp values with a leading '#' added, and stay null until
	 * onCreate finds a district code.
	 */
	protected String topColor;
	protected String topText;
	protected String midColor;
	protected String midText;
	private String WebURL;
	protected ActionBar actionBar;
	protected String districtWide;
	private MyApp MyApplication;
	private ProgressDialog pgdialog;
	private WebView webview;
	private ViewGroup decorView;
	protected String version;
	protected Boolean tablet;
	SearchView mSearchView;
    protected int len;
    private String web;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.factsaddfunds);
		MyApplication = (MyApp) getApplication();
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));

		// The dialog is shown before the district check, so it appears even when the task never
		// starts; the task's onPostExecute is what dismisses it.
		pgdialog = new ProgressDialog(FactsMakePayment.this);
		pgdialog.setIndeterminate(true);
		pgdialog
				.setIndeterminateDrawable(getResources().getDrawable(
						R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();
		if (MyApplication.getDcode() != null) {
			district = MyApplication.getDcode();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
				familyID = MyApplication.getSelectedFamilyID();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			districtWide = MyApplication.getDistrictwide();

			// The '#' prefix turns stored hex digits such as 1A2B3C into the form Color.parseColor
			// accepts; any other text makes parseColor throw IllegalArgumentException.
			topColor = "#" + MyApplication.getTopColor();
			topText = "#" + MyApplication.getTopText();

			midColor = "#" + MyApplication.getMidColor();
			midText = "#" + MyApplication.getMidText();

			actionBar.setIcon(R.drawable.ic_action_arrow_back);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor(topColor)));
			// The fixed title 'Back' is colored through an HTML font tag built from topText.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>"
					+ "Back" + "</font>"));
			// The custom up arrow is applied only when the platform resources define an 'up' id,
			// because getIdentifier returns 0 for an id that does not exist.
			if (Resources.getSystem().getIdentifier("up", "id", "android") > 0) {
				Drawable upArrow = getResources().getDrawable(
						R.drawable.ic_action_arrow_back);
				actionBar.setHomeAsUpIndicator(upArrow);
			}
			webview = (WebView) findViewById(R.id.webview);
			// Enable Javascript
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new PdfLinkingWebViewClient());
			webview.getSettings().setBuiltInZoomControls(true);

			// The task must start after webview is assigned, because onPostExecute loads the
			// payment address into it; the string argument is not read.
			new FactsMakePaymentController(this).execute("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webmenu, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The four menu icons are tinted with the action bar text color so they match the themed
		// bar; topText is null when onCreate found no district code, and they keep their color.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && topText != null) {

			Drawable backicon = menu.findItem(R.id.backward).getIcon();
			Drawable forwardicon = menu.findItem(R.id.forward).getIcon();
			Drawable homeicon = menu.findItem(R.id.main).getIcon();
			Drawable reloadicon = menu.findItem(R.id.reload).getIcon();
			LightingColorFilter cf = new LightingColorFilter(
					Color.parseColor(topText), Color.parseColor(topText));

			backicon.setColorFilter(cf);
			forwardicon.setColorFilter(cf);
			homeicon.setColorFilter(cf);
			reloadicon.setColorFilter(cf);

		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Every branch ends by returning true, including unknown ids, so no selection is passed on to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Up returns to FactsPaymentActivity with FLAG_ACTIVITY_CLEAR_TOP, so an instance already
		// in the task is brought forward and the activities above it are finished.
		case android.R.id.home:

			Intent intent = new Intent(FactsMakePayment.this,
					FactsPaymentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		case R.id.backward:
			// Back and forward move only through the WebView history and do nothing when there is
			// no page in that direction or the WebView was never assigned.
			if (webview != null && webview.canGoBack()) {
				webview.goBack();
			}
			break;
		case R.id.forward:
			if (webview != null && webview.canGoForward()) {
				webview.goForward();
			}

			break;
		case R.id.reload:
			if (webview != null) {
				webview.reload();
			}

			break;
		// The home item jumps to Home, also clearing any activities above an existing Home
		// instance.
		case R.id.main:
			Intent in = new Intent(FactsMakePayment.this,
					Home.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);

			break;
		default:
			break;
		}

		return true;
	}


	/**
	 * Masks the size bits of screenLayout, so large and xlarge screens return true while small and
	 * normal ones return false.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	
	/**
	 * Runs the request off the UI thread and reads and writes the enclosing activity's fields
	 * directly, so the constructor argument is not kept.
	 */
	public class FactsMakePaymentController extends AsyncTask<String, Void, String> {

		/**
		 * These len and web hide the activity fields of the same names; onPostExecute writes these
		 * copies.
		 */
		private int len;
		private String web;
		/**
		 * page starts empty and stays empty when the request fails, which sends onPostExecute to
		 * the 'Session Timeout' branch.
		 */
		private String page = "";

		public FactsMakePaymentController(
				FactsMakePayment factsMakePayment) {
		}

		protected String doInBackground(String... arg0) {

			// For a district-wide login the school code is cleared on the activity field itself,
			// so the query sends an empty SchoolCode value.
			if (districtWide.equals("1")) {
				schoolCode = "";
			}
			// Only spaces in the login time are escaped, so 'a b' becomes 'a%20b'; the other
			// values are appended exactly as MyApp returned them.
			String currentTime = loginTime.replace(" ", "%20");

			String UrlAddress = "https://"
					+ district
					+ ".client.portal.example/parentswebjsonwebservice/FactsData.ashx?";

			UrlAddress += "Request=SsoFactsMakePayment&";
			UrlAddress += "DistrictCode=" + district + "&";
			UrlAddress += "UserID=" + userID + "&";
			UrlAddress += "UserType=" + userType + "&";
			UrlAddress += "SchoolCode=" + schoolCode + "&";
			UrlAddress += "FamilyID=" + familyID + "&";
			UrlAddress += "UUID=" + uuID + "&";
			UrlAddress += "LoginTime=" + currentTime;

			try {
				InputStream in;
				URL url = new URL(UrlAddress);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				in = urlConnection.getInputStream();
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(in));
				// Lines are joined with no separator; JSON still parses because line breaks can
				// only appear as whitespace between tokens.
				String line = rd.readLine();
				while (line != null) {
					page += line;
					line = rd.readLine();
				}
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The return value is ignored; the body reaches onPostExecute through the page field
			// instead.
			return "";
		}

		protected void onPostExecute(String result) {

			// These are plain substring tests in this order, so a body containing both 'Error' and
			// 'Success' is handled as an error.
			if (page.contains("Error")) {
				String msg = "Webservice Error";
				JSONObject jsonResponse = new JSONObject();

				AlertDialog.Builder alert = new AlertDialog.Builder(
						FactsMakePayment.this);
				alert.setCancelable(true);

				try {
					// A body that is not valid JSON leaves jsonResponse as an empty object; the
					// exception is only printed.
					jsonResponse = new JSONObject(page);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				if (page.contains("Error Message")) {
					try {
						// If the body was not valid JSON, jsonResponse is still empty here and this
						// call throws a JSONException, leaving "Webservice Error".
						msg = jsonResponse.getString("Error Message");
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {
					msg = "Webservice Error";
				}

				pgdialog.dismiss();
				alert.setMessage(msg);
				alert.setInverseBackgroundForced(true);

				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				alert.show();

			} else if (page.contains("Success")) {
				JSONObject jsonResponse = new JSONObject();

				try {
					jsonResponse = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// The Success value is read and discarded, so a missing key only prints a
					// stack trace and parsing continues.
					jsonResponse.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				
				
				try {
					// Each pass overwrites web, so only the last entry's Data value is loaded:
					// with entries A and B, B's address is opened.
					JSONArray array = jsonResponse.getJSONArray("Data1");
                   len=array.length();
                   for(int i=0;i<len;i++){
                	   JSONObject entry = array.getJSONObject(i);
                	   web = entry.getString("Data");
                   }
                   
                   webview.loadUrl(web);
					// The dialog is dismissed in both the normal path and the JSON-failure path of
					// this branch.
					pgdialog.dismiss();
				} catch (JSONException e) {
					pgdialog.dismiss();
					e.printStackTrace();
				}

			} else {
				// Any body with neither keyword, including the empty body left by a failed
				// request, is reported as a session timeout; OK only closes the alert and this
				// screen stays open.
				pgdialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(
						FactsMakePayment.this);
				alert.setCancelable(true);
				alert.setMessage("Session Timeout");
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();

							}
						});
				alert.show();
			}
		}
	}

}
