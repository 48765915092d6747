/*
 * Shows the selected student's school photo albums as a list. onCreate copies the session values
 * into the activity's fields and then starts GalleryController. The task builds a request from
 * those fields, reads the JSON body on a background thread and, back on the UI thread, either
 * shows an error dialog or fills the list through PhotoAlbumArrayAdapter. Each row renders its
 * album thumbnail in a WebView, and a tap opens PicSelectActivity with the album and the group
 * filter. The session values must be set before the task starts, because doInBackground reads them
 * only from these fields.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.PhotoAlbum;
import com.lanvilio.util.PdfLinkingWebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPhotoGallery extends BaseActivity {
	private Drawable drawable;
	private ImageView webview;
	private String studentID;
	private String group;
	private final int PICKER = 1;
	private int currentPic = 0;
	private TextView head;
	private PhotoAlbumArrayAdapter adapter;
	private ListView list;
	/**
	 * Overwritten by getView for every row it builds, so it holds the thumbnail URL of the row
	 * bound most recently.
	 */
	private String WebURL;
	private Gallery picGallery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.schoolphotogallery);
		// Runs after setContentView, so the content view already holds the inflated layout when it
		// is passed to ColorChange.
		ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(view);

		// doInBackground reads these values when it builds the request URL, so they must be set
		// before the task is executed below.
		userID = MyApplication.getPersonID();
		userType = MyApplication.getLoginType();
		schoolCode = MyApplication.getSelectedSchoolCode();
		district = MyApplication.getDcode();
		
		studentID = MyApplication.getSelectedStudentID();

  		
  		// Sent as the group query parameter and passed on to PicSelectActivity as "selectedgroup"
  		// when a row is tapped.
  		group = "all";
		head = (TextView) findViewById(R.id.widget35);
		head.setText("Photo Gallery");

		
		list = (ListView) findViewById(R.id.listView1);
		// The empty argument is never read, because doInBackground takes all of its inputs from
		// fields.
		new GalleryController(this).execute("");
		
	
	
	
	}
	
	
	public class GalleryController extends
	AsyncTask<String, Void, String> {

		
		private Context mContext;
		/**
		 * Carries the response body from the background thread to onPostExecute, which reads it
		 * after the task has finished.
		 */
		private String page = "";
		private ArrayList<PhotoAlbum> photoalbumlist = new ArrayList<PhotoAlbum>();

		public GalleryController(Context context) {
			this.mContext = context;
		}

		@Override
		protected String doInBackground(String... params) {

			loginTime.replace(" ", "%20");
			// The district code is also the first label of the host. With group "all", the query
			// ends in "&studentID=<id>&classID=0&group=all".
			String GetUrl = "https://" + district + ".client.parentportal.example/parentswebjsonwebservice/SchoolData.ashx?";
			GetUrl += "Request=getphotogallery&";
			GetUrl += "UserID=" + userID + "&";
			GetUrl += "UserType=" + userType + "&";
			GetUrl += "SchoolCode=" + schoolCode + "&";
			GetUrl += "District=" + district + "&";
			GetUrl += "studentID=" + studentID + "&";
			GetUrl += "classID=" + 0 + "&";
			GetUrl += "group=" + group;
			
			
			
			try {
				URL getUrl = new URL(GetUrl);

				HttpURLConnection httpconn = (HttpURLConnection) getUrl
						.openConnection();

				InputStream is = httpconn.getInputStream();
			

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));

				// readLine strips line ends, so the lines are joined with no separator. JSON
				// parsing does not need them.
				String line = reader.readLine();
				while (line != null) {
					page += line;
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// onPostExecute ignores this value and reads page instead.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Starts as an empty object, so if parsing fails the getString calls below throw a
			// JSONException, which is caught, instead of a NullPointerException.
			JSONObject jsnobject = new JSONObject();

			// A body holding "Success" is a list even when a title in it says "Error". On an
			// IOException page stays empty and falls through to the "Server Error" branch.
			if (page.contains("Error") && !page.contains("Success")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SchoolPhotoGallery.this);
				alertDialogBuilder.setCancelable(true);
				try {
					jsnobject = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// This text is shown if the body is not valid JSON or has no "Error Message" key.
				String msg = "Server Error";
				try {
					msg = jsnobject.getString("Error Message");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				alertDialogBuilder.setMessage(msg);

				alertDialogBuilder.setInverseBackgroundForced(true);

				// This button only closes the dialog. The activity stays open and the list has no
				// adapter.
				alertDialogBuilder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialogBuilder.show();
			} else if (page.contains("Success")) {

						try {
							jsnobject = new JSONObject(page);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {

							jsnobject.getString("Success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try {

							/* Creates a array from data */
							JSONArray jsnArray = new JSONArray();
							jsnArray = jsnobject.getJSONArray("Data1");

							len = jsnArray.length();

							photoalbumlist = new ArrayList<PhotoAlbum>(len);

							// Each entry must have the keys ID, Title, Description and ThumbNail.
							// The first missing key throws and ends the loop, and the albums read
							// before it are kept.
							for (int i = 0; i < len; i++) {

										
								String PicId = jsnArray
										.getJSONObject(i).getString("ID")
										.toString();
								String Title = jsnArray
										.getJSONObject(i).getString("Title")
										.toString();
								String Description = jsnArray
										.getJSONObject(i).getString("Description")
										.toString();
								String ThumbNail = jsnArray
										.getJSONObject(i).getString("ThumbNail")
										.toString();
							

								// Adding at index i, which equals the current size, is the same as
								// appending, because the list grows by one on each pass.
								photoalbumlist.add(i, new PhotoAlbum(PicId, Title,
										Description, ThumbNail));

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// If "Data1" is missing, photoalbumlist stays empty and so does the list.
						adapter = new PhotoAlbumArrayAdapter(
								SchoolPhotoGallery.this,
								R.layout.photoalbumarrayadapter, photoalbumlist);

						list.setAdapter(adapter);
				

			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SchoolPhotoGallery.this);
				alertDialogBuilder.setCancelable(true);

				alertDialogBuilder.setMessage("Server Error");

				alertDialogBuilder.setInverseBackgroundForced(true);

				// Unlike the error-message branch, confirming here also finishes the activity.
				alertDialogBuilder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SchoolPhotoGallery.this
										.finish();
							}
						});
				alertDialogBuilder.show();
			}
		}

		
	}
	
	
	/**
	 * getCount and getItemId are both derived from values and the row position.
	 */
	public class PhotoAlbumArrayAdapter extends ArrayAdapter<PhotoAlbum>{
		private Bitmap bitmap;
		private Bitmap iconVal;
		private final Context context;
		private final ArrayList<PhotoAlbum> values;

		
		public PhotoAlbumArrayAdapter(SchoolPhotoGallery context, int textViewResourceId,
				ArrayList<PhotoAlbum> values) {
			super(context,textViewResourceId, values);
			this.context = context;
			this.values = values;

		}
		
		@Override
		public int getCount(){
		    return values.size();
		}
		
		private class ViewHolder {

	        public Bitmap bitmap;

	        public String imageURL;
	        ImageView imageView;
	        
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// convertView is not reused. Each call inflates a new row and loads its thumbnail
				// again.
				final View rowView = inflater.inflate(
						R.layout.photoalbumarrayadapter, parent,
						false);
				
				TextView label = (TextView) rowView.findViewById(R.id.label);
				WebView img=(WebView) rowView.findViewById(R.id.img);
				
				img.getSettings().setJavaScriptEnabled(true);
	    		img.setWebViewClient(new PdfLinkingWebViewClient());	
	    		// Overview mode with a wide viewport scales the page to the WebView's width, so
	    		// the 100%-wide image fits the row.
	    		img.getSettings().setLoadWithOverviewMode(true);
	    		img.getSettings().setUseWideViewPort(true);
	    		img.getSettings().setBuiltInZoomControls(true);
	    		img.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    		img.setScrollbarFadingEnabled(true);
	    		ColorChange.viewChange(rowView);
	    		label.setText(values.get(position).getTitle().toString());
	    		WebURL=values.get(position).getThumb().toString();
	    		// htmlEncode escapes quotes, ampersands and angle brackets, so a URL containing a
	    		// '"' becomes &quot; and cannot end the src attribute early.
	    		String myurl="<img src=\""+TextUtils.htmlEncode(WebURL)+"\" width=\"100%\"/>";
	    		// A relative src resolves against the app's assets; an absolute thumbnail URL
	    		// loads as given.
	    		img.loadDataWithBaseURL("file:///android_asset/",myurl, "text/html", "utf-8", null);
	    		
	    		
				rowView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View clickedView) {
					
						Intent intent = new Intent(rowView.getContext(),PicSelectActivity.class);
						// The cast requires PhotoAlbum to implement Serializable; otherwise it
						// throws ClassCastException when the row is tapped.
						intent.putExtra("selectedImage",(Serializable) (values.get(position)));
						intent.putExtra("selectedgroup",group);
						intent.putExtra("Title",values.get(position).getTitle().toString());
		                context.startActivity(intent);
						
					}
					
				});
			
			return rowView;
		}
		
		
		@Override
		public long getItemId(int position) {
		    // The id is the row position, so it stays the same only while the list is unchanged.
		    return position;
		} 

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP returns to a SchoolMain already in the back stack and closes the
			// activities above it, instead of stacking a new one.
			Intent myIntent = new Intent(this, SchoolMain.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return true;	
		default:
			return super.onOptionsItemSelected(item);
		}

	}


	

	}
