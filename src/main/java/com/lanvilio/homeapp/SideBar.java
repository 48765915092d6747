/*
 * Draws the letters A to Z down the view and, on touch down or move, scrolls a ListView to the
 * section of the touched letter. setListView must run before the first touch, since onTouchEvent
 * uses list, whose adapter must implement SectionIndexer.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

@SuppressLint("DrawAllocation")
public class SideBar extends View {

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private SectionIndexer sectionIndexer = null;
	private ListView list;
	private char[] letters;
	private final int m_nItemHeight = 29;

	private void init() {

		letters = new char [] {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

		setBackgroundColor(0x44FFFFFF);
	}

	public void setListView(ListView _list) {
		list = _list;
		sectionIndexer = (SectionIndexer)_list.getAdapter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		super.onTouchEvent(event);
		// index of the touched letter, clamped to the alphabet
		int i = (int) event.getY();

		// With rows 29 pixels high, y = 100 gives 100 / 29 = 3, letter D; y = 800 gives 27, which
		// is clamped to 25, letter Z.
		int idx = i / m_nItemHeight;
		if (idx >= letters.length) {
			idx = letters.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
			|| event.getAction() == MotionEvent.ACTION_MOVE) {
			if (null == sectionIndexer) {
				sectionIndexer = (SectionIndexer) list.getAdapter();
			}

			// The char is widened to its code value and used as the section index; a result of -1
			// leaves the list unscrolled.
			int position = sectionIndexer.getPositionForSection(letters[idx]);
			if (position == -1) {
				return true;
			}

			list.setSelection(position); 

		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setColor(0xFFA6A9AA);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.CENTER);

		float widthCenter = getMeasuredWidth() / 2;

		for (int i = 0; i < letters.length; i++) {
			// Letter i's baseline sits at (i + 1) * 29, the bottom of the band that onTouchEvent
			// maps to index i.
			canvas.drawText(String.valueOf(letters[i]), widthCenter, m_nItemHeight + (i * m_nItemHeight), paint); 

		}

		super.onDraw(canvas);
	}
}
