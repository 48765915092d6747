package com.lanvilio.homeapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The directory's list. Its fast scroll thumb shows and jumps by the sections of the adapter,
 * which ListView takes from an adapter that implements SectionIndexer.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in the two-argument constructor because that is the one the layout inflater calls.
		setFastScrollEnabled(true);
	}
}
