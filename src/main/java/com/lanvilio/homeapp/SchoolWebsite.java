/*
 * Shows a web page inside the app, themed with the session's stored colors. When the session holds
 * a district code, onCreate colors the action bar and loads the URL from the "web" extra into a
 * JavaScript-enabled WebView. Without a district code it shows a Session Timeout dialog that
 * returns to Login instead. topText is the one value both paths set; onPrepareOptionsMenu uses it
 * to tint the four menu icons that onOptionsItemSelected maps to WebView history, reload and the
 * Home screen.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.lanvilio.util.PdfLinkingWebViewClient;

public class SchoolWebsite extends AppCompatActivity{
	protected String topColor, topText, midColor, midText;
	private MyApp MyApplication;
	private String WebURL, district, web;
	protected String loginTime, userID, userType, uuID, version, familyID, schoolCode, districtWide;
	private ViewGroup decorView;
	protected ActionBar actionBar;
	private WebView webview;
	protected Boolean tablet;
	protected int len;

	SearchView mSearchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpitem);

		MyApplication = (MyApp)getApplication();
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

		if (MyApplication.getDcode() != null) {

			district = MyApplication.getDcode();

			// The stored colors are held without the leading "#", so it is added here for
			// Color.parseColor; a stored "1A2B3C" becomes "#1A2B3C".
			topColor = "#" + MyApplication.getTopColor();
			topText = "#" + MyApplication.getTopText();

			midColor = "#" + MyApplication.getMidColor();
			midText = "#" + MyApplication.getMidText();

			actionBar.setIcon(R.drawable.ic_action_arrow_back);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
			// The title is built as HTML so that the word "Back" is drawn in the top text color on
			// the colored bar.
			actionBar.setTitle(Html.fromHtml("<font color='"
					+ topText + "'>Back</font>"));

			// getIdentifier returns 0 when the platform has no "up" id, and in that case the
			// default up indicator is left in place.
			int upId = android.content.res.Resources.getSystem().getIdentifier("up", "id", "android");
			if (upId > 0) {
				Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
				actionBar.setHomeAsUpIndicator(upArrow);
			}

			tablet = isTablet(MyApplication);

			webview = (WebView) findViewById(R.id.webview2);

			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new PdfLinkingWebViewClient());
			// Overview mode with a wide viewport opens pages zoomed out to the screen width, and
			// the built-in controls let the user zoom back in.
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setBuiltInZoomControls(true);

			Bundle bundle = this.getIntent().getExtras();
			// The caller must put the page address under the "web" extra; that string is loaded
			// exactly as given.
			web = bundle.getString("web");

			webview.loadUrl(web);



		} else{
			topText = "#" + MyApplication.getTopText();
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//After clicking on the Dialog Box will be closed.
							dialog.dismiss();
							//After the session timeout the user is sent back to the Login page.
							Intent loginIntent = new Intent(SchoolWebsite.this, Login.class);
							// CLEAR_TOP removes any activities above an existing Login in the
							// task, so Back from Login does not return to this screen.
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(loginIntent);
						}
					});
			builder.show();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.webmenu, menu);
		
		return true;
	}

	@SuppressLint ("NewApi")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Drawable back = menu.findItem(R.id.backward).getIcon();
			Drawable forward = menu.findItem(R.id.forward).getIcon();
			Drawable home = menu.findItem(R.id.main).getIcon();
			Drawable reload = menu.findItem(R.id.reload).getIcon();

			// topText is set in onCreate on both the page and the session timeout paths.
			int basecolor = Color.parseColor(topText); 
			// With the same color as multiplier and offset, each icon channel becomes src*c/255 +
			// c, capped at 255. A black pixel takes the color exactly, while a white one gets
			// twice it, e.g. channel 64 gives 128.
			LightingColorFilter filter = new LightingColorFilter(basecolor, basecolor); 
			back.setColorFilter(filter); 
			forward.setColorFilter(filter); 
			home.setColorFilter(filter); 
			reload.setColorFilter(filter); 
		}
		
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}

		if (id == R.id.backward) {
			if (webview.canGoBack()){
				webview.goBack();
			}


		}
		if (id == R.id.forward) {
			if (webview.canGoForward()){
				webview.goForward();
			}


		}
		if (id == R.id.reload) {
			webview.reload();



		}
		if (id == R.id.main) {

			Intent menu = new Intent (SchoolWebsite.this, Home.class);
			menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(menu);


		}
		
		// Every item, handled or not, returns true, so no selection is passed on to the
		// superclass.
		return true;

	}


	//below method check whether this is the tablet or phone and keeps the result in boolean
	public static boolean isTablet(Context context) {
		// The mask isolates the screen size bits, so large and xlarge screens count as tablets and
		// small and normal ones do not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}



}
