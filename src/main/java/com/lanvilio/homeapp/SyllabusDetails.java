/*
 * Displays one syllabus entry received in the Intent under "selectedObj": the title goes into a
 * TextView, and the summary is wrapped in a font tag coloured with midText and rendered as HTML in
 * a WebView.
 */
package com.lanvilio.homeapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvilio.project.STDSyllabus;

/***
*	Shows the Syllabus of the selected student in a WebView
***/
public class SyllabusDetails extends BaseActivity{

	String content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcementitem);
         TextView header=(TextView)findViewById(R.id.header);
        ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
        Intent intent=getIntent();
        STDSyllabus sst=(STDSyllabus)intent.getSerializableExtra("selectedObj");
        
        TextView title=(TextView)findViewById(R.id.label);
        WebView detail=(WebView)findViewById(R.id.details);
        header.setText("Syllabus");
        if (sst.getTitle() != null) {
			// The leading spaces indent the title inside the label.
			title.setText("    "+(sst.getTitle()).toString());
		}
        if((sst.getSummary()!=null)){
			content="<font color='"+midText+"'>";
		}
		content+=((sst.getSummary()).toString());
		content+="</font>";
		// With a null base URL the string is loaded directly as HTML; the transparent background
		// set next lets the layout colours show through.
		detail.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	    detail.setBackgroundColor(0x00000000);
	}
}
