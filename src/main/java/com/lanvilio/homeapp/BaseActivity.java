/*
 * Shared parent for the app's screens. It copies the logged-in session values and theme colors
 * from the MyApp application object into protected fields, colors and configures the action bar,
 * and builds one options menu whose navigation items jump to the main sections. onCreate fills the
 * fields that subclasses read later. That includes midText and topText, which are used when
 * building HTML, so subclasses call super.onCreate before using them. The menu callbacks depend on
 * permissions and topText, which onCreate sets.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class BaseActivity extends AppCompatActivity {

	protected MyApp MyApplication;
	protected ActionBar actionBar;
    SearchView mSearchView;
    protected int len;
    protected String district;
    protected String userID;
    protected String userType;
    protected String schoolCode;
    protected String familyID;
    protected String uuID;
    protected String loginTime;
    protected String districtWide;
    protected Boolean tablet;
    /**
     * The four color fields hold "#"-prefixed hex strings built in onCreate, ready for
     * Color.parseColor or an HTML font color.
     */
    protected String topColor;
    protected String topText;
    protected String midColor;
    protected String midText;
    private ViewGroup decorView; 
    /**
     * Built in onCreate but never shown here; subclasses can show and dismiss it around slow work.
     */
    protected ProgressDialog pgdialog;
    protected String version;

    /**
     * Permission flags keyed by name; a value of "1" means granted. Any other value, a missing key
     * or a null map is treated as denied.
     */
    HashMap<String, String> permissions;
    private String TAG;    
    
    private static final Class[] standard_inflater_constructor_signature = new Class[] { Context.class, AttributeSet.class };
    static Constructor IconMenuItemView_constructor = null;
    static Class IconMenuItemView_class = null;      
  
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));		
		
		// The dialog is indeterminate with a custom drawable, so it only spins and reports no
		// progress.
		pgdialog =new ProgressDialog(this);
		pgdialog.setIndeterminate(true); 
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait..."); 	
			
		MyApplication = ((MyApp) getApplication());		
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
			
		district = MyApplication.getDcode();
		userID = MyApplication.getPersonID();
		userType =  MyApplication.getLoginType();
		schoolCode = MyApplication.getSelectedSchoolCode();
		familyID = MyApplication.getSelectedFamilyID();
		uuID = MyApplication.getUUID();
		loginTime = MyApplication.getCurrenttime();		
		districtWide = MyApplication.getDistrictwide();
		version = MyApplication.getVersion();
		permissions =MyApplication.getParentsWebPermissions();
		
		// The application stores bare hex digits, and Color.parseColor needs the leading "#". For
		// example, a stored "1A2B3C" becomes "#1A2B3C".
		topColor ="#" + MyApplication.getTopColor();
		topText ="#" + MyApplication.getTopText();
		midColor ="#" + MyApplication.getMidColor();
		midText ="#" + MyApplication.getMidText();
   
		actionBar.setIcon(R.drawable.ic_action_arrow_back);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
        // The title is HTML so the word "Back" can take the top text color instead of the theme's
        // default.
        actionBar.setTitle(Html.fromHtml("<font color='"+ topText + "'>Back</font>"));
		
        tablet = isTablet(MyApplication);
		
	     	// Looks up the framework's "up" view id. The arrow is tinted only when that id exists,
	     	// since getIdentifier returns 0 when it is not found.
	     	int back_arrow = android.content.res.Resources.getSystem().getIdentifier("up", "id", "android");
			if (back_arrow > 0) {
	
				// Setting for action bar home back button
				final Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
				// SRC_IN keeps the arrow's shape from its alpha and replaces its color with the
				// top text color.
				upArrow.setColorFilter(Color.parseColor(topText), PorterDuff.Mode.SRC_IN);
				actionBar.setHomeAsUpIndicator(upArrow);
			}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
  
		// The FACTS item is hidden unless the "pw_facts_accounting" permission is exactly "1".
		if (permissions == null || !"1".equals(permissions.get("pw_facts_accounting"))) {
			menu.findItem(R.id.facts).setVisible(false);
		}
		
	    return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Icon tinting is limited to API 14 and up; older devices keep the icons' own colors.
		if(Build.VERSION.SDK_INT >= 14){
		 Drawable schoolcolor =  menu.findItem(R.id.school).getIcon();
		 Drawable studentcolor =  menu.findItem(R.id.student).getIcon();
		 Drawable maincolor =  menu.findItem(R.id.main).getIcon();
		 Drawable familycolor =  menu.findItem(R.id.family).getIcon();
		 Drawable settingscolor =  menu.findItem(R.id.settings).getIcon();
		 Drawable facts =  menu.findItem(R.id.facts).getIcon();

		 // Both the multiply and add colors are topText, so each channel becomes src*c/255 + c,
		 // capped at 255. With "#336699", a black pixel turns 0x33,0x66,0x99, and a white pixel
		 // turns 0x66,0xCC,0xFF after the blue channel is capped.
		 LightingColorFilter cf = new LightingColorFilter( Color.parseColor(topText), Color.parseColor(topText));
		 		// Filter of same color as the text
		   schoolcolor.setColorFilter(cf);
		   studentcolor.setColorFilter(cf);
		   maincolor.setColorFilter(cf);
		   familycolor.setColorFilter(cf);
		   facts.setColorFilter(cf);
		   
		   
		   settingscolor.setColorFilter(cf);
		}
	  
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Each section item starts its screen with FLAG_ACTIVITY_CLEAR_TOP. If that screen is already
	 * in the task, the activities above it are finished instead of stacking a new copy. Returning
	 * true for every id, including unknown ones, marks the selection as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.school:
			intent = new Intent(BaseActivity.this, SchoolMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		case R.id.main:
			intent = new Intent(BaseActivity.this, Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		case R.id.settings:
			intent = new Intent(BaseActivity.this, Settings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		case R.id.student:
			intent = new Intent(BaseActivity.this, StudentMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		case R.id.family:
			intent = new Intent(BaseActivity.this, FamilyMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;
		   case R.id.facts:
			   // The permission is checked again here, so the item still cannot open the screen if
			   // the menu item is reached while permission is off.
			   if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
				   intent = new Intent(BaseActivity.this, FactsAccounting.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(this, "FACTS Accounting not accessible", Toast.LENGTH_LONG);
				      toast.show();
				}
			   
				break;
		default:
			break;
		}

		return true;
	}
	
	public MyApp getMyApplication() {
		return MyApplication;
	}

	public void setMyApplication(MyApp myApplication) {
		MyApplication = myApplication;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getFamilyID() {
		return familyID;
	}

	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}

	public String getUuID() {
		return uuID;
	}

	public void setUuID(String uuID) {
		this.uuID = uuID;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	
	/**
	 * Masks out the screen size bits of screenLayout. Both LARGE and XLARGE pass because XLARGE
	 * has the higher value.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * A new formatter is built on each call, and it is fixed to UTC. Near midnight the result can
	 * therefore differ from the device's local date.
	 */
	public static String getUTCDate(){	
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		return(date.format(new Date()));
	}
	
	/**
	 * LayoutInflater allows setFactory only once, so the private mFactorySet flag is cleared
	 * through reflection first. The new factory delegates to the previous one and gives each view
	 * it creates the light blue bar background. If the field is missing or inaccessible, the
	 * exception is swallowed and the inflater keeps its old factory.
	 */
	protected void addOptionsMenuHackerInflaterFactory() {
	    final LayoutInflater inflater = getLayoutInflater();
	    final LayoutInflater.Factory existing_factory = inflater.getFactory();
	    try {
	        final Field field_mFactorySet = LayoutInflater.class
	                .getDeclaredField("mFactorySet");
	        field_mFactorySet.setAccessible(true);
	        field_mFactorySet.setBoolean(inflater, false);
	        inflater.setFactory(new LayoutInflater.Factory() {
	            @Override
	            public View onCreateView(String name, Context context,
	                    AttributeSet attrs) {
	                View view = null;
	                // With no earlier factory, this returns null, which tells the inflater to
	                // create the view itself.
	                if (existing_factory != null) {
	                	view = existing_factory.onCreateView(name, context, attrs);
	                		view.setBackgroundResource(R.drawable.lightbluebar);
	                }
					return view;
	            }
	        });
	    } catch (NoSuchFieldException e) {
	    } catch (IllegalArgumentException e) {
	    } catch (IllegalAccessException e) {
	    }
	}
	
	 
}
