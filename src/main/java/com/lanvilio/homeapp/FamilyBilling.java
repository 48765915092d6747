/*
 * Shows a family's account balances as a table and collects a payment amount per account before
 * handing off to the payment screen. onCreate copies session values from the application object;
 * with a district code present it wires up the views, starts FamilyBillingController and watches
 * layout changes to spot the soft keyboard closing, otherwise it shows a Session Timeout dialog
 * that leads to Login. The controller downloads the response into its page field off the UI
 * thread, then onPostExecute parses it and builds one TableRow per Data1 entry, each with an
 * amount field whose id is 800 plus the row index. Losing focus on any amount field recomputes
 * sum, totalView, payamount and the Pay Now state, and the click handler passes paybilling, the
 * total text and payamount to FamilyPayment.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lanvilio.project.FamilyBillingMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyBilling extends BaseActivity{
	
	private	MyApp MyApplication;
	RelativeLayout hl,footer;
	private Button paynow;
	private TextView header,total,totalView;
	TableLayout tl,dummy;
	private ListView list;
	private FamilyBillingAdapter adapter;
	private EditText pay,check,dummyvalue;
	/**
	 * sum is rebuilt from zero on every recalculation, so it always reflects the current text of
	 * all amount fields rather than a running delta.
	 */
	private double sum=0.00,dbl=0.00;
	private String Block;
	/**
	 * One entry per table row, indexed like the field ids 800+i; allocated when a Success response
	 * is parsed and filled only by the focus listener.
	 */
	private String[] payamount;
	private String paybr;
	private double insertvalue=0.00;
	/**
	 * One FamilyBillingMain per parsed Data1 entry, in response order, so index i matches row i on
	 * screen.
	 */
	private ArrayList<FamilyBillingMain> paybilling;
	private KeyListener originalKeyListener;
	private String amount;
	private String payto;
	/**
	 * init is -1 while no amount field has gained focus since the keyboard was last seen closing;
	 * the focus listener sets it to 1 and the layout listener resets it.
	 */
	private int keyboardCheck=0,init=-1;
	/**
	 * Rejects an edit when the text it would leave does not fit the pattern.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

	    Pattern mPattern;

	    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) 
	    {
	        // With (8,2) this allows up to 8 digits, then optionally a dot and at most 2 digits, or
	        // a lone dot.
	        mPattern=Pattern.compile("[0-9]{0," +digitsBeforeZero+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?");
	    }

	    /**
	     * Returning "" drops the typed text and null keeps the edit as is; for example "12.34"
	     * plus a typed "5" would give "12.345", which fails the two-decimal limit, so the
	     * keystroke is dropped.
	     */
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	    {
	        // The pattern is checked against the text as it would read after the edit
	        if(!mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length())).matches()){
	        return "";
	 }
	        
	    return null;
	 }

	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familybilling);
		ViewGroup masterView = ((ViewGroup) findViewById(android.R.id.content));
		com.lanvilio.homeapp.ColorChange.viewColorChange(masterView);
		MyApplication=(MyApp) getApplication();
		// A null district code is treated as an expired session, and none of the views below are
		// set up in that case.
		if(MyApplication.getDcode()!=null){
			district=MyApplication.getDcode();
			userID=	MyApplication.getPersonID();
			userType=	MyApplication.getLoginType();
			schoolCode=MyApplication.getSelectedSchoolCode();
			uuID=MyApplication.getUUID();
			loginTime=MyApplication.getCurrenttime();
			paynow = (Button)findViewById(R.id.pay);
			header = (TextView)findViewById(R.id.header);
			total=(TextView)findViewById(R.id.total);
			totalView=(TextView)findViewById(R.id.totalvalue);
			tl=(TableLayout)findViewById(R.id.tableLayout1);
			dummy=(TableLayout)findViewById(R.id.tableLayout2);
			hl =(RelativeLayout)findViewById(R.id.top);
			footer=(RelativeLayout)findViewById(R.id.footer);
			dummyvalue=(EditText)findViewById(R.id.dummyvalue);
			dummyvalue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);	
			header.setText("Family Balance");
			total.setText("Payment Total: $");
			paynow.setText("Pay Now");
			// topColor is the same colour the focus listener applies when the total is zero, so
			// the button starts looking inactive.
			paynow.setTextColor(Color.parseColor(topColor));
			totalView.setHint("0.00");
			totalView.setHintTextColor(Color.parseColor(topText));
			FamilyBillingController familyBillingController=new FamilyBillingController(this);
			// The table rows appear only after onPostExecute runs on the UI thread, so the pay
			// fields do not exist yet when this returns.
			familyBillingController.execute("");
			paynow.setOnClickListener(handler);
			
			final View activityRootView = findViewById(R.id.main);
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
			// A small height difference means the soft keyboard has been hidden
			Rect r = new Rect();
			activityRootView.getWindowVisibleDisplayFrame(r);
			// Root height minus visible frame height approximates the keyboard height; for example
			// a 1920 root with a 1150 visible frame gives 770, keyboard up, while a 1880 frame
			// gives 40, which is at most 60 and counts as closed.
			int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
			 if (init!=-1 && heightDiff <=60) {
			dummy.setVisibility(View.INVISIBLE);
			// Requesting focus for the dummy table lets the amount field that held focus lose it,
			// which runs its total recalculation even though the user only closed the keyboard.
			dummy.requestFocus();
			init=-1;
			}
			
			}
			});
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(FamilyBilling.this);	
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);	
			builder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent=new Intent(FamilyBilling.this,Login.class);
									// CLEAR_TOP returns to an existing Login instance in the task
									// and closes the activities above it.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);							
									startActivity(intent); 
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
		}
	}
	View.OnClickListener handler=new View.OnClickListener(){
		public void onClick(View v){
		Intent intent=new Intent(FamilyBilling.this,FamilyPayment.class);
		intent.putExtra("selectedObj", paybilling);
		// Passes whatever the last recalculation wrote, for example "15.50", or an empty string if
		// no field has lost focus yet.
		intent.putExtra("TotalAmount",totalView.getText().toString());
		intent.putExtra("PayAmount",payamount);
		startActivity(intent);
		}
	};
	public class FamilyBillingController extends AsyncTask<String, Void, String>{
		/**
		 * page collects the whole response body in doInBackground and is read in onPostExecute;
		 * the returned result string is always empty and unused.
		 */
		String page="";
		public FamilyBillingController(FamilyBilling familyBilling) {
		}
			protected String doInBackground(String... urls){
		String loginUpdateTime=loginTime;
	    // Only spaces in the login time are encoded; every other parameter is concatenated into
	    // the URL as is.
	    loginUpdateTime=loginUpdateTime.replace(" ","%20");
	    String parameter1= "https://"+district+".client.lanvilio.com/parentswebjsonwebservice/FamilyData.ashx?";
	    parameter1+="Request=GetFamilyAccountingBalance&";
	    parameter1+="DistrictCode="+district+"&";
	    parameter1+="UserID="+userID+"&";
	    parameter1+="UserType="+userType+"&";
	    parameter1+="SchoolCode="+schoolCode+"&";
	    parameter1+="FamilyID="+familyID+"&";	   
	    parameter1+="UUID="+uuID+"&";
	    parameter1+="LoginTime="+loginUpdateTime;
		try{
			URL url = new URL(parameter1);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream in = conn.getInputStream();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		    String read=reader.readLine();
		    // Lines are joined with no separator, so the body is matched and parsed as one string.
		    while(read!=null){
				page+=read;
				read=reader.readLine();
			}
		    reader.close();
		}catch(IOException e)
		{
			// On a read failure page stays empty or partial; an empty page contains neither marker
			// and ends in the Session Timeout branch.
			e.printStackTrace();
		}
		return "";
		}
				
protected void onPostExecute(String result){
	// "Error" is checked before "Success", so a body containing both words is handled as an error.
	if(page.contains("Error"))
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(FamilyBilling.this);
		builder.setCancelable(true);
		JSONObject jsonobj=new JSONObject();
		String msg="Network Error";
	  	try {
	  	jsonobj=new JSONObject(page);
		} catch (JSONException e) {
		e.printStackTrace();
		}
		  try{
		  		  if(page.contains("Error Message")){
		  			  // jsonobj stays empty if page was not valid JSON, and the lookup then throws
		  			  // a JSONException, leaving "Network Error".
		  			  msg = jsonobj.getString("Error Message");
		  		  		  
		  	  }else{			  		  
		  	  
		  			  msg = "Network Error";
		  		  
		  	  }
			    
		  }catch(JSONException e){
			    e.printStackTrace();
		  }
		
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);	
		builder.setNeutralButton("Ok",
		new DialogInterface.OnClickListener() {
			// No action is needed here because the dialog closes itself when its button is
			// pressed.
			public void onClick(DialogInterface dialog, int which) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
	return ;
	}
	else if(page.contains("Success")){
		JSONObject jsonobj=new JSONObject();
		try {
			jsonobj=new JSONObject(page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The value is discarded; the call only throws when the key is absent, and that
			// exception is caught.
			jsonobj.getString("Success");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		try{
  		  		JSONArray Json_array=jsonobj.getJSONArray("Data1");  
  		  		// len is shared with the focus listener, which loops over exactly this many fields
  		  		// when recomputing the total.
  		  		len=Json_array.length();
  		  		paybilling=new ArrayList<FamilyBillingMain>(len);
  		  		// Sizing both to len keeps paybilling, payamount and the 800+i field ids aligned
  		  		// by row index.
  		  		payamount=new String[len];
  		  		for(int i=0;i<len;i++){
  		  			jsonobj.getJSONArray("Data1").getJSONObject(i).getString("accountingsystemname");
				    String accountingsystemname=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("accountingsystemname").toString();
				    jsonobj.getJSONArray("Data1").getJSONObject(i).getString("accountingsystemid");
				    String accountingsystemid=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("accountingsystemid").toString();
				    jsonobj.getJSONArray("Data1").getJSONObject(i).getString("fiscalyearname");
				    String fyearname=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("fiscalyearname").toString();
				    jsonobj.getJSONArray("Data1").getJSONObject(i).getString("fiscalyearid");
				    String fiscalyearid=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("fiscalyearid").toString();
				    jsonobj.getJSONArray("Data1").getJSONObject(i).getString("amount");
				    String amount=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("amount").toString();
				    jsonobj.getJSONArray("Data1").getJSONObject(i).getString("Block");
				    String block=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("Block").toString();
				    jsonobj.getJSONArray("Data1").getJSONObject(i).getString("paymentavailable");
				    String paymentavailable=jsonobj.getJSONArray("Data1").getJSONObject(i).getString("paymentavailable").toString();
				    paybilling.add(i, new FamilyBillingMain(accountingsystemname,accountingsystemid,fyearname,fiscalyearid,amount,block,paymentavailable));
        	    TableRow tr= new TableRow(FamilyBilling.this);
        	    tr.setBackgroundResource(R.drawable.table_border);
        	    // Each view kind uses its own offset plus i (row 100, name layout 200, name 300,
        	    // year 400, balance 500, field layout 600, dollar sign 700, field 800), and the
        	    // focus listener finds fields through the 800+i ids.
        	    tr.setId(100+i);
        	    tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        	    tr.setPadding(0, 5, 0, 5);
        	    TableRow.LayoutParams param=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        	    // The name cell spans 8 columns, the balance 4 and the pay cell 5, which sets
        	    // their relative widths within the row.
        	    param.span=8;
				RelativeLayout d=new RelativeLayout(FamilyBilling.this);
				d.setId(200+i);
				tr.addView(d,param);
        	    
        	    RelativeLayout.LayoutParams param1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        	    RelativeLayout.LayoutParams param2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        	    TextView ev=new TextView(FamilyBilling.this);
        	    ev.setId(300+i);
        	    ev.setText(accountingsystemname.toString());
        	    ev.setPadding(25, 0, 0, 0);
			    ev.setTextColor(Color.parseColor(midText));
			    ev.setTextSize(12);
			    ev.setGravity(Gravity.CENTER);
			    param1.addRule(RelativeLayout.ABOVE);
			    d.addView(ev,param1);
				
			    TextView fy=new TextView(FamilyBilling.this);
			    fy.setId(400+i);
			    fy.setText(fyearname.toString());
			    fy.setPadding(25, 0, 0, 0);
			    fy.setTextColor(Color.parseColor(midText));
			    fy.setTextSize(9);
			    param2.addRule(RelativeLayout.BELOW,ev.getId());
			    d.addView(fy,param2);
        	    // The last row is the totals row: single centred label, no input
        	    if(i==len-1)
        	    {
        	    	fy.setVisibility(View.GONE);
        	    	param2.addRule(RelativeLayout.ALIGN_BOTTOM);
        	    	param1.addRule(RelativeLayout.CENTER_VERTICAL);
        	    	ev.setPadding(25, 10, 0, 0);
        	    }
        	    TableRow.LayoutParams pm=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        	    pm.span=4;
 			TextView bv=new TextView(FamilyBilling.this);
 			bv.setId(500+i);
 			// The balance is shown exactly as the response text, without reformatting.
 			bv.setText(amount.toString());
 			bv.setTextColor(Color.parseColor(midText));
 			bv.setGravity(Gravity.CENTER);
 			bv.setPadding(0, 10, 0, 0);
 			bv.setTextSize(12);
			tr.addView(bv,pm);
 			TableRow.LayoutParams params1=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			params1.span=5;
			params1.setMargins(10, 0, 5, 0);
			RelativeLayout r=new RelativeLayout(FamilyBilling.this);
			r.setId(600+i);
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams p3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
 			tr.addView(r,params1);
 			TextView dol=new TextView(FamilyBilling.this);
 			dol.setId(700+i);
 			dol.setText("$");
 			dol.setTextColor(Color.parseColor(midText));
			dol.setPadding(0, 10, 0, 10);
			dol.setTextSize(12);
			dol.setGravity(Gravity.CENTER);
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			r.addView(dol,params2);
			if(i==len-1)
				dol.setVisibility(View.INVISIBLE);
			// pay is reassigned for every row, so after the loop it refers only to the last row's
			// field; the listener therefore works through findViewById instead.
			pay = new EditText(FamilyBilling.this);
			pay.setId(800+i);
			pay.setBackgroundResource(R.drawable.black_border);
			pay.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);	
			pay.setTextColor(Color.parseColor(midText));
			pay.setGravity(Gravity.RIGHT);
			p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pay.setTextSize(12);
			pay.setHint("0.00");
			pay.setHintTextColor(Color.parseColor(midText));
			pay.setFocusable(true);
			// The totals row's field is disabled and left blank, so the recalculation reads it as
			// empty and adds 0.00 for it.
			if(i==len-1)
			{
					pay.setBackgroundColor(Color.TRANSPARENT);
					pay.setClickable(false);
					pay.setFocusable(false);
					pay.setCursorVisible(false);
					pay.setHint("");
					pay.setEnabled(false);
				InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
							inputManager.hideSoftInputFromWindow(pay.getWindowToken(), 0); 
					
			}
			// A hidden field still exists with its 800+i id and stays empty, so the loop counts it
			// as 0.00.
			if(paymentavailable.toString().equals("false")){
			pay.setVisibility(View.INVISIBLE);
			dol.setVisibility(View.INVISIBLE);
			}
			if(block.toString().equals("1"))
			{
			// A blocked row's field cannot be edited, so it too contributes 0.00 unless text was
			// already present.
			pay.setEnabled(false);
			}
			// Limits each amount to 8 whole digits and 2 decimals; the same filter also applies to
			// the reformatted text written back during recalculation.
			pay.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(8,2)});
			// On losing focus, recompute the payment total from all amount fields
			pay.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
					// Every amount field, not just the one that lost focus, is re-read,
					// reformatted and summed.
					if(!v.hasFocus())
					{
						sum=0.00;
						for(int i=0;i<len;i++)
						{ 
							// Example: fields "12.5", "" and "3" become "12.50", "" and "3.00",
							// sum is 15.50, totalView shows "15.50" and Pay Now is enabled.
							EditText a=(EditText)findViewById(i+800);
							if(a.getText().toString().equals(""))
								sum+=0.00;
							else
							{try {
								// If parsing fails, as for a lone decimal point, the field counts
								// as 0.00.
								insertvalue=Double.parseDouble(a.getText().
									toString());
							} catch (NumberFormatException e) {
								insertvalue=0.00;
								Crashlytics.logException(e);
							} 
							paybr=Double.toString(insertvalue);									
							sum+=insertvalue;
							a.setText(String.format("%.2f",insertvalue));}
								
							// The total and button state are rewritten on every iteration, so only
							// the values after the last row remain.
							totalView.setText(String.format("%.2f",sum));
							payamount[i]=a.getText().toString();
							if(sum>0.00)
							{
								paynow.setEnabled(true);
								paynow.setTextColor(Color.parseColor(topText));
							}
							else
							{
							paynow.setEnabled(false);
							paynow.setTextColor(Color.parseColor(topColor));
							}
							}	
							}
					else
					init=1;
					}
					});

					// The field sits to the right of the dollar sign and is also aligned to the
					// parent's right edge.
					p3.addRule(RelativeLayout.RIGHT_OF,dol.getId());
					r.addView(pay,p3);

			// Rows are appended in response order, so tl's child count equals the number of rows
			// built so far, which the catch below relies on.
			tl.addView(tr,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		}
		}catch(JSONException e){
			// A row lacking a key ends the rows here; the totals count only the rows built.
			len=tl.getChildCount();
			e.printStackTrace();
		}
		}else{			
			// Any body without "Error" or "Success", including an empty one after a network
			// failure, is reported as a session timeout.
			AlertDialog.Builder builder = new AlertDialog.Builder(FamilyBilling.this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);				
			builder.setNeutralButton("Ok",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
					}		
				});
				AlertDialog alert = builder.create();
				alert.show();	
		}
return ;
}
}
}
