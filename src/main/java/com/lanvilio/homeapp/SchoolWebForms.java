/*
 * Lists the web forms available to the signed-in user and opens the one the user picks. onCreate
 * shows a progress dialog and reads the session from MyApp, then starts the getWebForms task. If
 * no district code is held, it shows "Session Timeout" and sends the user to Login instead. The
 * task reads a JSON body into its page field on a background thread. onPostExecute then dismisses
 * the progress dialog and either shows an error dialog or builds SchWebForms items from the
 * "Data1" array. SchWebFormsArrayAdapter turns each item into a row; tapping a row opens
 * SchoolWebFormsView with that item.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilio.project.SchWebForms;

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

public class SchoolWebForms  extends BaseActivity{
	
	private MyApp MyApplication;
	private String district,username,password,userID,userType,  selectedStudentName,schoolCode,selectedStudentID,districtWide,familyID,uuID,version,loginTime;
	private TableRow tableRow1,tableRow2,tableRow3;
	private TextView tview1,tview2,tview3;
	Button selectedStudent;
	ProgressDialog pgdialog;
	ListView list;
	private int len;
	private LinearLayout ln;
	/**
	 * Holds the forms from the last response that had a "Data1" array; a new list replaces it each
	 * time that array is parsed.
	 */
	private ArrayList<SchWebForms> schwebforms = new ArrayList<SchWebForms>();
	private SchWebFormsArrayAdapter adapter;
	private String [] schools;
	String [] studentNames,studentIDs;
	/**
	 * Each of the three table rows opens SchoolWebFormsView with the integer 1, 2 or 3 under
	 * "selectedObj", not a SchWebForms object; any other view id does nothing.
	 */
	View.OnClickListener handler = new View.OnClickListener(){

		 @Override
		  public void onClick(View v){
		   switch (v.getId()){
		    case R.id.tableRow1:
		    	Intent k = new Intent(SchoolWebForms.this,SchoolWebFormsView.class);
				k.putExtra("selectedObj", 1);
				startActivity(k);
		     break;
		    case R.id.tableRow2:
		    	Intent l = new Intent(SchoolWebForms.this,SchoolWebFormsView.class);
				l.putExtra("selectedObj", 2);
				startActivity(l);
		     break;
		    case R.id.tableRow3:
		    	Intent m = new Intent(SchoolWebForms.this,SchoolWebFormsView.class);
				m.putExtra("selectedObj", 3);
				startActivity(m);
		     break;

		    }
		  }
		};
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.schoolwebforms);
			ViewGroup vg = (ViewGroup)(findViewById(android.R.id.content));
			 ColorChange.viewColorChange(vg);
			 // The progress dialog is shown before the session check, so both paths must dismiss
			 // it: the timeout branch below, and onPostExecute after the fetch.
			 pgdialog = new ProgressDialog(this);
			 pgdialog.setIndeterminate(true);
			 pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
			 pgdialog.setMessage("Loading Please wait...");
			 pgdialog.show();
			 ln = (LinearLayout) findViewById(R.id.ln);
		    MyApplication=(MyApp) getApplication();
			if(MyApplication.getDcode() != null){

			district = MyApplication.getDcode();
			username = MyApplication.getUsername();
			password = MyApplication.getPassword();
		    userID=MyApplication.getPersonID();
		    userType=MyApplication.getLoginType();
		    schoolCode=MyApplication.getSelectedSchoolCode();
		    districtWide=MyApplication.getDistrictwide();
		    familyID=MyApplication.getSelectedFamilyID();
		    uuID=MyApplication.getUUID();
		    loginTime=MyApplication.getCurrenttime();
		    selectedStudentID=MyApplication.getSelectedStudentID();
		    version=MyApplication.getVersion();


		    actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>School</font>"));
		    selectedStudent = (Button)findViewById(R.id.selectstu);
		    // This dialog does not block; the list view is still looked up and the fetch still
		    // starts while it is showing.
		    if(MyApplication.getLoginType()==null){
		    AlertDialog.Builder builder = new AlertDialog.Builder(SchoolWebForms.this);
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
		    }else{
		    if(!MyApplication.getLoginType().equals("Student")){
			selectedStudentName =MyApplication.getSelectedStudentname();
		    }else{
		    selectedStudentName =MyApplication.getLoginPersonName();
		    }
		    }

		    list = (ListView) findViewById(R.id.listView1);

			// doInBackground does not read the execute argument; it builds its URL from the fields
			// set above.
			new getWebForms(SchoolWebForms.this).execute("");
		   
			}
			else{
				pgdialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(SchoolWebForms.this);
		        builder.setCancelable(true);
		        builder.setMessage("Session Timeout");
		        builder.setInverseBackgroundForced(true);
		        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            Intent i = new Intent(SchoolWebForms.this,Login.class);
		            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(i);		            
		          }
		        });

		        builder.show();
			}

			}
		
		/**
		 * Fetches the form list off the UI thread and hands the result over through the page
		 * field; doInBackground's return value is always "".
		 */
		private class getWebForms extends AsyncTask<String, Void, String> {

			  private Context mContext;
			  /**
			   * Collects the response body; it stays "" when the request throws an IOException.
			   */
			  String page="";

			  public getWebForms (Context context){
			    mContext = context;
				   
			  }

			  @Override
			  protected void onPreExecute() {

			  }

			  @Override
			  protected String doInBackground(String... arg0) {
				  
				  // Spaces in the login time become %20 so the value can sit in the query string;
				  // for example "08:00 AM" becomes "08:00%20AM".
				  String time=loginTime.replace(" ", "%20");
				  String url="https://" +district+ ".client.lanvilio.com/parentswebjsonwebservice/SchoolData.ashx?";
								url=url+ "Request=GetWebForms&"; 
					url=url+ "DistrictCode="+district+"&"; 
					url=url+ "UserID="+userID+"&"; 
					url=url+ "UserType="+userType+"&"; 
					url=url+ "SchoolCode="+schoolCode+"&";
					url=url+ "DistrictWide="+districtWide +"&"; 
					url=url+ "FamilyID="+familyID +"&";
					url=url+ "UUID="+uuID +"&";
					url=url+ "LoginTime="+time+"&";
					url=url+ "Version="+version +"&"; 
					url=url+ "useMobileForm=1";
					
				URL obj;
			  		   try {
			  			   obj = new URL(url);
			  			   HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			  			 InputStream	isr = con. getInputStream();
			  			  BufferedReader rd = new BufferedReader(new InputStreamReader(isr));
			  		       String line = rd.readLine();
			  		        while (line != null) {
			  		          // Lines are joined without their line breaks, which JSON parsing
			  		          // does not need.
			  		          page += line;
			  		          line = rd.readLine();
			  		        }
			  		        rd.close();
			  	      } catch (IOException e) {
			  	        e.printStackTrace();
			  	      }
			  return "";
			    
			  }

			  @Override
			  protected void onPostExecute(final String results) {   

				  // The branches below test the raw text, not parsed JSON. After a failed request
				  // page is "", which contains neither "Error" nor "Success", so the final
				  // "Network Error" dialog is shown.
				  pgdialog.dismiss();
			      // A body holding "Success" is a list even when a form title in it says "Error".
			      if(page.contains("Error") && !page.contains("Success")){
			    	  // adapter stays null until the first successful load; after that, the old
			    	  // rows are cleared so an error does not leave earlier forms on screen.
			    	  if(adapter != null){
			    		  adapter.clear();
			    		  adapter.notifyDataSetChanged();

			    	  }

			    	 
			    	  AlertDialog.Builder builder = new AlertDialog.Builder(SchoolWebForms.this);
				      builder.setCancelable(true);
				      // Starts as an empty object and is replaced only when page parses as JSON.
				      JSONObject o = new JSONObject();
				      String error="Network Error";
				      try {
				      o=new JSONObject(page);
				    } catch (JSONException e) {
				      e.printStackTrace();
				    }
				    // The "Error Message" key is used only when that text appears; if parsing
				    // failed, the lookup finds no key.
				    if(page.contains("Error Message")){
				      try {
				        // If getString throws, error keeps the "Network Error" value it started
				        // with.
				        error= o.getString("Error Message");
				      } catch (JSONException e) {
				        e.printStackTrace();
				      }
				    }else{
				      error="Network Error";
				    }
				      builder.setMessage(error);
				      builder.setInverseBackgroundForced(true);
				      builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();

				        }
				      });
				      builder.show();
				}
				else if(page.contains("Success")){
					JSONObject o = new JSONObject();
					try {
						o=new JSONObject(page);
					} catch (JSONException e1) {
						e1.printStackTrace();
					} 
					try {
						// A missing "Success" key only prints a stack trace; the "Data1" parsing
						// below still runs.
						o.getString("Success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

					try {
						// Every element needs Date, Title, WebFormID and HashCode. If element i
						// lacks one, the loop stops there and the new list keeps only items 0 to
						// i-1.
						JSONArray ja=o.getJSONArray("Data1");
						len= ja.length();
						 // The list is sized to the array length, and each item is added at index
						 // i, which equals the current size, so the rows keep the response's
						 // order.
						 schwebforms = new ArrayList<SchWebForms>(len);
						for (int i=0; i<len;i++){
							String date=ja.getJSONObject(i).getString("Date").toString();
							String title=ja.getJSONObject(i).getString("Title").toString();
							String webFormID=ja.getJSONObject(i).getString("WebFormID").toString();
							String hash=ja.getJSONObject(i).getString("HashCode").toString();
							schwebforms.add(i,new SchWebForms(date,title,webFormID,hash));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}	
					
					// If Data1 is missing, schwebforms is still empty (or the previous list).
					adapter = new SchWebFormsArrayAdapter(SchoolWebForms.this,R.layout.schwebformsarrayadapter, schwebforms);
					list.setAdapter(adapter);

					
				}
			      else{
				   	  // Reached when the body contains neither "Success" nor "Error".
				   	  AlertDialog.Builder builder = new AlertDialog.Builder(SchoolWebForms.this);
					      builder.setCancelable(true);
					      builder.setMessage("Network Error");
					      builder.setInverseBackgroundForced(true);
					      builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					          dialog.dismiss();
					        }
					      });
					      builder.show();
		       }

			  }

			}
		
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			
			switch (item.getItemId()){
			case android.R.id.home:
				// Up navigation returns to SchoolMain; CLEAR_TOP finishes the activities above an
				// existing SchoolMain in the back stack.
				Intent j = new Intent(this,SchoolMain.class);
			    j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(j);
				return true;
			default:
					return super.onOptionsItemSelected(item);
				
			}
			
		}
		
		
		/**
		 * Renders each SchWebForms as a row showing its title; getCount and getView both read the
		 * values list passed to the constructor.
		 */
		public class SchWebFormsArrayAdapter extends ArrayAdapter<SchWebForms>{
			private final Context context;
			private final ArrayList<SchWebForms> values;
			
			
			
			public  SchWebFormsArrayAdapter(Context context, int resource, ArrayList<SchWebForms> objects){
				super(context, resource, objects);
				this.context = context;
				this.values = objects;
				
			}
			
			@Override
			public int getCount(){
				return values.size();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated on each call, and convertView is not used.
				final View rowView = inflater.inflate(R.layout.schwebformsarrayadapter, parent, false);
				
				TextView titleView = (TextView) rowView.findViewById(R.id.label);
				
				ColorChange.viewChange(rowView);
				
				titleView.setText(values.get(position).getTitle().toString());
				
				// A tap sends the SchWebForms at this position as a Serializable extra, and
				// SchoolWebFormsView reads it back under the same "selectedObj" key.
				rowView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
                    	Intent k = new Intent(rowView.getContext(),SchoolWebFormsView.class);
                		k.putExtra("selectedObj",(Serializable) values.get(position));
                		context.startActivity(k);	
					}
					
				});

				return rowView;
			}
			
			@Override
			public long getItemId(int position){
				return position;
			}
		
		}
}
