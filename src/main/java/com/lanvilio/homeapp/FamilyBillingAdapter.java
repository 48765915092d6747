/*
 * An ArrayAdapter that turns each FamilyBillingMain into a row from the familybillingadapter
 * layout, filling the account name, amount and fiscal year text only when each value is non-null.
 */
package com.lanvilio.homeapp;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvilio.project.FamilyBillingMain;

import java.util.ArrayList;

public class FamilyBillingAdapter extends ArrayAdapter<FamilyBillingMain>{

    private Context context;
    private final ArrayList<FamilyBillingMain> values;
    /**
     * These fields are overwritten on each getView call, so they always hold the views of the most
     * recently built row.
     */
    private TextView event,amount,fyear;
    private EditText insertamnt;
    private double count=0.00;
    private int flag=0;
	TextWatcher watcher;
    public FamilyBillingAdapter(Context context, int resource, ArrayList<FamilyBillingMain> values) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.familybillingadapter, parent, false);
         event = (TextView) rowView.findViewById(R.id.event);
         amount = (TextView) rowView.findViewById(R.id.amount);
         fyear = (TextView) rowView.findViewById(R.id.fyear);
        insertamnt = (EditText) rowView.findViewById(R.id.insertamnt);        
        
        if (values.get(position).getAccountingsystemname()!=null)
        	event.setText(values.get(position).getAccountingsystemname().toString());
        
        if (values.get(position).getAmount()!=null)
            amount.setText(values.get(position).getAmount().toString());
        
        if (values.get(position).getFiscalyearname()!=null)
            fyear.setText(values.get(position).getFiscalyearname().toString());
        // Tapping the amount field requests focus for the field held in insertamnt.
        insertamnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				insertamnt.requestFocus();
			}
		});
        return rowView;
    }
}
