/*
 * Lets a user create or edit one service-hour entry for a person, then save or delete it through a
 * remote JSON service. onCreate fills the inputs in one of two ways: from a serialized
 * ServiceDetails passed as "selectedObj" when the action type is "update", or from defaults
 * otherwise. It also converts the stored date to MM/dd/yyyy for the date button, and the calendar
 * picker sends a new date back through onActivityResult. The click handler copies the inputs into
 * shared activity fields and picks the update or new-entry request before starting
 * HourAddController, while HourDeleteController sends only the entry ID. Both background tasks
 * build a GET URL from those fields and choose a dialog by searching the response text. The back
 * key and the up arrow both return to ServiceHourDetails with the same type, person ID and name
 * extras.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilio.project.ServiceDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class ServiceHourEdit extends BaseActivity {
	
	private EditText desc,note,num,verify;
	private ServiceDetails serv;
	private Button delete,save,date;
	/**
	 * String state shared by onCreate, the click handler and both background tasks. After onCreate
	 * formats it, curdate holds the MM/dd/yyyy display form. After a save of a new entry,
	 * serviceHourID and yearID hold the literal "0".
	 */
	private String curdate,description,serviceHourID,yearID,hours,notetext,vby,personId,type,uptype,personname,selectedDate ;
	/**
	 * Names the server operation. The save handler sets it to the update or new-entry name on
	 * every click, and HourDeleteController sets it to the delete name before building its URL.
	 */
	public String request;
	private TextView header,desctxt,nottxt,vbytxt,day;
	private TableRow sec,third,fourth;
	
	/**
	 * Last parsed date, written by onCreate and onActivityResult; if a parse fails it keeps its
	 * previous value.
	 */
	private Date dt;
	/**
	 * Pattern for the date button text. Save sends that text as the Date parameter, so the server
	 * receives dates in this form rather than yyyy-MM-dd.
	 */
	private final DateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy"); 
	
	 @Override
	    @SuppressLint("SimpleDateFormat") public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.servicehouredit);
	        ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
			ColorChange.viewColorChange(vg);
	         
	        /*Globalized Variables */
	        MyApplication = (MyApp)getApplication();
			// All setup, including view lookup and listeners, runs only when the application
			// object holds a district code; otherwise the layout shows with no data or click
			// handling.
			if(MyApplication.getDcode()!=null){
				district = MyApplication.getDcode();
				userID = MyApplication.getPersonID();
				userType = MyApplication.getLoginType();
				schoolCode = MyApplication.getSelectedSchoolCode();
				uuID = MyApplication.getUUID();
				loginTime = MyApplication.getCurrenttime();
		    
		    header = (TextView)findViewById(R.id.header);
			 header.setText("Edit Service");
				
			date = (Button) findViewById(R.id.date);
			date.setBackgroundColor(getResources().getColor( R.color.transparent));
			date.setOnClickListener(handler);
				
			save = (Button)findViewById(R.id.save);
			save.setOnClickListener(handler);
				
				delete = (Button)findViewById(R.id.delete);
				delete.setOnClickListener(handler);
				
				num = (EditText)findViewById(R.id.num);
				num.setHint("0.00");
				num.setHintTextColor(Color.parseColor(midText));
				num.setFocusable(true);
				
				desc = (EditText)findViewById(R.id.description);
				desc.setHint("Enter Description");
				desc.setHintTextColor(Color.parseColor(midText));
				desc.setFocusable(true);
				
				note = (EditText)findViewById(R.id.note);
				note.setHint("Enter Note");
				note.setHintTextColor(Color.parseColor(midText));
				note.setFocusable(true);

				verify = (EditText)findViewById(R.id.verify);
				verify.setHint("Enter Verified Person Name");
				verify.setHintTextColor(Color.parseColor(midText));
				verify.setFocusable(true);
				
				desctxt = (TextView)findViewById(R.id.desc);
				nottxt = (TextView)findViewById(R.id.not);	
				vbytxt= (TextView)findViewById(R.id.vby);
				
				sec=(TableRow)findViewById(R.id.sec);
				sec.setBackgroundColor(Color.parseColor(topColor));
				third=(TableRow)findViewById(R.id.third);
				third.setBackgroundColor(Color.parseColor(topColor));
				fourth=(TableRow)findViewById(R.id.fourth);
				fourth.setBackgroundColor(Color.parseColor(topColor));
				
				// actiontype chooses between editing and creating, personName becomes the action
				// bar title, and type is passed back whenever this screen returns to the details
				// list.
				uptype = getIntent().getStringExtra("actiontype");
				personname = getIntent().getStringExtra("personName");
				type = getIntent().getStringExtra("type");
		        
				
			// For an update, every field is copied from the selected ServiceDetails. For a new
			// entry, only the date (from the login time), zero hours and the person ID are set, so
			// description, note and verifier stay null and their inputs show hints.
			if(uptype.equals("update")){
				serv = (ServiceDetails)this.getIntent().getSerializableExtra("selectedObj");
				
				personId = serv.getPersonid().toString();
				description = serv.getDescription().toString();
				serviceHourID = serv.getServicerecordid().toString();
				hours=serv.getHours().toString();
				curdate=serv.getDate().toString();
				yearID= serv.getYearid().toString();
				notetext= serv.getNote().toString();
				vby= serv.getVerifiedby().toString();
				
			}else{
				curdate = loginTime;
				hours="0";
				personId = getIntent().getStringExtra("personID");
			}	
				
			
			if(curdate!=null){
				String[] arr;
				// Keeps the text before any 'T', so a date-time in the form yyyy-MM-ddThh:mm:ss
				// becomes yyyy-MM-dd. DateFormat.parse also ignores any text after a leading
				// yyyy-MM-dd match.
				arr = curdate.split("T");
				curdate = arr[0];
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					dt = format.parse(curdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Reformats the parsed yyyy-MM-dd date as MM/dd/yyyy, so curdate and the button
				// show the same display form.
				String formattedDate = displayFormat.format(dt);
				curdate=formattedDate;
				date.setText(formattedDate);
			}
			
			
			
			if(hours!=null){
				num.setText(hours);
			}
			
			if(description!=null){
				desc.setText(description);
			}
			
			if(notetext!=null){
				note.setText(notetext);
			}
			
			if(vby!=null){
				verify.setText(vby);
			}
			// The title text is wrapped in a font tag so it takes the theme's top text color.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + personname + "</font>"));
	        
	        // Limits hours to at most 8 digits, an optional point and at most 2 decimals, checked
	        // against the whole text as it would read after each edit. For example, "12.5" plus a
	        // typed 7 gives "12.57", which is accepted, but a further 3 would make "12.573" and is
	        // rejected.
	        num.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8,2)});
			}

	    }

	 
	 /**
	  * Opens the calendar picker with request code 0; the chosen date comes back through
	  * onActivityResult.
	  */
	 public void showDatePicker(){
		 Intent picker = new Intent(this, CalendarDatePicker.class); 
		 startActivityForResult(picker, 0);
	 }
	 
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only resultCode is checked, so a cancelled picker leaves the button text and dt
			// unchanged. The picker's seldate extra is parsed as yyyy-MM-dd and shown again as
			// MM/dd/yyyy.
			if (resultCode == RESULT_OK) {
				String seldate=data.getStringExtra("seldate");

				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					dt = format.parse(seldate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String formattedDate = displayFormat.format(dt);
				// Only the button text changes here. The save handler reads curdate from this
				// text, so no field needs updating.
				date.setText(formattedDate);
				
			} 
	    }
	 
	 
		/**
		 * Click handler for the save, delete and date buttons.
		 */
			View.OnClickListener handler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					
					 case R.id.save:
						 // Every save reloads these fields from the inputs; HourAddController sends
						 // encoded copies of them and leaves the fields as typed.
						 description = desc.getText().toString();
						 hours=num.getText().toString();
						 curdate=date.getText().toString();
						 notetext = note.getText().toString();
						 vby = verify.getText().toString();
						 
						// An update needs both a loaded record and an ID set in onCreate, and the
						// IDs are read again from that record. Otherwise the entry is sent as new,
						// with ID and year "0".
						if(serv!=null && serviceHourID!=null){ 
							serviceHourID = serv.getServicerecordid();
							yearID = serv.getYearid();
							request = "saveparentservicehours_update";
						}else{
							serviceHourID = "0";
							yearID = "0";
							request = "SaveParentServiceHours_New";
						}
						
					 	// The task reads the fields assigned above when it runs; its empty string
					 	// argument is ignored.
					 	new HourAddController(ServiceHourEdit.this).execute("");
					 	   
		                   break;
		                   
					 case R.id.delete: 
						 // Deletes by serviceHourID, which comes from the selected record in
						 // onCreate or was set by the last save.
						 new HourDeleteController(ServiceHourEdit.this).execute("");
		                   break;
		                   
					 case R.id.date:  
						 showDatePicker();
		                   break;
		             
	          	}
			}
		};	
	 

		/**
		 * URL-encodes a query parameter value, keeping spaces as %20.
		 */
		private String encodeParam(String value) {
			try {
				// URLEncoder uses form encoding: it turns spaces into '+' and a typed '+' into
				// %2B. Replacing '+' afterwards therefore changes only the spaces, so "trip +
				// setup" becomes trip%20%2B%20setup.
				return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 is reported as unsupported, the raw value is sent with only its spaces
				// replaced.
				return value.replace(" ", "%20");
			}
		}

		
		   /**
		    * Filtering class used to restrict the number of digits before and after the decimal point for double input box.
		    * @param digitsBeforeZero = the number of digits allowed before the decimal point
		    * @param digitsAfterZero = the number of digits allowed after the decimal point
		    **/
       public class DecimalDigitsInputFilter implements InputFilter {
       		//declare pattern matcher object
               Pattern mPattern;
               //initialize the DecimalDigitsInputFilter with number of digits and precision lengths allowed
               public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            	   
            	   //create pattern to check for appropriate double input
            	   mPattern=Pattern.compile("[0-9]{0,"+digitsBeforeZero+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?");
                
               }
               
               //override the filter method to deteermine appropriate input
               @Override
               public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    
            	   //instantiate matcher object for the text as it would read after this edit
  			       Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
  			       
  			       //if the input matches the number pattern, then return null
                    if(!matcher.matches())
                         return "";
                   
                    // Returning null keeps the typed text unchanged; returning "" in the branch
                    // above drops it.
                    return null;
               }

          
       }
	 
     
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			Intent nl;
			// The up arrow returns to ServiceHourDetails with the extras it needs to reload the
			// list. Each of the other menu items opens its screen with FLAG_ACTIVITY_CLEAR_TOP.
			switch (item.getItemId()) {
			case android.R.id.home:
				nl = new Intent(this, ServiceHourDetails.class);
				nl.putExtra("type", type);
				nl.putExtra("personID", personId);
				nl.putExtra("personName", personname);
				startActivity(nl);
				break;
			case R.id.main:
				nl = new Intent(this, Home.class);
				nl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nl);
				break;
			case R.id.school:
				nl = new Intent(this, SchoolMain.class);
				nl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nl);
				break;
			case R.id.settings:
				nl = new Intent(this, Settings.class);
				nl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nl);
				break;
			case R.id.student:
				nl = new Intent(this, StudentMain.class);
				nl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nl);
				break;
			case R.id.family:
				nl = new Intent(this, FamilyMain.class);
				nl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nl);
				break;
			}

		    // Returns true for every item, including ids not matched above.
		    return true;
		}
		
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts ServiceHourDetails as a new task with the same extras instead of finishing
		// this screen. Returning true consumes the key; other keys return false without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ServiceHourDetails.class);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			intent.putExtra("type", type);
			intent.putExtra("personID", personId);
			intent.putExtra("personName", personname);
			startActivity(intent);
			return true;
			}
		return false;
		}
		

		
		/**
		 * Thread to save a service hour
		 */
		public class HourAddController extends AsyncTask<String, Void, String> {

		/**
		 * Response body, with its lines joined without separators. onPostExecute reads this field,
		 * not the returned result.
		 */
		private String page = "";
		private Context mContext;
		   public HourAddController(Context context){
		       this.mContext = context;
		   }

		@Override
		protected String doInBackground(String... arg0) {
			
			
			// Only the spaces in the login time are escaped; hours, date and the IDs are appended
			// as they are.
			String loginTimeParam = loginTime.replace(" ", "%20");
			// Encoded copies go into the request, so a save queued behind this one encodes the
			// typed text too, not this encoded form.
			String vbyParam = encodeParam(vby);
			String noteParam = encodeParam(notetext);
			String descriptionParam = encodeParam(description);
			
			 // Every value goes into the query string of a single GET request, and request picks
			 // the server operation.
			 String newurl = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/FamilyData.ashx?";
			 newurl += "Request=" + request + "&";
			 newurl += "DistrictCode=" + district + "&";
			 newurl += "PersonID=" + personId + "&";
			 newurl += "UserID=" + userID + "&";
			 newurl += "UserType=" + userType + "&";
			 newurl += "DistrictWide=" + districtWide + "&";
			 newurl += "FamilyID=" + familyID + "&";
			 newurl += "UUID=" + uuID + "&";
			 newurl += "LoginTime=" + loginTimeParam + "&";
			 newurl += "Version=" + version + "&";
			 newurl += "Description=" + descriptionParam + "&";
			 newurl += "ServiceHourID=" + serviceHourID + "&";
			 newurl += "Hours=" + hours + "&";
			 newurl += "Date=" + curdate + "&";
			 newurl += "YearID=" + yearID + "&";
			 newurl += "Note=" + noteParam + "&";
			 newurl += "VerifiedBy=" + vbyParam + "&";
			 newurl += "CreatedByID=" + userID  ;	 
					 
			 // An IOException is only printed, so page stays empty or partial. onPostExecute then
			 // shows no dialog unless one of its keywords appears.
			 try {
				 
		            URL url = new URL(newurl);
		            HttpURLConnection conn;
		            conn = (HttpURLConnection) url.openConnection();
		            InputStream is = conn.getInputStream();

		            BufferedReader r = new BufferedReader(new InputStreamReader(is));
		            String line = r.readLine(); 

		            while (line != null) {
		            	page += line;
		               line = r.readLine(); 
		                
		            }
		            r.close();

		        } catch (IOException e) {
		            e.printStackTrace();
		        }	
			 // The return value is unused; the result travels through page.
			 return "";
		}
	
		@Override
		protected void onPostExecute(String result) {
			AlertDialog.Builder dialog;
			 //Error checking
			if(page.contains("Error")){
				// Starts as an empty object, so if the parse fails getString throws and the
				// Session Timeout message is chosen.
				JSONObject jsonObject = new JSONObject();
				dialog = new AlertDialog.Builder(ServiceHourEdit.this);
		        dialog.setCancelable(true);

				 try {
						jsonObject  = new JSONObject(page);
					} catch (JSONException e) {
						//error parsing data
						e.printStackTrace();
					}
				
				String finalmessage;
				
		    	// The Error Message key is read only when that text appears; any other error body
		    	// shows Session Timeout.
		    	if(page.contains("Error Message")){
			    	 try {
			    		 finalmessage = jsonObject.getString("Error Message");
						} catch (JSONException e) {
				//error parsing data
							e.printStackTrace();
							finalmessage = "Session Timeout";
						}
		    	}else{
		    		finalmessage = "Session Timeout";
		    	}
		    	
		    	dialog.setMessage(finalmessage);
		    	dialog.setInverseBackgroundForced(true);   
		        // Ok only dismisses the dialog and leaves the user on the edit screen with the
		        // inputs intact.
		        dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		        { 
		                @Override
		                public void onClick(DialogInterface dialogInterface, int i)
		                {
		                }
		        });
		        dialog.show();
		         
			} else if(page.contains("Success")){
				// Any response containing Success counts as saved; the JSON is parsed only to read
				// that key.
				JSONObject jsonObject = new JSONObject();
				dialog = new AlertDialog.Builder(ServiceHourEdit.this);
		        dialog.setCancelable(true);
		        
		        try {
					jsonObject  = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        try {
					 // The value is discarded; a missing key only prints the exception and the
					 // dialog still appears.
					 jsonObject.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        dialog.setMessage("Finished Saving");
		        dialog.setInverseBackgroundForced(true);   
		        
		        dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		        { 
		                @Override
		                public void onClick(DialogInterface dialogInterface, int i)
		                {
		                	  	// Ok returns to ServiceHourDetails with the same type, person ID
		                	  	// and name extras used by back navigation.
		                	  	Intent intent = new Intent(ServiceHourEdit.this, ServiceHourDetails.class);
		                	   	intent.putExtra("type", type);
				    			intent.putExtra("personID", personId);
				    			intent.putExtra("personName", personname);
								
		                	  	startActivity(intent);
		                }
		        });
		        dialog.show();
				
				
			} 
		}
		}

  
		/**
		 * Thread to delete a service hour
		 */
		public class HourDeleteController extends AsyncTask<String, Void, String> {

		/**
		 * Holds the delete response the same way page does in HourAddController, read by
		 * onPostExecute.
		 */
		private String page = "";
		private Context mContext;
		   public HourDeleteController(Context context){
		       this.mContext = context;
		   }

		@Override
		protected String doInBackground(String... arg0) {
			
			// Sets the shared request field from the background thread. Later saves don't see this
			// value, because the save handler assigns request on every click.
			request="deleteParentServiceHours";
			String loginTimeParam = loginTime.replace(" ", "%20");
			
			 String newurl = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/FamilyData.ashx?";
			 newurl += "Request=" + request + "&";
			 newurl += "DistrictCode=" + district + "&";
			 newurl += "UserID=" + userID + "&";
			 newurl += "UserType=" + userType + "&";
			 newurl += "DistrictWide=" + districtWide + "&";
			 newurl += "FamilyID=" + familyID + "&";
			 newurl += "UUID=" + uuID + "&";
			 newurl += "LoginTime=" + loginTimeParam + "&";
			 newurl += "Version=" + version + "&";
			 // Unlike the save URL, this carries no person ID, hours or text fields; the entry is
			 // identified by serviceHourID alone.
			 newurl += "ServiceHourID=" + serviceHourID  ;	 
					 
			 try {
				 
		            URL url = new URL(newurl);
		            HttpURLConnection conn;
		            conn = (HttpURLConnection) url.openConnection();
		            InputStream is = conn.getInputStream();

		            BufferedReader r = new BufferedReader(new InputStreamReader(is));
		            String line = r.readLine(); 

		            while (line != null) {
		            	page += line;
		               line = r.readLine(); 
		                
		            }
		            r.close();

		        } catch (IOException e) {
		            // As with saving, a failed request leaves page empty, so no dialog is shown.
		            e.printStackTrace();
		        }	
			 return "";
		}
	
		@Override
		protected void onPostExecute(String result) {
			AlertDialog.Builder dialog;
			 //Error checking
			if(page.contains("Error")){
				// Error responses are handled as in HourAddController, falling back to Session
				// Timeout when no message can be read.
				JSONObject jsonObject = new JSONObject();
				dialog = new AlertDialog.Builder(ServiceHourEdit.this);
		        dialog.setCancelable(true);

				 try {
						jsonObject  = new JSONObject(page);
					} catch (JSONException e) {
						//error parsing data
						e.printStackTrace();
					}
				
				String finalmessage;
				
		    	if(page.contains("Error Message")){
			    	 try {
			    		 finalmessage = jsonObject.getString("Error Message");
						} catch (JSONException e) {
				//error parsing data
							e.printStackTrace();
							finalmessage = "Session Timeout";
						}
		    	}else{
		    		finalmessage = "Session Timeout";
		    	}
		    	
		    	dialog.setMessage(finalmessage);
		    	dialog.setInverseBackgroundForced(true);   
		        dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		        { 
		                @Override
		                public void onClick(DialogInterface dialogInterface, int i)
		                {
		                }
		        });
		        dialog.show();
		         
			} else if(page.contains("Success")){
				JSONObject jsonObject = new JSONObject();
				dialog = new AlertDialog.Builder(ServiceHourEdit.this);
		        dialog.setCancelable(true);
		        
		        try {
					jsonObject  = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        try {
					 jsonObject.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        // Same success flow as a save, with a removal message; Ok returns to the details
		        // list.
		        dialog.setMessage("Entry Removed");
		        dialog.setInverseBackgroundForced(true);   
		        
		        dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		        { 
		                @Override
		                public void onClick(DialogInterface dialogInterface, int i)
		                {
		                	  	Intent intent = new Intent(ServiceHourEdit.this, ServiceHourDetails.class);
		                	  	intent.putExtra("type", type);
				    			intent.putExtra("personID", personId);
				    			intent.putExtra("personName", personname);
								
		                	  	startActivity(intent);
		                }
		        });
		        dialog.show();
				
				
			} 
		}
		}
		
		 
		
	
}
