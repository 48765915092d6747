/*
 * Shows a school contact screen with four action buttons. onCreate reads a schoolDirectory from
 * the "selectedObj" extra, replaces the default phone and email with its work phone and email when
 * those are non-null, and shows them on the first two buttons. It then wires all four buttons to
 * one shared listener that dispatches on view id: call, email, map directions and add-to-contacts.
 * The action bar is put in tab mode with two tabs built on TabListener, and a PhoneCallListener is
 * registered with the TelephonyManager for call-state changes. The map and add-contact actions use
 * fixed details, not the extra's.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.lanvilio.project.schoolDirectory;

@SuppressLint("NewApi")
public class Contacts extends BaseActivity{
	
    /**
     * Request code that identifies the CALL_PHONE request when its result is delivered.
     */
    private static final int REQUEST_CODE_REQUEST_PHONE_PERMISSION = 42;
    // The number and address the call and email buttons use; onCreate sets the contact's.
    private String phone = "5550100123", email = "apps@schoolapp.example";

    /**
     * One listener serves all four buttons. The id tests are separate ifs, but each button has a
     * single id, so at most one of them runs per tap.
     */
    View.OnClickListener handler = new View.OnClickListener() {

 		

        public void onClick(View v) {

        	int id = v.getId();

            if (id == R.id.button1) {

                try {

                        // ACTION_CALL places the call directly and needs the CALL_PHONE
                        // permission, which is asked for first; the user taps the button
                        // again once it is granted.
                        String number = "tel:"+phone.trim();

                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));

                        if (ActivityCompat.checkSelfPermission(Contacts.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(Contacts.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
                            return;
                        }
                        startActivity(callIntent);

                } catch (ActivityNotFoundException activityException) {

                     // If no app handles the call intent, the failure is only logged and the user
                     // sees nothing.
                     Log.e("android dialing example", "Call failed", activityException);

                }

        }
        
            
            
            // The address is the one the button shows: the contact's, or the fixed one.
            if (id == R.id.button2) {

            	 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                 emailIntent.setData(Uri.parse("mailto:" +email)); 
                 
                 startActivity(emailIntent);
                 // Closing this screen after handing off to the mail app means Back goes to the
                 // previous screen, not here.
                 finish();
                 
			}
            
            
if (id == R.id.button3) {
                
            	// Opens directions to a fixed destination in whichever app handles the URL; unlike
            	// email, this screen stays open.
            	Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=" +"100 example st springfield 00000"));
                 
                 startActivity(i);
                 
			}

if (id == R.id.button4) {
    
	// ACTION_INSERT with the raw-contact MIME type opens a new-contact form prefilled from these
	// extras; the user still confirms the save.
	Intent intent = new Intent(Intent.ACTION_INSERT);
	intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
	intent.putExtra(ContactsContract.Intents.Insert.NAME, "Example School");
	intent.putExtra(ContactsContract.Intents.Insert.EMAIL, "apps@schoolapp.example");
	intent.putExtra(ContactsContract.Intents.Insert.PHONE, "5550100123");
	intent.putExtra(ContactsContract.Intents.Insert.POSTAL, "200 Sample Avenue Springfield");
	startActivity(intent);
	finish();
	
}



        }
    };

    
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.contacts);
    	        
        Intent i=getIntent();
        schoolDirectory contact=(schoolDirectory)i.getSerializableExtra("selectedObj");

        
        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);					

		// Tab navigation must be on for the tabs added below to be shown.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab = actionBar.newTab()
                       .setText("School")
                       .setIcon(R.drawable.school)
                       .setTabListener(new TabListener<Fragment>(this, "School", Fragment.class));

		ActionBar.Tab tab1 = actionBar.newTab()
                   .setText("Settings")
                   .setIcon(R.drawable.setting)
                   .setTabListener(new TabListener<Fragment>(this, "Settings", Fragment.class));


		// Add the tab to the action bar
		actionBar.addTab(tab);
		actionBar.addTab(tab1);

        
      Button b1 = (Button)findViewById(R.id.button1); 
      Button b2 = (Button)findViewById(R.id.button2);
      Button b3 = (Button)findViewById(R.id.button3);
      Button b4= (Button)findViewById(R.id.button4);

      
      // Only non-null fields override the defaults, so a contact without a work phone keeps the
      // default number, and the button keeps its layout text.
      if(contact.getWorkPhone()!=null)
      {
      phone=contact.getWorkPhone().toString();
      b1.setText(phone);
      }
      if(contact.getEmail()!=null)
      {
      email=contact.getEmail().toString();
      b2.setText(email);
      }

      b1.setOnClickListener(handler);
      b2.setOnClickListener(handler);
      b3.setOnClickListener(handler);
      b4.setOnClickListener(handler);

      
        
        PhoneCallListener phoneListener = new PhoneCallListener();

          TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

          // From here on, call-state changes are delivered to phoneListener.
          telephonyManager .listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
      
        
       

              }
    
/**
 * The tag doubles as the fragment manager key, so it must be unique per tab.
 */
public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private final Activity myActivity;
        private final String myTag;
        private final Class<T> myClass;

        
        public TabListener(Activity activity, String tag, Class<T> tclass) {
            myActivity = activity;
            myTag = tag;
            myClass = tclass;
        
        }
        //these take android.app.FragmentTransaction -- NOT OVERRIDES

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
  		  // When the given tab is selected, show the tab contents in the
            // container
            Fragment preInitializedFragment = myActivity .getFragmentManager()
                            .findFragmentByTag(myTag);

                // The first selection instantiates the fragment by class name and adds it to the
                // content root under myTag; later selections reattach the existing instance, which
                // keeps its state.
                if (preInitializedFragment == null) 
                {
                	 preInitializedFragment =  Fragment.instantiate(
                            myActivity, myClass.getName());
                	 

                  ft.add(android.R.id.content, preInitializedFragment, myTag);
                } else {
                     ft.attach(preInitializedFragment);
                     
                }
            
            	
              }

        @SuppressLint("NewApi")
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // When the given tab is unselected, detach the fragment

            Fragment preInitializedFragment = myActivity .getFragmentManager()
                            .findFragmentByTag(myTag);

                // Detaching rather than removing keeps the fragment in the manager, so
                // findFragmentByTag finds it on the next selection; the null check covers a tab
                // that was never shown.
                if(preInitializedFragment!=null)
                ft.detach(preInitializedFragment);
              
            
        }

        /**
         * Reselecting the current tab changes nothing.
         */
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

		@Override
		public void onTabReselected(ActionBar.Tab tab,
				androidx.fragment.app.FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab,
				androidx.fragment.app.FragmentTransaction ft) {
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab,
				androidx.fragment.app.FragmentTransaction ft) {
		}
    }
        }
