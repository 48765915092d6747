/*
 * Date picking screen whose header uses the app's top colours. Done reads the picker's year, month
 * and day into a Calendar, formats it, returns it to the caller and finishes.
 */
package com.lanvilio.homeapp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * Lets the user pick a date, starting from today. Done returns RESULT_OK with the date as
 * yyyy-MM-dd in the "seldate" extra; Back returns RESULT_CANCELED and no date.
 */
public class CalendarDatePicker extends Activity {

	private MyApp MyApplication;
	private TextView header;
	private DatePicker datePicker;
	private Button done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendardatepicker);
		MyApplication = (MyApp) getApplication();

		header = (TextView) findViewById(R.id.header);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		done = (Button) findViewById(R.id.done);

		// Stored colours are hex without '#', and Color.parseColor needs it in front.
		header.setBackgroundColor(Color.parseColor("#" + MyApplication.getTopColor()));
		header.setTextColor(Color.parseColor("#" + MyApplication.getTopText()));

		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// DatePicker months are 0-based like Calendar's, so they pass through without
				// adjustment.
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				// Locale.US keeps the digits ASCII whatever the device locale is.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

				Intent data = new Intent();
				data.putExtra("seldate", format.format(cal.getTime()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
