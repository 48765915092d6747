/*
 * Shows a single image, given by URL in the "selectedImage" extra, on a WebView page that scales
 * it to the screen width, with an optional red title above it. The PhotoAlbum from "selectedAlbum"
 * is kept so that the up button and the back key can return to PicSelectActivity with it. The
 * options menu can also open other main screens, and the facts item opens only when the
 * permissions map grants it. Without a district code the screen shows a Session Timeout dialog
 * that leads to Login.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.project.PhotoAlbum;
import com.lanvilio.util.PdfLinkingWebViewClient;

public class ViewImage extends BaseActivity {
	/*******   Variables   *******/

	private ImageView img;
	private String WebURL,typechk,district,header;
	private TextView head;
	private WebView webview;
	private MyApp MyApplication;
	private PhotoAlbum pa;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimage);
		MyApplication = ((MyApp) getApplication());
		ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
	// A null district code means the session values are gone, so nothing is loaded and the dialog
	// in the else branch is shown instead.
	if (MyApplication.getDcode()!=null) {
			userID = MyApplication.getPersonID();
			schoolCode = MyApplication.getSelectedSchoolCode();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			userType = MyApplication.getLoginType();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			district=MyApplication.getDcode();
			// getExtras() is read directly, so this screen must be started with extras.
			WebURL = getIntent().getExtras().getString("selectedImage");
			header = getIntent().getExtras().getString("Title");
			pa = (PhotoAlbum) getIntent().getSerializableExtra("selectedAlbum");
			head = (TextView) findViewById(R.id.widget35);
			if (header != null) {
				head.setText(header);
				head.setTextColor(Color.RED);
			}

			webview = (WebView) findViewById(R.id.webview2);
			// JavaScript, overview mode and a wide viewport together let the page fit the image to
			// the screen, with zoom controls for enlarging it.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new PdfLinkingWebViewClient());
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webview.setScrollbarFadingEnabled(true);
			// The URL is HTML-encoded, so a quote or ampersand in it is written as an entity
			// inside the src attribute; String.valueOf turns a null URL into the text "null".
			String summary = "<html><head><title>Example</title><meta name=\"viewport\"\"content=\"width=100%, initial-scale=1.00 \" /></head><body><center><img width=\"100%\" src=\""
					+TextUtils.htmlEncode(String.valueOf(WebURL))+"\" /></center></body></html>";

			webview.loadData(summary, "text/html", null);
	} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					ViewImage.this);
			alertDialog.setCancelable(true);
			alertDialog.setMessage("Session Timeout");
			alertDialog.setInverseBackgroundForced(true);
			alertDialog.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(ViewImage.this,
									Login.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			alertDialog.show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the home case returns straight away; the other cases start their screen and reach
		// the final return true, as does any item not listed.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this,PicSelectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Here the "selectedImage" key carries the album object, while in onCreate the
				// same key holds the image URL.
				intent.putExtra("selectedImage", pa);
				startActivity(intent);
				return true;
			case R.id.school:
					Intent sintent = new Intent(this, SchoolMain.class);
					sintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(sintent);
					break;
				case R.id.main:
					Intent maintent = new Intent(this, Home.class);
					maintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(maintent);
					break;
				case R.id.settings:
					Intent spintent = new Intent(this, Settings.class);
					spintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(spintent);
					break;
				case R.id.student:
					Intent stintent = new Intent(this, StudentMain.class);
					stintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(stintent);
					break;
				case R.id.family:
					Intent fintent = new Intent(this, FamilyMain.class);
					fintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(fintent);
					break;
				case R.id.facts:

					// The screen opens only when the permissions map exists and holds "1" under
					// pw_facts_accounting; any other value, or a null map, shows a toast instead.
					if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
						Intent qintent = new Intent(this, FactsAccounting.class);
						qintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(qintent);
					} else {
						Toast.makeText(this, "FACTS Accounting not accessible",
								Toast.LENGTH_LONG).show();
					}
			}

		return true;
	}

	@Override
	public boolean onKeyDown(final int keycode, KeyEvent event) {

		// The back key does not simply finish; it starts PicSelectActivity in a new task with the
		// album. Other keys return false without calling the superclass, which reports them as
		// unhandled.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			Intent xl = new Intent(this, PicSelectActivity.class);
			xl.addCategory(Intent.CATEGORY_HOME);
			xl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			xl.putExtra("selectedImage", pa);
			startActivity(xl);
			return true;
		}
		return false;
	}
}
