package com.lanvilio.homeapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * This activity shows the header layout; its handler opens the school or settings screens
 *
 */
public class Footer extends BaseActivity {
	
	/**
	  * This is a callback method called when Footer activity is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before content is set, which here means before super.onCreate and
		// setContentView; otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header);
		findViewById(R.id.school).setOnClickListener(handler);
		findViewById(R.id.settings).setOnClickListener(handler);

	}
	
	/**
	 * One listener serves both buttons. Clicks from any other view id do nothing.
	 */
	View.OnClickListener handler = new View.OnClickListener(){
		  @Override
		  public void onClick(View v) {       

		    switch(v.getId()){
		      case R.id.school:
		    	  Intent intent = new Intent(Footer.this,SchoolMain.class);
	        	  startActivity(intent);
		        break;
		      case R.id.settings:
		    	  Intent j = new Intent(Footer.this,Settings.class);
	        	  startActivity(j);
		    	  break;
		     
		    }
		  }
		};
}
