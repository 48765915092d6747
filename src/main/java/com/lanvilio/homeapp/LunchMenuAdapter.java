/*
 * Shows one row per lunch menu item, with its name, a price to two decimals and an order count,
 * and turns taps on a row into add or remove requests. Rows priced "-1" are drawn as disabled bold
 * headers, and rows marked paid are disabled. For lunch method "0", a tap on an empty row, or Add
 * or Remove in the dialog on a row with a count, starts the LunchOrder activity with the item, its
 * date, its id and a Save flag of "0" for add or "1" for remove. The row's count text is changed
 * in place either way.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvilio.project.StudentLunchOrder;

import java.io.Serializable;
import java.util.ArrayList;

public class LunchMenuAdapter extends ArrayAdapter<StudentLunchOrder> {

    private final Context context;
    /**
     * The same list handed to the ArrayAdapter superclass; getView and the click handlers read it
     * by position.
     */
    private ArrayList<StudentLunchOrder> values;
    private String loginTime, userID, userType, district, uuID, selectedDate;
    private MyApp MyApplication;
    /**
     * Shared by every row's click handlers: each handler overwrites save, Date and ItemID just
     * before putting them into its intent, so they hold only the last click's values.
     */
    private String Date, ItemID, StudentID, DistrictCode, save;
    private int mposition;
    public ArrayAdapter<StudentLunchOrder> adapter;

    public LunchMenuAdapter(Context context, int textViewResourceId,
                            ArrayList<StudentLunchOrder> objects, String selecteddate) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.values = objects;
        this.selectedDate = selecteddate;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A new row is inflated on every call instead of reusing convertView, so each row view
        // carries its own listener, bound to its position and its own TextViews.
        final View rowView = inflater.inflate(R.layout.lunchmenuadapter, parent, false);




        final TextView lmtext = (TextView) rowView.findViewById(R.id.lunchmenu);
        final TextView price = (TextView) rowView.findViewById(R.id.price);
        final TextView count = (TextView) rowView.findViewById(R.id.count);


        if (values.get(position).getLunchMenu() != null)
            lmtext.setText(values.get(position).getLunchMenu().toString());

        // The price text is parsed as a double and shown with two decimals, e.g. "3.5" becomes
        // "3.50", and a header's "-1" becomes "-1.00" before it is hidden below.
        if (values.get(position).getPrice() != null)
            price.setText(String.format("%.2f",
                    Double.parseDouble(values.get(position).getPrice().toString())
            ));

        if (values.get(position).getLunchOrderCount() != null)
            count.setText(values.get(position).getLunchOrderCount().toString());

        // A price of -1 marks a header row rather than an orderable item
        if ("-1".equals(values.get(position).getPrice())) {
            price.setVisibility(View.INVISIBLE);
            count.setVisibility(View.INVISIBLE);
            lmtext.setGravity(Gravity.CENTER);
            lmtext.setTextColor(0xFFFFFFFF);
            lmtext.setTypeface(null, Typeface.BOLD);
            rowView.setEnabled(false);
        }
        // A row whose paid flag is "1" is disabled, so it does not respond to taps even though the
        // listener below is still attached.
        if (values.get(position).getPaid().toString().equals("1")) {
            rowView.setEnabled(false);
        }


        // The listener reads the count shown in the row, not the model's count, so earlier taps on
        // this row change what the next tap does.
        rowView.setOnClickListener(new View.OnClickListener() {



            String textType;
            @Override
            public void onClick(View v) {




                // The count text must parse as an integer. A count of 0 means nothing is ordered
                // yet: the row shows 1 at once, and for lunch method "0" an add request goes out;
                // for any other method only the text changes here.
                if (Integer.parseInt(count.getText().toString()) == 0) {
                    count.setText("1");
                    if (values.get(position).getLunchMethod().toString().equals("0")) {
                        save = "0";
                        Date = values.get(position).getDate();
                        ItemID = values.get(position).getLunchId();

                        Intent i = new Intent(rowView.getContext(), LunchOrder.class);

                        i.putExtra("selectedObj", (Serializable) values.get(position));
                        i.putExtra("Save", save);
                        i.putExtra("Date", Date);
                        i.putExtra("ItemID", ItemID);

                        context.startActivity(i);
                    }


                    if (price.toString().equals("0")) {
                        rowView.setEnabled(false);
                    }


                } else if (Integer.parseInt(count.getText().toString()) > 0) {
                    // Reached when the count is above 0, so the user chooses Add or Remove; a
                    // negative count text matches neither branch and the tap does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you want to add/remove the item?");

                    builder.setPositiveButton("Add",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Add raises the shown count by one, e.g. 2 becomes 3, and
                                    // sends Save "0", the same flag as the first tap on an empty
                                    // row.
                                    int counter = Integer.parseInt(count.getText().toString()) + 1;
                                    count.setText(String.valueOf(counter));


                                    save = "0";
                                    Date = values.get(position).getDate();
                                    ItemID = values.get(position).getLunchId();


                                    if (values.get(position).getLunchMethod().toString().equals("0")) {
                                        Intent i = new Intent(rowView.getContext(), LunchOrder.class);


                                        i.putExtra("selectedObj", (Serializable) values.get(position));
                                        i.putExtra("Save", save);
                                        i.putExtra("Date", Date);
                                        i.putExtra("ItemID", ItemID);

                                        context.startActivity(i);
                                    }

                                    // Method "1" sends nothing; only the count text has changed.
                                    if (values.get(position).getLunchMethod().toString().equals("1")) {
                                        dialog.dismiss();
                                    }


                                }
                            });
                    builder.setNegativeButton("Remove",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Remove lowers the shown count by one, e.g. 1 becomes 0, and
                                    // sends Save "1" with the item's date and id.
                                    int counter = Integer.parseInt(count.getText().toString()) - 1;
                                    count.setText(String.valueOf(counter));


                                    save = "1";
                                    Date = values.get(position).getDate();
                                    ItemID = values.get(position).getLunchId();


                                    if (values.get(position).getLunchMethod().toString().equals("0")) {
                                        Intent i = new Intent(rowView.getContext(), LunchOrder.class);


                                        i.putExtra("selectedObj", (Serializable) values.get(position));
                                        i.putExtra("Save", save);
                                        i.putExtra("Date", Date);
                                        i.putExtra("ItemID", ItemID);

                                        context.startActivity(i);
                                    }


                                    if (values.get(position).getLunchMethod().toString().equals("1")) {
                                        dialog.dismiss();
                                    }


                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        return rowView;
    }
}
