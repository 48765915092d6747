/*
 * Shows one school announcement passed in through the launching intent's "selectedObj" extra. The
 * title goes in a label, and the details, class and faculty go into a WebView as one HTML string.
 * That string is wrapped in a font tag using the mid-section text color that BaseActivity.onCreate
 * sets up, so super.onCreate must run first.
 */
package com.lanvilio.homeapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvilio.project.schoolAnnouncement;

public class AnnouncementItem extends BaseActivity {

	String content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.announcementitem);	
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		
		schoolAnnouncement announcement = (schoolAnnouncement) getIntent().getSerializableExtra("selectedObj");
				
		TextView label = (TextView)findViewById(R.id.label);
		
		WebView details = (WebView)findViewById(R.id.details);
	
		if(announcement.getAnnouncementTitle() !=null)
			label.setText("    " + announcement.getAnnouncementTitle().toString());
		
		// midText is already in "#RRGGBB" form because BaseActivity prefixes the stored hex with
		// "#".
		content = "<font color='" + midText + "'>";
		if(announcement.getAnnouncementDetails() !=null)
		   content =content +  announcement.getAnnouncementDetails().toString();
		
		if(announcement.getAnnouncementClass() !=null){
		  content = content + "<P>";
		  // htmlEncode escapes characters such as < and &, so a class name like "A<B" shows
		  // literally instead of being read as markup.
		  content =content + "Class : " + TextUtils.htmlEncode(announcement.getAnnouncementClass().toString()) + "</P>";
		}
		
		if(announcement.getAnnouncementTeacher() !=null){
			  content = content + "<P>";
			  content = content + "Faculty : " + TextUtils.htmlEncode(announcement.getAnnouncementTeacher().toString()) + "</P>";
			}
		
		content = content + "</font>";
		// A null base URL and history URL are passed, and the string is decoded as UTF-8 HTML.
		details.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            // A fully transparent background (alpha 0) lets the activity's own background show
            // behind the text.
            details.setBackgroundColor(0x00000000);
	}
}
